/*
 * Advanced saves a changed server URL and reconnects to it, reports a failed connection for a bad
 * one, and its toggles hide the actionbar player and the HUD overlay. The Token screen generates a
 * token for the player and reports an edited one as unauthorized. Each test restores the settings
 * it changed in a finally block.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxExtraSettingsScreen;

import org.junit.jupiter.api.Test;

/**
 * The Advanced and Token screens, both opened from the library.
 */
class SettingsScreensTest {
    @Test
    void advancedSavesAndUsesTheServerUrlAndAppliesTheDisplayToggles() throws Exception {
        TestGame.reset();
        try {
            TestGame.run("key P");
            TestGame.click("Advanced");
            TestGame.click("ws://127.0.0.1:8765");
            // Appending "/" gives an address that still reaches the same server, so the client
            // reconnects.
            TestGame.run("type /");
            TestGame.click("Save");
            assertEquals("ws://127.0.0.1:8765/", PartyBoxClient.CONFIG.serverUrl);
            TestGame.until(() -> TestGame.client().isConnected(), "reconnected to the new address");

            TestGame.click("Advanced");
            TestGame.click("ws://127.0.0.1:8765/");
            for (int i = 0; i < 5; i++) {
                TestGame.run("key BACKSPACE");
            }
            int mark = TestGame.mark();
            TestGame.click("Save");
            TestGame.awaitLog(mark, "Could not connect to ws://127.0.0.1:");
            assertFalse(TestGame.client().isConnected());

            TestGame.click("Advanced");
            TestGame.click("Actionbar Player: ON");
            assertFalse(TestGame.client().isActionbarPlayerShown());
            // The "PartyBox" line is still drawn with the actionbar player hidden and goes away
            // only when the HUD overlay is turned off, so it belongs to the overlay.
            assertTrue(TestGame.screen().contains("PartyBox\n"));
            TestGame.click("HUD Now Playing Overlay: ON");
            assertFalse(TestGame.client().isHudOverlayShown());
            assertFalse(TestGame.screen().contains("PartyBox\n"));
        } finally {
            TestGame.client().setActionbarPlayerShown(true);
            TestGame.client().setHudOverlayShown(true);
            TestGame.client().saveServerUrl("ws://127.0.0.1:8765");
        }
    }

    @Test
    void tokenScreenGeneratesATokenForThePlayerAndValidatesASavedOne() throws Exception {
        TestGame.reset();
        try {
            TestGame.run("key P");
            TestGame.click("Token");
            assertTrue(TestGame.game().gui.screen() instanceof PartyBoxExtraSettingsScreen);
            String before = TestGame.client().getAdminToken();
            // reset's own validation said "Token ready"; the same info line is held back for 1.5 s.
            TestGame.ticks(40);
            int mark = TestGame.mark();
            TestGame.click("Generate Token");
            TestGame.until(() -> TestGame.screen().contains("Token generated for Player."), "token generated");
            TestGame.awaitLog(mark, "Token ready");
            String generated = TestGame.client().getAdminToken();
            assertFalse(generated.isBlank() || generated.equals(before));
            assertTrue(TestGame.screen().contains(generated));

            TestGame.click(generated);
            // Appending x makes a token the server does not know, so saving it ends in the
            // unauthorized error.
            TestGame.run("type x");
            mark = TestGame.mark();
            TestGame.click("Save");
            assertTrue(TestGame.screen().contains("Token saved. Validation in progress."));
            assertEquals(generated + "x", TestGame.client().getAdminToken());
            TestGame.awaitLog(mark, "Error: unauthorized token");
        } finally {
            // useToken puts back a working token for the tests that follow.
            TestGame.useToken();
        }
    }
}
