/*
 * Tests the playlist builder. A draft is filled with the + and - icons beside song rows, saved
 * under a typed name, edited to add a song and then deleted, with the library listing each state
 * as name and song count. The second test covers the messages for an empty draft and a missing
 * token, and checks that New Playlist empties the draft. clickIconBeside finds an icon by the row
 * it sits on in the last drawn frame, because several rows carry the same icon.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxLibraryScreen;
import com.melvilin.partybox.gui.PartyBoxPlaylistBuilderScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class PlaylistBuilderTest {
    @Test
    void buildsSavesUpdatesAndDeletesAPlaylist() throws Exception {
        TestGame.reset();
        TestGame.run("key P");
        TestGame.click("New Playlist");
        TestGame.until(() -> TestGame.screen().contains("2 songs loaded"), "songs loaded");
        TestGame.click("Search songs");
        TestGame.run("type _b");
        assertTrue(TestGame.screen().contains("1 shown / 2 total"));
        clickIconBeside("tone_b", "+");
        // Two backspaces clear the "_b" filter so tone_a is listed again.
        TestGame.run("key BACKSPACE");
        TestGame.run("key BACKSPACE");
        clickIconBeside("tone_a", "+");
        assertTrue(TestGame.screen().contains("2 songs in draft"));
        // The "-" click takes tone_b out, leaving tone_a alone in the draft.
        TestGame.click("-");
        assertTrue(TestGame.screen().contains("1 songs in draft"));
        assertTrue(TestGame.screen().contains("tone_b.wav removed from draft."));
        // "Late-night set" is the text shown in the empty name field; clicking it focuses the
        // field before Mix is typed.
        TestGame.click("Late-night set");
        TestGame.run("type Mix");
        TestGame.click("Save Playlist");
        TestGame.until(() -> TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen
                && TestGame.screen().contains("Mix  [1]"), "saved playlist listed");

        clickIconBeside("Mix  [1]", "\u270e");
        assertTrue(TestGame.screen().contains("Editing Mix"));
        TestGame.until(() -> TestGame.screen().contains("2 songs loaded"), "songs loaded");
        clickIconBeside("tone_b", "+");
        TestGame.click("Save Playlist");
        TestGame.until(() -> TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen
                && TestGame.screen().contains("Mix  [2]"), "updated playlist listed");

        clickIconBeside("Mix  [2]", "\u270e");
        TestGame.click("Delete Playlist");
        TestGame.until(() -> TestGame.screen().contains("Open the fullscreen builder"), "a fresh builder");
        TestGame.click("X");
        // Ten ticks pass before the check that no Mix entry is left in the library.
        TestGame.ticks(10);
        assertFalse(TestGame.screen().contains("Mix  ["));
    }

    @Test
    void savingNeedsSongsAndATokenAndNewDropsTheDraft() throws Exception {
        TestGame.reset();
        TestGame.game().gui.setScreen(new PartyBoxPlaylistBuilderScreen(new PartyBoxLibraryScreen(null), null));
        TestGame.until(() -> TestGame.screen().contains("2 songs loaded"), "songs loaded");
        TestGame.click("Save Playlist");
        assertTrue(TestGame.screen().contains("Add at least one song before saving."));
        clickIconBeside("tone_a", "+");
        TestGame.client().saveAndValidateAdminToken("");
        TestGame.click("Save Playlist");
        assertTrue(TestGame.screen().contains("A valid token is required for playlists."));
        TestGame.click("New Playlist");
        assertTrue(TestGame.screen().contains("0 songs in draft"));
    }

    /**
     * Clicks the icon drawn on the same row as the label.
     */
    private static void clickIconBeside(String label, String icon) {
        GuiGraphicsExtractor frame = Main.lastFrame();
        // The label must match a drawn text exactly, and orElseThrow fails the test when that row
        // is not drawn.
        GuiGraphicsExtractor.Text row = frame.texts().stream().filter(text -> text.text().equals(label)).findFirst().orElseThrow();
        // An icon counts as beside the row when its text y is within 8 px of the label's y.
        GuiGraphicsExtractor.Text button = frame.texts().stream()
                .filter(text -> text.text().equals(icon) && Math.abs(text.y() - row.y()) < 8)
                .findFirst().orElseThrow();
        // The click lands 2 px right of and 3 px below the icon text's origin, so it falls on the
        // glyph rather than on its edge.
        TestGame.run("click " + (button.x() + 2) + " " + (button.y() + 3));
    }
}
