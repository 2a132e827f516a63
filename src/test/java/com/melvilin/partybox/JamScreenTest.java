/*
 * Tests the jam screen reached from the library. A generated jam's URL is copied to the clipboard,
 * saving a blank code leaves the jam, and typing a code joins it. The second test checks the
 * messages for an unknown code and for a missing token.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxJamScreen;
import com.melvilin.partybox.gui.PartyBoxLibraryScreen;

import org.junit.jupiter.api.Test;

class JamScreenTest {
    @Test
    void generatesCopiesLeavesWithABlankCodeAndJoinsByCode() throws Exception {
        TestGame.reset();
        TestGame.run("key P");
        TestGame.click("Jams");
        TestGame.click("Generate Jam");
        TestGame.until(() -> TestGame.client().isJamActive(), "jam generated");
        String code = TestGame.client().getActiveJamCode();
        String url = "http://127.0.0.1:8080/jam/" + code;
        TestGame.until(() -> TestGame.screen().contains("Jam URL copied to clipboard."), "link copied");
        assertEquals(url, TestGame.game().keyboardHandler.getClipboard());
        // The clipboard is cleared first so the next check shows that Copy Link itself wrote the
        // URL.
        TestGame.game().keyboardHandler.setClipboard("");
        TestGame.click("Copy Link");
        assertEquals(url, TestGame.game().keyboardHandler.getClipboard());

        TestGame.click(code);
        // The five backspaces assume a five-character code, the length of the Q7M5K text shown in
        // the empty field.
        for (int i = 0; i < 5; i++) {
            TestGame.run("key BACKSPACE");
        }
        TestGame.click("Save");
        assertFalse(TestGame.client().isJamActive());
        assertTrue(TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen);

        TestGame.click("Jams");
        TestGame.click("Q7M5K");
        // The code is typed in upper case, yet the active code and URL must still equal the
        // generated ones.
        TestGame.run("type " + code.toUpperCase());
        TestGame.click("Save");
        TestGame.until(() -> TestGame.client().isJamActive() && TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen, "joined");
        assertEquals(code, TestGame.client().getActiveJamCode());
        assertEquals(url, TestGame.client().getActiveJamUrl());
    }

    @Test
    void anUnknownCodeOrAMissingTokenShowsTheError() throws Exception {
        TestGame.reset();
        TestGame.game().gui.setScreen(new PartyBoxJamScreen(null));
        TestGame.ticks(1);
        TestGame.click("Q7M5K");
        TestGame.run("type zzzzz");
        TestGame.click("Save");
        TestGame.until(() -> TestGame.screen().contains("Jam not found. Check the code and try again."), "not found shown");
        assertFalse(TestGame.client().isJamActive());

        // With an empty token, Generate Jam must show the token message instead of creating a jam.
        TestGame.client().saveAndValidateAdminToken("");
        TestGame.click("Generate Jam");
        TestGame.until(() -> TestGame.screen().contains("A valid token is required to create a jam."), "token error shown");
    }
}
