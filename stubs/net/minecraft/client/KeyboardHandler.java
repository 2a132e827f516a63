// Stand-in for Minecraft's KeyboardHandler: the clipboard, and key presses and typing routed to the screen or the key mappings.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public final class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        long window = minecraft.getWindow().handle();
        GLFW.glfwSetKeyCallback(window, (handle, key, scancode, action, mods) -> {
            if (action != GLFW.GLFW_RELEASE) {
                keyPress(key);
            }
        });
        GLFW.glfwSetCharCallback(window, (handle, codepoint) -> {
            for (char c : Character.toChars(codepoint)) {
                charTyped(c);
            }
        });
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }

    /**
     * Host side: with a screen open the key goes to it, otherwise to the key mappings bound to it.
     */
    public void keyPress(int keyCode) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(keyCode);
        } else {
            KeyMappingHelper.press(keyCode);
        }
    }

    /**
     * Host side: a typed character goes to the open screen's focused field.
     */
    public void charTyped(char c) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.charTyped(c);
        }
    }
}
