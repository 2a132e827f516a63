/*
 * Tests start-up from the partybox.json found in the config dir. The loaded config drops a jam the
 * server no longer knows, turns shared listening off and clamps the channel to 1, and the stream
 * then plays the public channels again. The other tests check that a file that does not parse
 * gives defaults, and that a join connects only while PartyBox is enabled.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.config.PartyBoxConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    @Test
    void loadsFromModJsonNormalizesTheConfigAndDropsAJamTheServerForgot() throws Exception {
        TestGame.start();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("partybox.json");
        // The jam code is emptied some time after start-up, so the test polls for it instead of
        // checking at once.
        TestGame.until(() -> PartyBoxClient.CONFIG.activeJamCode.isEmpty(), "unknown jam dropped");
        assertFalse(PartyBoxClient.CONFIG.sharedListeningEnabled);
        assertTrue(Files.readString(file).contains("\"activeJamCode\": \"\""));
        // Channel 0 in the file was clamped to 1 when it loaded.
        assertTrue(Files.readString(file).contains("\"selectedChannel\": 1"));
        assertEquals("", Main.run("/partybox status"));
        // With the jam gone, the stream listens to the public channels again.
        TestGame.useToken();
        TestGame.run("/partybox play 1 tone_a.wav");
        TestGame.until(() -> "tone_a".equals(TestGame.client().getNowPlaying()), "public channel 1 heard");
        TestGame.run("/partybox stop 1");
    }

    @Test
    void aConfigFileThatDoesNotParseGivesDefaults() throws Exception {
        TestGame.start();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("partybox.json");
        String saved = Files.readString(file);
        try {
            // The written JSON lacks its closing brace and gives the channel as a string, so it
            // cannot be read, and load falls back to channel 1.
            Files.writeString(file, "{\"selectedChannel\": \"two\"");
            assertEquals(1, PartyBoxConfig.load().selectedChannel);
        } finally {
            // The original file is written back so later tests load the same config.
            Files.writeString(file, saved);
        }
    }

    @Test
    void joiningConnectsOnlyWhenEnabledAndLogsTheMenuSnapshot() throws Exception {
        TestGame.reset();
        // With PartyBox disabled, leave and join still log the status line but start no
        // connection, even after ten ticks.
        TestGame.client().setEnabled(false);
        assertFalse(TestGame.client().isConnected());
        int mark = TestGame.mark();
        TestGame.run("leave");
        TestGame.run("join");
        TestGame.awaitLog(mark, "Channel 1 | Disconnected | Signal -- | Volume");
        TestGame.ticks(10);
        assertFalse(TestGame.client().isConnected() || TestGame.client().isConnecting());

        TestGame.client().setEnabled(true);
        TestGame.run("leave");
        TestGame.run("join");
        TestGame.until(() -> TestGame.client().isConnected(), "connected on join");
    }
}
