// Stand-in for Fabric API's HudElementRegistry: keeps the mods' HUD elements in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * The game's own layers draw nothing here, so an element attached after one of them is simply
 * drawn in the order it was attached.
 */
public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    /**
     * Host side: draws every element into the frame.
     */
    public static void extractAll(GuiGraphicsExtractor context) {
        for (HudElement element : ELEMENTS) {
            element.extractRenderState(context, null);
        }
    }
}
