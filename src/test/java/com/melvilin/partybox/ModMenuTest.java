/*
 * Drives the config screen opened with "modmenu" by clicking rows and typing into fields. It then
 * checks the saved partybox.json and that Save reloads the stream with the new server address. A
 * second pass turns PartyBox off from the first row and checks that the client is disabled and
 * disconnected. The finally block puts the toggles, volume, channel and server URL back for the
 * tests that follow.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/**
 * Rows of the config screen at 854x480: values at x 421 to 494, one row every 24 px from y 54.
 */
class ModMenuTest {
    @Test
    void editsEveryEntryAndSaveWritesTheFileAndReloadsTheStream() throws Exception {
        TestGame.reset();
        try {
            TestGame.run("modmenu");
            // With rows every 24 px from y 54, these clicks hit the fifth, sixth and seventh rows,
            // which start at 150, 174 and 198. After Save, hearAll is on and the actionbar player
            // and HUD overlay are off.
            TestGame.run("click 491 154");
            TestGame.run("click 490 178");
            TestGame.run("click 490 202");
            TestGame.click("ws://127.0.0.1:8765");
            for (int i = 0; i < 4; i++) {
                TestGame.run("key BACKSPACE");
            }
            TestGame.run("type 9");
            TestGame.click(TestGame.client().getAdminToken());
            TestGame.run("type x");
            // y 130 falls in the fourth row, 126 to 149, and the saved channel ends up above 1.
            TestGame.run("click 430 130");
            TestGame.click("0.5");
            // One backspace turns 0.5 into "0.", and typing 8 gives 0.8.
            TestGame.run("key BACKSPACE");
            TestGame.run("type 8");
            int mark = TestGame.mark();
            TestGame.click("Save");
            assertNull(TestGame.game().gui.screen());

            JsonObject saved = JsonParser.parseString(Files.readString(
                    FabricLoader.getInstance().getConfigDir().resolve("partybox.json"))).getAsJsonObject();
            assertEquals("ws://127.0.0.1:9", saved.get("serverUrl").getAsString());
            assertTrue(saved.get("adminToken").getAsString().endsWith("x"));
            assertTrue(saved.get("hearAll").getAsBoolean());
            assertEquals(false, saved.get("actionbarPlayer").getAsBoolean());
            assertEquals(false, saved.get("hudOverlay").getAsBoolean());
            assertEquals(0.8F, saved.get("masterVolume").getAsFloat(), 0.001F);
            assertTrue(saved.get("selectedChannel").getAsInt() > 1, saved.toString());
            // The stream was reloaded with the new address.
            TestGame.awaitLog(mark, "Could not connect to ws://127.0.0.1:9.");

            TestGame.client().saveServerUrl("ws://127.0.0.1:8765");
            TestGame.client().connect();
            TestGame.until(() -> TestGame.client().isConnected(), "connected again");
            TestGame.run("modmenu");
            // y 58 is in the first row, and clicking it turns PartyBox off once saved.
            TestGame.run("click 450 58");
            TestGame.click("Save");
            assertEquals(false, TestGame.client().isEnabled());
            assertEquals(false, TestGame.client().isConnected());
        } finally {
            PartyBoxClient.CONFIG.enabled = true;
            PartyBoxClient.CONFIG.hearAll = false;
            PartyBoxClient.CONFIG.actionbarPlayer = true;
            PartyBoxClient.CONFIG.hudOverlay = true;
            PartyBoxClient.CONFIG.masterVolume = 0.5F;
            PartyBoxClient.CONFIG.selectedChannel = 1;
            TestGame.client().saveServerUrl("ws://127.0.0.1:8765");
        }
    }
}
