// Stand-in for Fabric API's HudElement: one layer drawn on the in-game HUD.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The mod ignores the delta tracker, so it is a plain object here and the host passes null.
 */
@FunctionalInterface
public interface HudElement {
    void extractRenderState(GuiGraphicsExtractor context, Object deltaTracker);
}
