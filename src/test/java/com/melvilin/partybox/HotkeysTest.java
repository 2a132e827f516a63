/*
 * Drives the mod's hotkeys in the test game and checks what they do to the client, the screen and
 * the log. The first test opens the library with P, plays a song on channel 1 and works through
 * the F6 to F11 keys on it. The second checks that the keys only warn when no token is saved or
 * the joined jam belongs to another player.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxLibraryScreen;

import org.junit.jupiter.api.Test;

class HotkeysTest {
    @Test
    void pOpensTheLibraryAndTheMediaKeysActOnTheSelectedChannel() throws Exception {
        TestGame.reset();
        TestGame.run("key P");
        assertTrue(TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen);
        TestGame.closeScreen();

        TestGame.run("/partybox play 1 tone_a.wav");
        TestGame.until(() -> "tone_a".equals(TestGame.client().getNowPlaying()), "tone_a playing");
        int mark = TestGame.mark();
        TestGame.run("key F8");
        TestGame.until(() -> TestGame.client().isPrimaryPlaybackPaused(), "paused by F8");
        TestGame.run("key F8");
        TestGame.until(() -> !TestGame.client().isPrimaryPlaybackPaused(), "resumed by F8");
        // F11 reports loop and F10 shuffle; each key is pressed a second time so the mode is off
        // again for the steps after it.
        TestGame.run("key F11");
        TestGame.awaitLog(mark, "Loop on for channel 1");
        TestGame.run("key F11");
        TestGame.run("key F10");
        TestGame.awaitLog(mark, "Shuffle on for channel 1");
        TestGame.run("key F10");
        TestGame.run("key F6");
        TestGame.awaitLog(mark, "to tone_a on channel 1");
        // F9 needs a queued song to skip to, so tone_b is sent first and a fresh mark is taken
        // after it.
        TestGame.run("/partybox play 1 tone_b.wav");
        int skipMark = TestGame.mark();
        TestGame.run("key F9");
        TestGame.awaitLog(skipMark, "Skipped to");
        TestGame.run("key F7");
        TestGame.until(() -> "Nothing playing".equals(TestGame.client().getNowPlaying()), "stopped by F7");
    }

    @Test
    void mediaKeysWarnInsteadOfSendingWithoutATokenOrInAnotherPlayersJam() throws Exception {
        TestGame.reset();
        TestGame.client().saveAndValidateAdminToken("");
        int mark = TestGame.mark();
        TestGame.run("key F9");
        TestGame.awaitLog(mark, "Token missing: songs are visible");
        assertFalse(TestGame.client().sendSmartStopCommand());

        // The jam is created under a token generated for Other, then useToken switches back before
        // joining, so the client sits in a jam it does not own.
        TestGame.client().saveAndValidateAdminToken(TestGame.client().generateAdminToken("Other").join().token());
        String code = TestGame.client().createJam().join().code();
        TestGame.useToken();
        TestGame.client().joinJam(code).join();
        mark = TestGame.mark();
        TestGame.run("key F7");
        TestGame.awaitLog(mark, "This is not your Jam");
        assertFalse(TestGame.client().sendSmartSkipCommand());
    }
}
