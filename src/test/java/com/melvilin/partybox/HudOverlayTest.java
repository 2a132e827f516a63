/*
 * Moves the real mouse over the game window with java.awt.Robot to test the now-playing panel. One
 * test clicks the panel's buttons while a song plays on channel 1; the other drags the panel to a
 * new spot and then uses its volume slider. setUp resets the panel position, reads where the
 * window sits on the screen and opens the jam screen so the panel can take clicks. click, press,
 * move and release all add that window origin and then wait three ticks so the game sees each
 * step.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvilin.partybox.gui.PartyBoxJamScreen;
import com.melvilin.partybox.gui.PartyBoxLibraryScreen;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Real mouse input on the game's window (under Xvfb). The panel sits at its default spot, 700,422
 * on the 854x480 window: buttons at x 726, 741, 756, 771 and the menu at 814, all at y 448; the
 * volume slider spans x 830 to 838 and y 426 to 464.
 */
class HudOverlayTest {
    private Robot robot;
    private int windowX;
    private int windowY;

    @BeforeEach
    void setUp() throws Exception {
        // Skips, rather than fails, when no display is present.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        TestGame.reset();
        // -1 for both puts the panel at the default spot that every coordinate in this class
        // assumes.
        PartyBoxClient.CONFIG.hudX = -1;
        PartyBoxClient.CONFIG.hudY = -1;
        robot = new Robot();
        int[] x = new int[1];
        int[] y = new int[1];
        // GLFW fills the one-element arrays with the window's position in screen coordinates;
        // Robot needs it because it moves the pointer across the whole screen.
        GLFW.glfwGetWindowPos(TestGame.game().getWindow().handle(), x, y);
        windowX = x[0];
        windowY = y[0];
        TestGame.game().gui.setScreen(new PartyBoxJamScreen(null));
        TestGame.ticks(2);
    }

    @Test
    void itsButtonsActOnTheSelectedChannel() {
        TestGame.run("/partybox play 1 tone_a.wav");
        TestGame.until(() -> "tone_a".equals(TestGame.client().getNowPlaying()), "tone_a playing");
        TestGame.until(() -> TestGame.screen().contains("tone_a"), "the panel shows the song");
        int mark = TestGame.mark();
        click(741, 448);
        TestGame.until(() -> TestGame.client().isPrimaryPlaybackPaused(), "paused from the panel");
        click(741, 448);
        TestGame.until(() -> !TestGame.client().isPrimaryPlaybackPaused(), "resumed from the panel");
        click(771, 448);
        TestGame.awaitLog(mark, "Loop on for channel 1");
        click(771, 448);
        TestGame.awaitLog(mark, "Loop off for channel 1");
        int backMark = TestGame.mark();
        click(726, 448);
        TestGame.awaitLog(backMark, "tone_a on channel 1");
        int skipMark = TestGame.mark();
        click(756, 448);
        TestGame.awaitLog(skipMark, "channel 1");
        assertTrue(TestGame.game().getSoundManager().played().size() >= 5);
        click(814, 448);
        assertTrue(TestGame.game().gui.screen() instanceof PartyBoxLibraryScreen);
        TestGame.run("/partybox stop 1");
    }

    @Test
    void aDragMovesAndSavesThePanelAndItsSliderSetsTheVolume() throws Exception {
        // The press at 760,432 grabs the panel 60,10 inside its corner at 700,422. Moving to
        // 560,332 shifts it by -200,-100, so the corner lands at 500,322, and that spot is saved
        // to partybox.json.
        press(760, 432);
        move(560, 332);
        release();
        assertEquals(500, PartyBoxClient.CONFIG.hudX);
        assertEquals(322, PartyBoxClient.CONFIG.hudY);
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("partybox.json"));
        assertTrue(saved.contains("\"hudX\": 500") && saved.contains("\"hudY\": 322"), saved);

        // The slider now spans y 326 to 364; its inner track starts at 327 and is 36 high.
        press(634, 336);
        // y 336 is 9 px into the 36-high track, a quarter of the way down, which gives 0.75. y 345
        // is 18 px down, half way, which gives 0.5. x 634 lies inside the slider's moved span of
        // 630 to 638.
        assertEquals(0.75F, TestGame.client().getMasterVolume(), 0.001F);
        move(634, 345);
        release();
        assertEquals(0.5F, TestGame.client().getMasterVolume(), 0.001F);
        // The panel is set back to its default so the shared config does not keep the dragged
        // spot.
        PartyBoxClient.CONFIG.hudX = -1;
        PartyBoxClient.CONFIG.hudY = -1;
    }

    private void click(int x, int y) {
        press(x, y);
        release();
    }

    private void press(int x, int y) {
        move(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        TestGame.ticks(3);
    }

    private void move(int x, int y) {
        robot.mouseMove(windowX + x, windowY + y);
        TestGame.ticks(3);
    }

    private void release() {
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        TestGame.ticks(3);
    }
}
