// Stand-in for Minecraft's Window: a real GLFW window of 854x480 at GUI scale 1, headless without a display.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public final class Window {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private final long handle;

    /**
     * With a DISPLAY this is a normal X11 window. Without one, GLFW's null platform gives a
     * window that never gets input.
     */
    public Window(String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        String display = System.getenv("DISPLAY");
        if (display == null || display.isBlank()) {
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        }
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, title, 0L, 0L);
        if (handle == 0L) {
            GLFW.glfwTerminate();
            throw new IllegalStateException("GLFW could not open a window");
        }
    }

    public long handle() {
        return handle;
    }

    public int getScreenWidth() {
        return WIDTH;
    }

    public int getScreenHeight() {
        return HEIGHT;
    }

    public int getGuiScaledWidth() {
        return WIDTH;
    }

    public int getGuiScaledHeight() {
        return HEIGHT;
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
