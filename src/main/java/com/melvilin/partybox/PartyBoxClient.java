/*
 * Client entry point that loads the config, builds the shared audio stream client, registers the
 * chat commands and seven key mappings, and hooks the client into world join and leave, client
 * shutdown, HUD and screen rendering, and the end of every tick. CONFIG and STREAM_CLIENT are
 * static fields set only in onInitializeClient, and the commands, tick handler and key-text
 * getters all read them afterwards. Each tick first turns queued key presses into stream commands.
 * It then advances the stream client, the HUD overlay and the version checker, and refreshes the
 * action bar.
 */
package com.melvilin.partybox;

import com.melvilin.partybox.audio.AudioStreamClient;
import com.melvilin.partybox.config.PartyBoxConfig;
import com.melvilin.partybox.gui.PartyBoxHudOverlay;
import com.melvilin.partybox.gui.PartyBoxLibraryScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class PartyBoxClient implements ClientModInitializer {
    public static final String MOD_ID = "partybox";

    /**
     * Null until onInitializeClient assigns it; STREAM_CLIENT below is read directly by the
     * commands, the tick handler and the HUD, so none of them may run before initialisation.
     */
    public static PartyBoxConfig CONFIG;
    public static AudioStreamClient STREAM_CLIENT;
    public static final VersionCheckService VERSION_CHECKER = new VersionCheckService();
    private static KeyMapping openUiKey;
    private static KeyMapping backKey;
    private static KeyMapping stopKey;
    private static KeyMapping pauseKey;
    private static KeyMapping skipKey;
    private static KeyMapping shuffleKey;
    private static KeyMapping loopKey;
    /**
     * Wall-clock millis of the last action bar evaluation, used to throttle sendActionbarPlayer to
     * one pass per 250 ms.
     */
    private static long lastActionbarAt = 0L;
    /**
     * One category shared by all seven key mappings so they appear together in the controls
     * screen; it is registered when the class is initialised.
     */
    private static final KeyMapping.Category PARTYBOX_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "controls")
    );

    @Override
    public void onInitializeClient() {
        // The config must load first because the stream client is constructed from it.
        CONFIG = PartyBoxConfig.load();
        STREAM_CLIENT = new AudioStreamClient(CONFIG);
        STREAM_CLIENT.validateSavedJamOnStartup();
        // Registered after STREAM_CLIENT exists, since the sound suggestion provider reads it
        // whenever suggestions are requested.
        PartyBoxCommands.register();
        VERSION_CHECKER.checkOnce();

        openUiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.partybox.open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_P,
                PARTYBOX_CATEGORY
        ));
        backKey = mediaKey("key.partybox.back_hotkey", GLFW.GLFW_KEY_F6);
        stopKey = mediaKey("key.partybox.stop_hotkey", GLFW.GLFW_KEY_F7);
        pauseKey = mediaKey("key.partybox.pause_hotkey", GLFW.GLFW_KEY_F8);
        skipKey = mediaKey("key.partybox.skip_hotkey", GLFW.GLFW_KEY_F9);
        shuffleKey = mediaKey("key.partybox.shuffle_hotkey", GLFW.GLFW_KEY_F10);
        loopKey = mediaKey("key.partybox.loop_hotkey", GLFW.GLFW_KEY_F11);

        // On every world join the stream only connects when enabled, but the menu snapshot is sent
        // either way.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (STREAM_CLIENT.isEnabled()) STREAM_CLIENT.connect();
            STREAM_CLIENT.sendMenuSnapshot();
            VERSION_CHECKER.onJoinWorld();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> VERSION_CHECKER.onLeaveWorld());
        ClientLifecycleEvents.CLIENT_STOPPING.register((client) -> STREAM_CLIENT.shutdownForClientExit());

        HudElementRegistry.attachElementAfter(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(MOD_ID, "hud_overlay"),
                (context, deltaTracker) -> PartyBoxHudOverlay.render(context)
        );
        // Every time a screen is initialised, a per-screen render listener is added so the overlay
        // is also drawn over open screens, in addition to the HUD layer attached after chat above.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
                ScreenEvents.afterExtract(screen).register((currentScreen, context, mouseX, mouseY, tickDelta) ->
                        PartyBoxHudOverlay.renderOnScreen(context)));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick yields true once per queued press, so each while loop handles every
            // press made since the last tick; for the open key each press sets a fresh library
            // screen.
            while (openUiKey.consumeClick()) {
                Minecraft.getInstance().gui.setScreen(new PartyBoxLibraryScreen(null));
            }
            while (backKey.consumeClick()) {
                STREAM_CLIENT.sendSmartBackCommand();
            }
            while (stopKey.consumeClick()) {
                STREAM_CLIENT.sendSmartStopCommand();
            }
            while (pauseKey.consumeClick()) {
                STREAM_CLIENT.sendSmartPauseToggleCommand();
            }
            while (skipKey.consumeClick()) {
                STREAM_CLIENT.sendSmartSkipCommand();
            }
            while (shuffleKey.consumeClick()) {
                STREAM_CLIENT.sendSmartShuffleCommand();
            }
            while (loopKey.consumeClick()) {
                STREAM_CLIENT.sendSmartLoopCommand();
            }
            // These updates run on every tick after the hotkeys, whether or not any key was
            // pressed.
            STREAM_CLIENT.tick();
            PartyBoxHudOverlay.tick(client);
            PartyBoxHudOverlay.handleClick(client);
            VERSION_CHECKER.tick();
            sendActionbarPlayer(client);
        });
    }

    /**
     * At most every 250 ms, shows priority text if the stream client has any, otherwise the player
     * text when the action bar player is shown. Example: a pass at 1000 ms sends, one at 1100 ms
     * is skipped, and one at 1250 ms runs again; the timestamp is updated even when nothing ends
     * up being sent.
     */
    private static void sendActionbarPlayer(Minecraft client) {
        if (client.player == null || !STREAM_CLIENT.isEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastActionbarAt < 250L) {
            return;
        }
        lastActionbarAt = now;
        Component text = STREAM_CLIENT.getPriorityActionbarText(now);
        if (text == null && !STREAM_CLIENT.isActionbarPlayerShown()) {
            return;
        }
        if (text == null) {
            text = STREAM_CLIENT.getActionbarPlayerText(now);
        }
        if (text != null) {
            client.player.sendOverlayMessage(text);
        }
    }

    /**
     * Registers a keyboard-key mapping in the PartyBox category with the given translation key and
     * default GLFW key.
     */
    private static KeyMapping mediaKey(String translationKey, int keyCode) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                translationKey,
                InputConstants.Type.KEYSYM,
                keyCode,
                PARTYBOX_CATEGORY
        ));
    }

    /**
     * Returns the localized name of the key currently bound, so text built from it follows any
     * rebinding; calling it before onInitializeClient has set the mapping would fail.
     */
    public static Component backKeyText() {
        return backKey.getTranslatedKeyMessage();
    }

    public static Component stopKeyText() {
        return stopKey.getTranslatedKeyMessage();
    }

    public static Component pauseKeyText() {
        return pauseKey.getTranslatedKeyMessage();
    }

    public static Component skipKeyText() {
        return skipKey.getTranslatedKeyMessage();
    }

    public static Component shuffleKeyText() {
        return shuffleKey.getTranslatedKeyMessage();
    }

    public static Component loopKeyText() {
        return loopKey.getTranslatedKeyMessage();
    }
}
