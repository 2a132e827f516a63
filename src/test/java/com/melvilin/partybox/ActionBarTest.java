/*
 * Checks the action bar in a running game: a smart command first shows its short sent text, then
 * the selected channel's now-playing line, and turning that line's display off keeps the overlay
 * empty.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ActionBarTest {
    @Test
    void anActionShowsItsShortTextThenTheNowPlayingLine() throws Exception {
        TestGame.reset();
        TestGame.client().sendSmartPlayCommand("tone_a.wav");
        TestGame.until(() -> overlay().equals("Play command sent."), "priority text");
        // "0:0" matches the first ten seconds of the track's elapsed time.
        TestGame.until(() -> overlay().startsWith("CH 1  \u266a tone_a  0:0"), "now-playing line");
    }

    @Test
    void theNowPlayingLineStaysOffWhenItsDisplayIsOff() throws Exception {
        TestGame.reset();
        TestGame.run("/partybox play 1 tone_a.wav");
        TestGame.client().setActionbarPlayerShown(false);
        try {
            // The overlay is emptied first, so after 20 ticks a non-null message could only have
            // come from the now-playing line.
            TestGame.game().player.sendOverlayMessage(null);
            TestGame.ticks(20);
            assertNull(TestGame.game().player.getOverlayMessage());
        } finally {
            TestGame.client().setActionbarPlayerShown(true);
        }
    }

    private static String overlay() {
        return TestGame.game().player.getOverlayMessage() == null ? "" : TestGame.game().player.getOverlayMessage().getString();
    }
}
