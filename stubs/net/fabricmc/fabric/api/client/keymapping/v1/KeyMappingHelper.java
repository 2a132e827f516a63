// Stand-in for Fabric API's KeyMappingHelper: registers a mod's key mappings, which the host presses.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        MAPPINGS.add(mapping);
        return mapping;
    }

    /**
     * Host side: one press of the key counts a click on every registered mapping bound to it.
     */
    public static void press(int keyCode) {
        for (KeyMapping mapping : MAPPINGS) {
            mapping.press(keyCode);
        }
    }
}
