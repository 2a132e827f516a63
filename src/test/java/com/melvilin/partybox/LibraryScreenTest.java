/*
 * Tests the library screen, opened with P, against two songs, tone_a and tone_b. It covers search,
 * selection and double-click play, the transport and volume controls, and a list that shrinks
 * while it is scrolled. It also covers token playlists with their play and edit buttons, the links
 * the screen opens, and the warning shown without a token. Tests that add songs or a playlist
 * remove them in finally blocks, so the other tests still see two songs.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxAdvancedSettingsScreen;
import com.melvilin.partybox.gui.PartyBoxJamScreen;
import com.melvilin.partybox.gui.PartyBoxPlaylistBuilderScreen;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Util;

import org.junit.jupiter.api.Test;

class LibraryScreenTest {
    @Test
    void songsLoadFilterSelectAndPlayOnADoubleClick() throws Exception {
        TestGame.reset();
        TestGame.run("key P");
        TestGame.until(() -> TestGame.screen().contains("2 songs loaded"), "songs loaded");
        TestGame.click("Search songs");
        // Only tone_b of the two songs contains "_b", so the count drops to one of two.
        TestGame.run("type _b");
        assertTrue(TestGame.screen().contains("1 shown / 2 total"));
        assertFalse(TestGame.screen().contains("tone_a"));
        int mark = TestGame.mark();
        // Two clicks on the same row make the double click that plays the song on the selected
        // channel 1.
        TestGame.click("tone_b");
        TestGame.click("tone_b");
        TestGame.awaitLog(mark, "Now playing tone_b on channel 1");
        assertTrue(TestGame.screen().contains("Queued tone_b."));

        TestGame.click("\u23ef");
        TestGame.until(() -> TestGame.client().isPrimaryPlaybackPaused(), "paused from the library");
        TestGame.click("\u25a0");
        TestGame.until(() -> TestGame.screen().contains("Stop command sent."), "stop sent");
        // Clicking the volume slider at 113,96 sets the master volume to about 0.25; it is then
        // put back to 0.5 for the other tests.
        TestGame.run("click 113 96");
        assertEquals(0.25F, TestGame.client().getMasterVolume(), 0.01F);
        TestGame.client().setMasterVolume(0.5F);
    }

    @Test
    void aClickAfterTheListShrinksPlaysTheSongDrawnUnderIt() throws Exception {
        TestGame.reset();
        List<Path> extra = new ArrayList<>();
        // Copying tone_a as tone_c through tone_q adds 15 files, so the library lists 17 songs.
        for (char name = 'c'; name <= 'q'; name++) {
            extra.add(Files.copy(TestGame.songs.resolve("tone_a.wav"), TestGame.songs.resolve("tone_" + name + ".wav")));
        }
        try {
            TestGame.run("key P");
            TestGame.until(() -> TestGame.screen().contains("17 songs loaded"), "songs loaded");
            // One scroll step down at 450,80 moves tone_a out of view, so the list is still
            // scrolled when it later shrinks.
            TestGame.run("scroll 450 80 -1");
            assertFalse(TestGame.screen().contains("tone_a"));
        } finally {
            for (Path song : extra) {
                Files.delete(song);
            }
        }
        // Coming back from another screen loads the library again, now two songs long.
        TestGame.click("Advanced");
        TestGame.click("Back");
        TestGame.until(() -> TestGame.screen().contains("2 songs loaded"), "songs loaded again");
        // After the reload only two rows exist, so clicking the drawn tone_a row must play tone_a
        // and not the song an old scroll offset would point to.
        int mark = TestGame.mark();
        TestGame.click("tone_a");
        TestGame.click("tone_a");
        TestGame.awaitLog(mark, "Now playing tone_a on channel 1");
    }

    @Test
    void tokenPlaylistsPlayByButtonOrDoubleClickAndOpenTheBuilder() throws Exception {
        TestGame.reset();
        // The playlist is created directly through the client with one song, so the library lists
        // it as "Road trip  [1]", with its song count in brackets.
        String id = TestGame.client().createPlaylist("Road trip", List.of("tone_a.wav")).join().id();
        try {
            TestGame.run("key P");
            TestGame.until(() -> TestGame.screen().contains("Road trip  [1]"), "playlist listed");
            TestGame.click("Road trip  [1]");
            assertTrue(TestGame.screen().contains("1 songs - owner Tester"));
            int mark = TestGame.mark();
            // With the playlist selected, the click at 349,267 sends it to the channel.
            TestGame.run("click 349 267");
            TestGame.awaitLog(mark, "Playing playlist Road trip");
            assertTrue(TestGame.screen().contains("Playlist Road trip sent to the channel."));
            mark = TestGame.mark();
            TestGame.ticks(8);
            TestGame.click("Road trip  [1]");
            TestGame.click("Road trip  [1]");
            TestGame.awaitLog(mark, "Playing playlist Road trip");

            TestGame.click("\u270e");
            assertTrue(TestGame.game().gui.screen() instanceof PartyBoxPlaylistBuilderScreen);
            assertTrue(TestGame.screen().contains("Editing Road trip"));
            TestGame.click("X");
            TestGame.click("New Playlist");
            assertTrue(TestGame.screen().contains("0 songs in draft"));
            TestGame.click("X");
            TestGame.click("Advanced");
            assertTrue(TestGame.game().gui.screen() instanceof PartyBoxAdvancedSettingsScreen);
            TestGame.click("Back");
            TestGame.click("Jams");
            assertTrue(TestGame.game().gui.screen() instanceof PartyBoxJamScreen);
            TestGame.run("key ESCAPE");

            TestGame.run("click 250 50");
            // The platform records each URI it opens. The last one is the page opened by the click
            // at 250,50, and then the login page with the saved token that Upload Songs opens.
            assertEquals(URI.create("https://partybox-maker.example/"), Util.getPlatform().openedUris().getLast());
            TestGame.click("Upload Songs");
            assertEquals(URI.create("https://partybox.example/login?token=" + TestGame.client().getAdminToken()),
                    Util.getPlatform().openedUris().getLast());
        } finally {
            // Stops channel 1 and deletes the playlist even when an assertion fails, so later
            // tests start without them.
            TestGame.client().sendStopCommand(1);
            TestGame.client().deletePlaylist(id).join();
        }
    }

    @Test
    void withoutATokenPlaylistsAskForOneAndPlayingOnlyWarns() throws Exception {
        TestGame.reset();
        TestGame.client().saveAndValidateAdminToken("");
        TestGame.run("key P");
        TestGame.until(() -> TestGame.screen().contains("2 songs loaded"), "songs loaded");
        assertTrue(TestGame.screen().contains("No token set"));
        int mark = TestGame.mark();
        TestGame.click("tone_a");
        TestGame.click("tone_a");
        // Without a token the double click logs a warning and queues nothing.
        TestGame.awaitLog(mark, "Token missing");
        assertFalse(TestGame.screen().contains("Queued tone_a."));
    }
}
