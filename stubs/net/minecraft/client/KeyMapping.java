// Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    /**
     * Only the key matters here; the name, type and category are not used.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.keyCode = keyCode;
    }

    /**
     * Takes one counted press, so a loop over it handles every press since the last tick.
     */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /**
     * Whether the key is held down in the game window right now.
     */
    public boolean isDown() {
        Minecraft client = Minecraft.getInstance();
        return client != null && GLFW.glfwGetKey(client.getWindow().handle(), keyCode) == GLFW.GLFW_PRESS;
    }

    /**
     * The bound key's name, such as "F6".
     */
    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.keyName(keyCode));
    }

    /**
     * Host side: counts a click when the pressed key is this mapping's key.
     */
    public void press(int pressedKeyCode) {
        if (pressedKeyCode == keyCode) {
            clickCount++;
        }
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
