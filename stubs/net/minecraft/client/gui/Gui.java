// Stand-in for Minecraft's Gui: holds the open screen and draws a frame of it, or of the HUD.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * Replaces the open screen. A new screen is laid out for the window's GUI size, then
     * ScreenEvents.AFTER_INIT fires; null closes the screen.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) {
            return;
        }
        Window window = minecraft.getWindow();
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        ScreenEvents.clearScreenEvents(screen);
        screen.init(minecraft, width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, width, height);
    }

    /**
     * Host side: draws one frame with the cursor's position: the open screen and its after-draw
     * listeners, or the HUD elements when no screen is open.
     */
    public GuiGraphicsExtractor extractFrame() {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        int mouseX = (int) minecraft.mouseHandler.xpos();
        int mouseY = (int) minecraft.mouseHandler.ypos();
        if (screen != null) {
            screen.extractRenderState(frame, mouseX, mouseY, 0.0F);
            ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, frame, mouseX, mouseY, 0.0F);
        } else {
            HudElementRegistry.extractAll(frame);
        }
        return frame;
    }
}
