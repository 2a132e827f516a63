// Stand-in for Minecraft's Options: the game language and the hide-GUI key (F1).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class Options {
    public String languageCode = "en_us";
    public final KeyMapping keyToggleGui = new KeyMapping("key.toggle_gui", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F1,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "misc")));
}
