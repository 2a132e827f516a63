// Stand-in for Minecraft's MouseHandler: reads the window's cursor and routes clicks and scrolls to the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * At GUI scale 1, window pixels are GUI coordinates.
 */
public final class MouseHandler {
    private final Minecraft minecraft;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        long window = minecraft.getWindow().handle();
        GLFW.glfwSetMouseButtonCallback(window, (handle, button, action, mods) -> {
            if (action == GLFW.GLFW_PRESS) {
                click(xpos(), ypos(), button);
            }
        });
        GLFW.glfwSetScrollCallback(window, (handle, horizontal, vertical) -> scroll(xpos(), ypos(), horizontal, vertical));
    }

    public double xpos() {
        return cursor()[0];
    }

    public double ypos() {
        return cursor()[1];
    }

    private double[] cursor() {
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(minecraft.getWindow().handle(), x, y);
        return new double[] {x[0], y[0]};
    }

    /**
     * Host side: a press of the mouse button at GUI coordinates (0 is the left button).
     */
    public boolean click(double x, double y, int button) {
        Screen screen = minecraft.gui.screen();
        return screen != null && screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    /**
     * Host side: a wheel turn at GUI coordinates; a positive amount scrolls up.
     */
    public boolean scroll(double x, double y, double horizontal, double vertical) {
        Screen screen = minecraft.gui.screen();
        return screen != null && screen.mouseScrolled(x, y, horizontal, vertical);
    }
}
