// Stand-in for Minecraft's InputConstants: the kinds of input a key mapping binds, and key names.
package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private static final String PREFIX = "GLFW_KEY_";

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }

    /**
     * The GLFW key code for a name such as "P", "F6" or "ESCAPE", or -1 when there is no such key.
     */
    public static int keyCode(String name) {
        try {
            return GLFW.class.getField(PREFIX + name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /**
     * The name of a GLFW key code, such as "F6", or "UNKNOWN".
     */
    public static String keyName(int keyCode) {
        for (Field field : GLFW.class.getFields()) {
            try {
                if (field.getName().startsWith(PREFIX) && !field.getName().equals(PREFIX + "LAST")
                        && Modifier.isStatic(field.getModifiers()) && field.getInt(null) == keyCode) {
                    return field.getName().substring(PREFIX.length());
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // Not an int constant; keep looking.
            }
        }
        return "UNKNOWN";
    }
}
