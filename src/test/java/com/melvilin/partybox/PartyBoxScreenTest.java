/*
 * Tests the channel screen, opened either from the library or directly with a parent screen. It
 * covers toggling PartyBox audio, connecting, stepping the channel, the loop, shuffle, skip and
 * stop buttons, the volume slider, and the buttons that lead to other screens.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxJamScreen;
import com.melvilin.partybox.gui.PartyBoxLibraryScreen;
import com.melvilin.partybox.gui.PartyBoxScreen;

import org.junit.jupiter.api.Test;

class PartyBoxScreenTest {
    @Test
    void openedFromTheLibraryItTogglesStreamingConnectsAndPicksTheChannel() throws Exception {
        TestGame.reset();
        TestGame.run("key P");
        TestGame.click("Channel");
        assertTrue(TestGame.game().gui.screen() instanceof PartyBoxScreen);
        assertTrue(TestGame.screen().contains("\u25c6 STATUS: ONLINE"));

        TestGame.click("PartyBox Audio: YES");
        // Turning audio off also disconnects, and the screen then asks the player to enable
        // PartyBox before connecting.
        assertFalse(TestGame.client().isEnabled() || TestGame.client().isConnected());
        assertTrue(TestGame.screen().contains("Enable PartyBox First"));
        TestGame.click("PartyBox Audio: NO");
        TestGame.click("Connect");
        TestGame.until(() -> TestGame.client().isConnected(), "connected from the screen");
        // One more tick lets the next frame draw the button as Disconnect.
        TestGame.ticks(1);
        assertTrue(TestGame.screen().contains("Disconnect"));

        TestGame.click(">");
        assertEquals(2, TestGame.client().getSelectedChannel());
        // Channels wrap: from 2, two steps back go to 1 and then round to 255, and clicking the
        // channel label at 255 goes forward to 1.
        TestGame.click("<");
        TestGame.click("<");
        assertEquals(255, TestGame.client().getSelectedChannel());
        TestGame.click("Channel: Channel 255");
        assertEquals(1, TestGame.client().getSelectedChannel());
    }

    @Test
    void itsTransportVolumeAndNavigationButtonsAct() throws Exception {
        TestGame.reset();
        TestGame.game().gui.setScreen(new PartyBoxScreen(new PartyBoxLibraryScreen(null)));
        TestGame.run("/partybox play 1 tone_a.wav");
        int mark = TestGame.mark();
        TestGame.click("\u21ba");
        TestGame.awaitLog(mark, "Loop on for channel 1");
        TestGame.click("\u21ba");
        TestGame.click("\u21c4");
        TestGame.awaitLog(mark, "Shuffle on for channel 1");
        TestGame.click("\u21c4");
        TestGame.click("\u23ed");
        TestGame.awaitLog(mark, "channel 1");
        TestGame.click("\u25a0");
        TestGame.awaitLog(mark, "Stopped channel 1");
        // The click at 379,254 sets the master volume to about 0.25, and the next line restores
        // 0.5.
        TestGame.run("click 379 254");
        assertEquals(0.25F, TestGame.client().getMasterVolume(), 0.01F);
        TestGame.client().setMasterVolume(0.5F);

        TestGame.click("Jams");
        assertTrue(TestGame.game().gui.screen() instanceof PartyBoxJamScreen);
        // Escape leaves the jam screen for this channel screen, whose Songs button opens the
        // library.
        TestGame.run("key ESCAPE");
        TestGame.click("Songs");
        assertTrue(TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen);
        // With a null parent, Close leaves no screen open.
        TestGame.game().gui.setScreen(new PartyBoxScreen(null));
        TestGame.ticks(1);
        TestGame.click("Close");
        assertEquals(null, TestGame.game().gui.screen());
    }
}
