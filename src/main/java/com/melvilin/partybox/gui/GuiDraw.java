package com.melvilin.partybox.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Shared drawing helpers for the screens and the HUD panel.
 */
public final class GuiDraw {
    private GuiDraw() {
    }

    /**
     * Draws a 1 px border inside the box as four edge fills.
     */
    public static void outline(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }
}
