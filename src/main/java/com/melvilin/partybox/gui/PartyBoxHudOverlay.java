/*
 * Draws a small music-control panel with a rainbow title, a song line that scrolls when too wide,
 * a progress bar, a vertical volume slider and five buttons, and handles the mouse for it.
 * Rendering has two entry points: one for the plain HUD with no screen open, and one for drawing
 * while a screen is open. handleClick and tick read the raw left button through GLFW and act only
 * while a screen is open. Static fields share the press edge, the drag and volume modes, and the
 * text caches between these calls. renderInternal and handleClick compute the same layout
 * separately, so any change to one must be mirrored in the other.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;

import java.awt.Color;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

public final class PartyBoxHudOverlay {
    /**
     * Minimum age of the cached rainbow title before it is rebuilt, so the per-character
     * components are recreated at most about 30 times a second.
     */
    private static final long VISUAL_CACHE_INTERVAL_MS = 33L;
    private static final int WIDTH = 142;
    private static final int HEIGHT = 46;
    private static final int BUTTON_SIZE = 12;
    private static final int BUTTON_GAP = 3;
    /**
     * Larger than BUTTON_SIZE: hitboxX and hitboxY shift the box 2 px up and left, so a click
     * counts from 2 px outside the button's left and top edges.
     */
    private static final int BUTTON_HITBOX = 16;
    private static final int MENU_BUTTON_GAP = 8;
    private static final int PANEL_BOTTOM = 12;
    private static final int PANEL_RIGHT = 12;
    private static final int OUTER_PAD = 4;
    private static final int INNER_GAP = 2;
    private static final int TITLE_HEIGHT = 8;
    private static final int CONTROLS_HEIGHT = 11;
    private static final int PROGRESS_HEIGHT = 3;
    private static final int SLIDER_WIDTH = 8;
    private static final int SLIDER_GAP = 4;

    /**
     * Button state from the previous handleClick call, used to act only on the frame where the
     * button goes from up to down.
     */
    private static boolean lastMouseDown;
    /**
     * Set by a press in handleClick and cleared on release; while either is set, tick follows the
     * mouse.
     */
    private static boolean dragging;
    private static boolean adjustingVolume;
    /**
     * Cursor position relative to the panel corner at the press, so the panel keeps its grip point
     * while dragged instead of jumping to the cursor.
     */
    private static int dragOffsetX;
    private static int dragOffsetY;
    /**
     * Long.MIN_VALUE marks a title that was never built, which forces a build on the first frame.
     */
    private static long cachedTitleAt = Long.MIN_VALUE;
    private static Component cachedTitleText = Component.empty();
    private static String cachedSongValue = "";
    private static Component cachedSongText = Component.empty();
    /**
     * -1 until the first measurement; afterwards it holds the width of cachedSongText.
     */
    private static int cachedSongWidth = -1;

    /**
     * Labels are built once because they never change; only the play/pause choice varies per
     * frame.
     */
    private static final Component PREVIOUS_LABEL = Component.literal("\u23ee").withStyle(ChatFormatting.LIGHT_PURPLE);
    private static final Component PLAY_LABEL = Component.literal("\u25b6").withStyle(ChatFormatting.GREEN);
    private static final Component PAUSE_LABEL = Component.literal("\u23f8").withStyle(ChatFormatting.YELLOW);
    private static final Component NEXT_LABEL = Component.literal("\u23ed").withStyle(ChatFormatting.AQUA);
    private static final Component LOOP_LABEL = Component.literal("\u267e").withStyle(ChatFormatting.DARK_PURPLE);
    private static final Component MENU_LABEL = Component.literal("\u2630").withStyle(ChatFormatting.WHITE);

    private PartyBoxHudOverlay() {
    }

    /**
     * HUD path; it draws nothing while any screen is open, because renderOnScreen covers that
     * case.
     */
    public static void render(GuiGraphicsExtractor context) {
        renderInternal(context, false);
    }

    public static void renderOnScreen(GuiGraphicsExtractor context) {
        renderInternal(context, true);
    }

    /**
     * fromScreen picks which caller may draw, so the panel is drawn once per frame, never by both
     * paths.
     */
    private static void renderInternal(GuiGraphicsExtractor context, boolean fromScreen) {
        Minecraft client = Minecraft.getInstance();
        if (!PartyBoxClient.STREAM_CLIENT.isEnabled() || !PartyBoxClient.STREAM_CLIENT.isHudOverlayShown()) {
            return;
        }
        if (!fromScreen && client.gui.screen() != null) {
            return;
        }
        if (fromScreen && client.gui.screen() == null) {
            return;
        }
        // The HUD path also hides the panel with no player or while the hide-GUI key is held.
        if (!fromScreen && (client.player == null || client.options.keyToggleGui.isDown())) {
            return;
        }

        String song = PartyBoxClient.STREAM_CLIENT.getNowPlaying();
        // Only a non-blank title other than the placeholder text (in any case) counts as playing,
        // which enables the progress bar.
        boolean active = song != null && !song.isBlank() && !"Nothing playing".equalsIgnoreCase(song);
        long now = System.currentTimeMillis();
        int x = hudX(client);
        int y = hudY(client);
        int x2 = x + WIDTH;
        int y2 = y + HEIGHT;
        Font textRenderer = client.font;
        // With WIDTH 142 and HEIGHT 46: sliderX = x+130, the slider spans y+4 to y+42,
        // contentRight = x+126, the song line sits at y+14, controls at y+26 and the progress bar
        // at y+39.
        int sliderX = x2 - OUTER_PAD - SLIDER_WIDTH;
        int sliderTop = y + OUTER_PAD;
        int sliderHeight = HEIGHT - OUTER_PAD * 2;
        int contentRight = sliderX - SLIDER_GAP;
        int titleY = y + OUTER_PAD;
        int songY = titleY + TITLE_HEIGHT + INNER_GAP;
        int progressY = y + HEIGHT - OUTER_PAD - PROGRESS_HEIGHT;
        int controlsY = progressY - INNER_GAP - CONTROLS_HEIGHT;

        context.fill(x, y, x2, y2, 0xCC101720);
        GuiDraw.outline(context, x, y, WIDTH, HEIGHT, 0xFF2C3A4A);

        Component title = cachedRainbowTitle(now);
        context.text(textRenderer, title, x + OUTER_PAD, titleY, 0xFFFFFFFF, false);

        String displaySong = active ? song : (PartyBoxClient.STREAM_CLIENT.isPrimaryPlaybackPaused() ? "Paused" : "Nothing playing");
        // Text area width: x+126 minus x+4 gives 122 px.
        int maxSongWidth = contentRight - (x + OUTER_PAD);
        CachedSongText cachedSong = cachedSongText(textRenderer, displaySong);
        renderSongText(context, textRenderer, cachedSong, x + OUTER_PAD, songY, maxSongWidth, now);

        int progressX = x + OUTER_PAD;
        int progressWidth = contentRight - progressX;
        context.fill(progressX, progressY, progressX + progressWidth, progressY + PROGRESS_HEIGHT, 0x66324A63);
        if (active) {
            // -1 stands for no known progress and selects the pulse animation below.
            float progress = PartyBoxClient.STREAM_CLIENT.hasPrimaryPlaybackProgress() ? PartyBoxClient.STREAM_CLIENT.getPrimaryPlaybackProgress() : -1.0F;
            if (progress >= 0.0F) {
                // Clamped to the bar width; with 122 px and progress 0.5 this fills 61 px.
                int filled = Math.max(0, Math.min(progressWidth, Math.round(progressWidth * progress)));
                if (filled > 0) {
                    context.fill(progressX, progressY, progressX + filled, progressY + PROGRESS_HEIGHT, 0xFF69F0AE);
                }
            } else if (!PartyBoxClient.STREAM_CLIENT.isPrimaryPlaybackPaused()) {
                // Unknown duration: animate moving pulses across the bar instead of a fill level.
                int pulseWidth = Math.max(24, progressWidth / 5);
                // With a 122 px bar, pulseWidth = max(24, 24) = 24, so travel is 40 and animation
                // moves 1 px every 18 ms, wrapping every 40 px.
                int gap = 16;
                int travel = Math.max(1, pulseWidth + gap);
                int animation = (int)((now / 18L) % travel);
                // Starting one pulse width left of the bar lets pulses slide in from the left
                // edge; each pulse is clipped to the bar or skipped when fully outside.
                for (int start = progressX - pulseWidth; start < progressX + progressWidth + pulseWidth; start += travel) {
                    int barStart = start + animation;
                    int barEnd = barStart + pulseWidth;
                    if (barEnd <= progressX || barStart >= progressX + progressWidth) {
                        continue;
                    }
                    context.fill(
                        Math.max(progressX, barStart),
                        progressY,
                        Math.min(progressX + progressWidth, barEnd),
                        progressY + PROGRESS_HEIGHT,
                        0xFF69F0AE
                    );
                }
            }
        }
        float volume = PartyBoxClient.STREAM_CLIENT.getMasterVolume();

        context.fill(sliderX, sliderTop, sliderX + SLIDER_WIDTH, sliderTop + sliderHeight, 0x99121A24);
        GuiDraw.outline(context, sliderX, sliderTop, SLIDER_WIDTH, sliderHeight, 0xFF32465A);
        // The fill sits inside the 1 px outline: 38 - 2 = 36 rows; filledHeight is at least 1, so
        // one row shows even at zero volume. At volume 0.5, 18 rows are filled starting 18 rows
        // below the inner top.
        int innerSliderHeight = Math.max(1, sliderHeight - 2);
        int filledHeight = Math.max(1, Math.round(innerSliderHeight * volume));
        int fillTop = sliderTop + 1 + (innerSliderHeight - filledHeight);
        for (int row = 0; row < filledHeight; row++) {
            // Spreads 0.2 of the hue circle from the top row to the bottom row; the alpha is OR-ed
            // in because rainbowColor strips it.
            float phase = (filledHeight <= 1 ? 0.0F : (float)row / (filledHeight - 1)) * 0.2F;
            int color = rainbowColor(now, phase) | 0xFF000000;
            int yRow = fillTop + row;
            context.fill(sliderX + 1, yRow, sliderX + SLIDER_WIDTH - 1, yRow + 1, color);
        }
        // The knob line tracks the same height as the fill; at volume 0.5 it lands 18 rows below
        // the inner top, and the clamp keeps it inside the outline.
        int knobY = sliderTop + 1 + Math.round((1.0F - volume) * innerSliderHeight);
        knobY = clamp(knobY, sliderTop + 1, sliderTop + sliderHeight - 2);
        context.fill(sliderX - 1, knobY, sliderX + SLIDER_WIDTH + 1, knobY + 1, 0xFFF4F7FB);

        // menuX = x+114; the four playback buttons take 57 px, and the area left of the menu
        // button is 102 px, so buttonsX = x+4+(102-57)/2 = x+26. (11-12)/2 truncates to 0, so
        // buttonsY equals controlsY.
        int menuX = contentRight - BUTTON_SIZE;
        int playbackWidth = BUTTON_SIZE * 4 + BUTTON_GAP * 3;
        int playbackAreaWidth = Math.max(playbackWidth, menuX - MENU_BUTTON_GAP - progressX);
        int buttonsX = progressX + Math.max(0, (playbackAreaWidth - playbackWidth) / 2);
        int buttonsY = controlsY + (CONTROLS_HEIGHT - BUTTON_SIZE) / 2;
        drawMiniButton(context, textRenderer, buttonsX, buttonsY, PREVIOUS_LABEL);
        // Shows play while paused and pause otherwise.
        drawMiniButton(context, textRenderer, buttonsX + BUTTON_SIZE + BUTTON_GAP, buttonsY, PartyBoxClient.STREAM_CLIENT.isPrimaryPlaybackPaused() ? PLAY_LABEL : PAUSE_LABEL);
        drawMiniButton(context, textRenderer, buttonsX + (BUTTON_SIZE + BUTTON_GAP) * 2, buttonsY, NEXT_LABEL);
        drawMiniButton(context, textRenderer, buttonsX + (BUTTON_SIZE + BUTTON_GAP) * 3, buttonsY, LOOP_LABEL);
        drawMiniButton(context, textRenderer, menuX, buttonsY, MENU_LABEL);
    }

    /**
     * Polled rather than event driven: it compares the current button state with lastMouseDown to
     * find a fresh press.
     */
    public static void handleClick(Minecraft client) {
        boolean mouseDown = GLFW.glfwGetMouseButton(client.getWindow().handle(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // Releasing the button ends a drag and persists the hudX/hudY values that tick wrote while
        // dragging.
        if (!mouseDown && dragging) {
            dragging = false;
            PartyBoxClient.CONFIG.save();
        }
        if (!mouseDown) {
            adjustingVolume = false;
        }
        if (!mouseDown || lastMouseDown) {
            lastMouseDown = mouseDown;
            return;
        }
        lastMouseDown = true;
        // lastMouseDown is already true here, so a press that is ignored (no screen, or the panel
        // is off) is not retried while the button stays held.
        if (client.gui.screen() == null || !PartyBoxClient.STREAM_CLIENT.isEnabled() || !PartyBoxClient.STREAM_CLIENT.isHudOverlayShown()) {
            return;
        }

        int scaledWidth = client.getWindow().getGuiScaledWidth();
        int scaledHeight = client.getWindow().getGuiScaledHeight();
        // Converts window pixels to GUI-scaled units; a 1920 px wide window with a scaled width of
        // 480 gives a factor of 0.25.
        double scaleX = (double)scaledWidth / client.getWindow().getScreenWidth();
        double scaleY = (double)scaledHeight / client.getWindow().getScreenHeight();
        int mouseX = (int)Math.round(client.mouseHandler.xpos() * scaleX);
        int mouseY = (int)Math.round(client.mouseHandler.ypos() * scaleY);
        int x = hudX(client);
        int y = hudY(client);
        // Recomputes renderInternal's layout so that hit areas line up with what was drawn.
        int sliderX = x + WIDTH - OUTER_PAD - SLIDER_WIDTH;
        int sliderTop = y + OUTER_PAD;
        int sliderHeight = HEIGHT - OUTER_PAD * 2;
        int contentRight = sliderX - SLIDER_GAP;
        int controlsY = y + HEIGHT - OUTER_PAD - PROGRESS_HEIGHT - INNER_GAP - CONTROLS_HEIGHT;
        int progressX = x + OUTER_PAD;
        int menuX = contentRight - BUTTON_SIZE;
        int playbackWidth = BUTTON_SIZE * 4 + BUTTON_GAP * 3;
        int playbackAreaWidth = Math.max(playbackWidth, menuX - MENU_BUTTON_GAP - progressX);
        int buttonsX = progressX + Math.max(0, (playbackAreaWidth - playbackWidth) / 2);
        int buttonsY = controlsY + (CONTROLS_HEIGHT - BUTTON_SIZE) / 2;

        // Checked first, over a box widened 2 px on each side; the first value is applied at once,
        // and tick keeps updating it while the button is held.
        if (inside(mouseX, mouseY, sliderX - 2, sliderTop, SLIDER_WIDTH + 4, sliderHeight)) {
            adjustingVolume = true;
            updateVolumeFromMouse(mouseY, sliderTop, sliderHeight);
            return;
        }

        // Each button returns after handling, so one press triggers at most one action; the click
        // sound plays only when the command call returns true.
        if (inside(mouseX, mouseY, hitboxX(buttonsX), hitboxY(buttonsY), BUTTON_HITBOX, BUTTON_HITBOX)) {
            if (PartyBoxClient.STREAM_CLIENT.sendSmartBackCommand()) {
                playButtonSound(client);
            }
            return;
        }
        if (inside(mouseX, mouseY, hitboxX(buttonsX + BUTTON_SIZE + BUTTON_GAP), hitboxY(buttonsY), BUTTON_HITBOX, BUTTON_HITBOX)) {
            if (PartyBoxClient.STREAM_CLIENT.sendSmartPauseToggleCommand()) {
                playButtonSound(client);
            }
            return;
        }
        if (inside(mouseX, mouseY, hitboxX(buttonsX + (BUTTON_SIZE + BUTTON_GAP) * 2), hitboxY(buttonsY), BUTTON_HITBOX, BUTTON_HITBOX)) {
            if (PartyBoxClient.STREAM_CLIENT.sendSmartSkipCommand()) {
                playButtonSound(client);
            }
            return;
        }
        if (inside(mouseX, mouseY, hitboxX(buttonsX + (BUTTON_SIZE + BUTTON_GAP) * 3), hitboxY(buttonsY), BUTTON_HITBOX, BUTTON_HITBOX)) {
            if (PartyBoxClient.STREAM_CLIENT.sendSmartLoopCommand()) {
                playButtonSound(client);
            }
            return;
        }
        if (inside(mouseX, mouseY, hitboxX(menuX), hitboxY(buttonsY), BUTTON_HITBOX, BUTTON_HITBOX)) {
            playButtonSound(client);
            // Avoids stacking the library screen on itself; the current screen is handed to its
            // constructor.
            if (!(client.gui.screen() instanceof PartyBoxLibraryScreen)) {
                client.gui.setScreen(new PartyBoxLibraryScreen(client.gui.screen()));
            }
            return;
        }

        // A press anywhere else on the panel starts a drag; presses outside the panel are ignored.
        if (inside(mouseX, mouseY, x, y, WIDTH, HEIGHT)) {
            dragging = true;
            dragOffsetX = mouseX - x;
            dragOffsetY = mouseY - y;
        }
    }

    /**
     * Runs the held-button behaviour: volume adjustment takes precedence over dragging, and
     * nothing happens with no screen open.
     */
    public static void tick(Minecraft client) {
        if (client.gui.screen() == null) {
            return;
        }
        if (!adjustingVolume && !dragging) {
            return;
        }
        int scaledWidth = client.getWindow().getGuiScaledWidth();
        int scaledHeight = client.getWindow().getGuiScaledHeight();
        double scaleX = (double)scaledWidth / client.getWindow().getScreenWidth();
        double scaleY = (double)scaledHeight / client.getWindow().getScreenHeight();
        int mouseX = (int)Math.round(client.mouseHandler.xpos() * scaleX);
        int mouseY = (int)Math.round(client.mouseHandler.ypos() * scaleY);

        if (adjustingVolume) {
            int sliderTop = hudY(client) + OUTER_PAD;
            int sliderHeight = HEIGHT - OUTER_PAD * 2;
            updateVolumeFromMouse(mouseY, sliderTop, sliderHeight);
            return;
        }

        if (!dragging) {
            return;
        }
        // Clamped so the whole panel stays within the scaled window; the values are saved when
        // handleClick sees the release.
        PartyBoxClient.CONFIG.hudX = clamp(mouseX - dragOffsetX, 0, scaledWidth - WIDTH);
        PartyBoxClient.CONFIG.hudY = clamp(mouseY - dragOffsetY, 0, scaledHeight - HEIGHT);
    }

    private static void drawMiniButton(GuiGraphicsExtractor context, Font textRenderer, int x, int y, Component label) {
        context.fill(x, y, x + BUTTON_SIZE, y + BUTTON_SIZE, 0xDD1B2430);
        GuiDraw.outline(context, x, y, BUTTON_SIZE, BUTTON_SIZE, 0xFF3D4C5C);
        // Centres the glyph in the 12 px box by its measured width; the -1 lifts the text one
        // pixel.
        int textX = Math.round(x + (BUTTON_SIZE / 2.0F) - (textRenderer.width(label) / 2.0F));
        int textY = Math.round(y + (BUTTON_SIZE / 2.0F) - (textRenderer.lineHeight / 2.0F)) - 1;
        context.text(textRenderer, label, textX, textY, 0xFFFFFFFF, false);
    }
    /**
     * Maps the cursor onto the 36 px inner track with the top as 1.0; a cursor 9 px below innerTop
     * gives 1 - 9/36 = 0.75. Positions outside the track are clamped to 0..1.
     */
    private static void updateVolumeFromMouse(int mouseY, int sliderTop, int sliderHeight) {
        int innerTop = sliderTop + 1;
        int innerHeight = Math.max(1, sliderHeight - 2);
        float normalized = 1.0F - ((float)(mouseY - innerTop) / innerHeight);
        PartyBoxClient.STREAM_CLIENT.setMasterVolume(Math.max(0.0F, Math.min(1.0F, normalized)));
    }

    private static void playButtonSound(Minecraft client) {
        // Scales the click with master volume within 0.04 to 0.18; master 0.5 gives 0.09. The
        // pitch is 1.15.
        float volume = Math.max(0.04F, Math.min(0.18F, PartyBoxClient.STREAM_CLIENT.getMasterVolume() * 0.18F));
        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), volume, 1.15F));
    }

    private static void renderSongText(GuiGraphicsExtractor context, Font textRenderer, CachedSongText cachedSong, int x, int y, int width, long now) {
        if (cachedSong.width() <= width) {
            context.text(textRenderer, cachedSong.text(), x, y, 0xFFF4F7FB, false);
            return;
        }
        // Too wide: scroll back and forth, pausing at each end.
        int travel = cachedSong.width() - width;
        int pauseMs = 700;
        // The scroll takes 20 ms per pixel but never less than 2400 ms, so 60 px gives cycleMs
        // 2400 and a full period of 3800 ms. The offset holds at 0 for the first 700 ms and at
        // travel for the last 700 ms, then returns to 0 when the period wraps. At cycle 1900,
        // progress is 0.5 and the offset is 30.
        int cycleMs = Math.max(2400, travel * 20);
        long cycle = now % (cycleMs + pauseMs * 2L);
        int offset;
        if (cycle < pauseMs) {
            offset = 0;
        } else if (cycle > pauseMs + cycleMs) {
            offset = travel;
        } else {
            float progress = (float)(cycle - pauseMs) / cycleMs;
            offset = Math.round(travel * progress);
        }
        // Clips the shifted text to the text area, with 1 px of slack above and below for glyphs.
        context.enableScissor(x, y - 1, x + width, y + textRenderer.lineHeight + 1);
        context.text(textRenderer, cachedSong.text(), x - offset, y, 0xFFF4F7FB, false);
        context.disableScissor();
    }

    /**
     * A negative stored hudX means the default bottom-right spot; the clamp also pulls a saved
     * position back on screen after the window shrinks.
     */
    private static int hudX(Minecraft client) {
        int defaultX = client.getWindow().getGuiScaledWidth() - WIDTH - PANEL_RIGHT;
        return clamp(PartyBoxClient.CONFIG.hudX < 0 ? defaultX : PartyBoxClient.CONFIG.hudX, 0, client.getWindow().getGuiScaledWidth() - WIDTH);
    }

    private static int hudY(Minecraft client) {
        int defaultY = client.getWindow().getGuiScaledHeight() - HEIGHT - PANEL_BOTTOM;
        return clamp(PartyBoxClient.CONFIG.hudY < 0 ? defaultY : PartyBoxClient.CONFIG.hudY, 0, client.getWindow().getGuiScaledHeight() - HEIGHT);
    }

    private static int hitboxX(int buttonX) {
        return buttonX - 2;
    }

    private static int hitboxY(int buttonY) {
        return buttonY - 2;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Both edges are inclusive, so the hit area is width+1 by height+1 pixels.
     */
    private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private static Component cachedRainbowTitle(long now) {
        if (cachedTitleAt == Long.MIN_VALUE || now - cachedTitleAt >= VISUAL_CACHE_INTERVAL_MS) {
            cachedTitleAt = now;
            cachedTitleText = rainbowText("PartyBox", now, true);
        }
        return cachedTitleText;
    }

    /**
     * The text is measured only when the displayed string changes; a new record is returned each
     * call.
     */
    private static CachedSongText cachedSongText(Font textRenderer, String value) {
        if (!value.equals(cachedSongValue)) {
            cachedSongValue = value;
            cachedSongText = Component.literal(value);
            cachedSongWidth = textRenderer.width(cachedSongText);
        }
        return new CachedSongText(cachedSongText, cachedSongWidth);
    }

    /**
     * Colours each character separately, spreading 0.25 of the hue circle across the string;
     * length is at least 1 so the division stays defined.
     */
    private static Component rainbowText(String value, long timeMs, boolean bold) {
        MutableComponent text = Component.empty();
        int length = Math.max(1, value.length());
        for (int i = 0; i < value.length(); i++) {
            float phase = ((float)i / length) * 0.25F;
            int color = rainbowColor(timeMs, phase);
            text.append(Component.literal(String.valueOf(value.charAt(i))).withStyle(style -> style.withColor(color).withBold(bold)));
        }
        return text;
    }

    private static int rainbowColor(long timeMs, float phase) {
        // The hue completes a cycle every 3600 ms; at t = 900 with phase 0 the hue is 0.25. The
        // mask drops the alpha byte, leaving plain RGB.
        float hue = ((timeMs % 3600L) / 3600.0F + phase) % 1.0F;
        return Color.HSBtoRGB(hue, 0.85F, 1.0F) & 0xFFFFFF;
    }

    /**
     * Pairs the song component with its measured pixel width so that renderSongText does not
     * measure it again each frame.
     */
    private record CachedSongText(Component text, int width) {
    }
}
