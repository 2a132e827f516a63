// Stand-in for Fabric API's ScreenEvents: after a screen's init, and per-screen after-draw events.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    /**
     * After-init is the only global screen event in this stub; Fabric API also offers BEFORE_INIT.
     */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    /**
     * Kept in a weak map keyed by screen here, where Fabric API stores each screen's events on the
     * screen itself.
     */
    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER_EXTRACT.computeIfAbsent(screen, key -> new Event<>(listeners -> (current, context, mouseX, mouseY, tickDelta) -> {
            for (AfterExtract listener : listeners) {
                listener.afterExtract(current, context, mouseX, mouseY, tickDelta);
            }
        }));
    }

    /**
     * Host side: a screen's own events last for one init, so each init starts without listeners.
     */
    public static void clearScreenEvents(Screen screen) {
        AFTER_EXTRACT.remove(screen);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor context, int mouseX, int mouseY, float tickDelta);
    }
}
