// Stand-in for Minecraft's LocalPlayer: the player in the world; keeps the last action-bar text.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public final class LocalPlayer {
    private Component overlayMessage;

    public void sendOverlayMessage(Component message) {
        this.overlayMessage = message;
    }

    /**
     * Host side: the last action-bar text, or null when none was shown.
     */
    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
