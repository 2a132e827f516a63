/*
 * Builds the PartyBox control menu as one centered column: an enable toggle, a connect button, a
 * channel picker, four playback buttons, a volume slider, and links to the song and jam screens.
 * Every widget reads its starting value from the shared PartyBoxClient.STREAM_CLIENT and writes
 * changes straight back to it. Toggling, connecting and stepping channels replace the screen with
 * a fresh instance, so init reads the new state again. Each frame refreshes the connect label,
 * draws the widgets, then paints a now-playing header above the column and a status footer below
 * it.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;
import com.melvilin.partybox.config.PartyBoxConfig;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PartyBoxScreen extends Screen {
    /**
     * Screen shown again on close; each rebuild passes it on, so a chain of rebuilt instances
     * still returns to the original caller.
     */
    private final Screen parent;
    private int controlsX;
    private int controlsY;
    private int controlsWidth;
    /**
     * Y just below the Close button, set at the end of init and used by drawFooter to place the
     * status panel.
     */
    private int controlsBottom;
    private Button connectButton;

    public PartyBoxScreen(Screen parent) {
        super(Component.literal("PartyBox"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Column width is the screen width minus a 20-pixel margin on each side, kept between 150
        // and 200; at width 300 it is 200, and at width 170 it is still 150.
        this.controlsWidth = Math.min(200, Math.max(150, this.width - 40));
        this.controlsX = this.width / 2 - this.controlsWidth / 2;
        // The column runs 202 pixels down from controlsY, so height/2 - 102 centers it; the floor
        // of 54 leaves room for the header drawn 38 pixels above.
        this.controlsY = Math.max(54, this.height / 2 - 102);

        int x = this.controlsX;
        int y = this.controlsY;

        this.addRenderableWidget(CycleButton.builder(PartyBoxScreen::yesNoText, PartyBoxClient.STREAM_CLIENT.isEnabled())
                .withValues(true, false)
                .create(
                        x,
                        y,
                        this.controlsWidth,
                        20,
                        PartyBoxUiText.tr("text.partybox.enabled"),
                        (button, value) -> {
                            PartyBoxClient.STREAM_CLIENT.setEnabled(value);
                            // The screen is rebuilt so every widget reflects the new enabled state.
                            this.rebuild();
                        }
                ));

        // The label is set again on every frame, so it follows a connection that completes or
        // drops in the background.
        this.connectButton = this.addRenderableWidget(Button.builder(this.connectionText(), button -> {
            if (PartyBoxClient.STREAM_CLIENT.isConnected()) {
                PartyBoxClient.STREAM_CLIENT.disconnect();
            } else {
                PartyBoxClient.STREAM_CLIENT.connect();
            }
            // Rebuilding lets the enable toggle and the other widgets pick up the new connection
            // state.
            this.rebuild();
        }).bounds(x, y + 26, this.controlsWidth, 20).build());

        int arrowWidth = 24;
        int arrowGap = 4;
        // With a 200-pixel column this leaves 200 - 48 - 8 = 144 pixels for the channel button
        // between the two 24-pixel arrows.
        int channelButtonWidth = this.controlsWidth - arrowWidth * 2 - arrowGap * 2;
        int channelY = y + 52;
        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> this.changeChannel(-1))
                .bounds(x, channelY, arrowWidth, 20)
                .build());
        // Clicking this button cycles through channelValues directly and only stores the choice,
        // while the arrow buttons go through changeChannel.
        this.addRenderableWidget(CycleButton.builder(PartyBoxScreen::channelText, PartyBoxClient.STREAM_CLIENT.getSelectedChannel())
                .withValues(channelValues())
                .create(
                        x + arrowWidth + arrowGap,
                        channelY,
                        channelButtonWidth,
                        20,
                        PartyBoxUiText.tr("text.partybox.selected_channel"),
                        (button, value) -> PartyBoxClient.STREAM_CLIENT.setSelectedChannel(value)
                ));
        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> this.changeChannel(1))
                .bounds(x + arrowWidth + arrowGap + channelButtonWidth + arrowGap, channelY, arrowWidth, 20)
                .build());

        int controlY = y + 78;
        int controlGap = 6;
        // Four buttons share the row with three 6-pixel gaps; at width 200 each is (200 - 18) / 4
        // = 45 pixels, with integer division dropping the remainder.
        int controlWidth = (this.controlsWidth - controlGap * 3) / 4;
        // Only Stop is sent without a channel; Skip, Loop and Shuffle target the channel selected
        // at click time.
        this.addRenderableWidget(playbackButton(
                x,
                controlY,
                controlWidth,
                Component.literal("■").withStyle(ChatFormatting.RED),
                PartyBoxUiText.isSpanish() ? Component.literal("Detener") : Component.literal("Stop"),
                button -> PartyBoxClient.STREAM_CLIENT.sendStopCommand()));
        this.addRenderableWidget(playbackButton(
                x + controlWidth + controlGap,
                controlY,
                controlWidth,
                Component.literal("⏭").withStyle(ChatFormatting.YELLOW),
                PartyBoxUiText.isSpanish() ? Component.literal("Saltar") : Component.literal("Skip"),
                button -> PartyBoxClient.STREAM_CLIENT.sendSkipCommand(PartyBoxClient.STREAM_CLIENT.getSelectedChannel())));
        this.addRenderableWidget(playbackButton(
                x + (controlWidth + controlGap) * 2,
                controlY,
                controlWidth,
                Component.literal("↺").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                PartyBoxUiText.isSpanish() ? Component.literal("Bucle") : Component.literal("Loop"),
                button -> PartyBoxClient.STREAM_CLIENT.sendLoopCommand(PartyBoxClient.STREAM_CLIENT.getSelectedChannel())));
        this.addRenderableWidget(playbackButton(
                x + (controlWidth + controlGap) * 3,
                controlY,
                controlWidth,
                Component.literal("⇄").withStyle(ChatFormatting.GREEN),
                PartyBoxUiText.isSpanish() ? Component.literal("Mezclar") : Component.literal("Shuffle"),
                button -> PartyBoxClient.STREAM_CLIENT.sendShuffleCommand(PartyBoxClient.STREAM_CLIENT.getSelectedChannel())));

        // The slider starts at the stored master volume, which AbstractSliderButton treats as its
        // value from 0 to 1.
        this.addRenderableWidget(new VolumeSlider(x, y + 104, this.controlsWidth, 20, PartyBoxClient.STREAM_CLIENT.getMasterVolume()));

        int nextY = y + 130;
        // The library and jam screens receive this screen as their parent.
        this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.songs"), button -> {
            if (this.minecraft != null) {
                this.minecraft.gui.setScreen(new PartyBoxLibraryScreen(this));
            }
        }).bounds(x, nextY, this.controlsWidth, 20).build());

        nextY += 26;
        this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.jams"), button -> {
            if (this.minecraft != null) {
                this.minecraft.gui.setScreen(new PartyBoxJamScreen(this));
            }
        }).bounds(x, nextY, this.controlsWidth, 20).build());

        nextY += 26;
        this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.close"), button -> this.onClose())
                .bounds(x, nextY, this.controlsWidth, 20)
                .build());
        // The Close button's top is at controlsY + 182, so controlsBottom = controlsY + 202.
        this.controlsBottom = nextY + 20;
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // The label is updated before super draws the widgets, so the current frame already shows
        // it.
        this.connectButton.setMessage(this.connectionText());
        super.extractRenderState(context, mouseX, mouseY, delta);
        // The header and footer are drawn after the widgets, on top of them.
        drawHeader(context);
        drawFooter(context);
    }

    private void drawHeader(GuiGraphicsExtractor context) {
        // The header sits 38 pixels above the column but never above y 8; its panel spans headerY
        // - 5 to headerY + 27, covering the now-playing line and the title 15 pixels below it.
        int headerY = Math.max(8, this.controlsY - 38);
        // The panel extends 24 pixels beyond the column on each side, clipped to an 8-pixel screen
        // margin.
        int panelLeft = Math.max(8, this.controlsX - 24);
        int panelRight = Math.min(this.width - 8, this.controlsX + this.controlsWidth + 24);

        context.fill(panelLeft, headerY - 5, panelRight, headerY + 27, 0x88000000);
        context.centeredText(this.font, PartyBoxClient.STREAM_CLIENT.getNowPlayingDisplayText(System.currentTimeMillis()), this.width / 2, headerY, 0xFFFFFFFF);
        context.centeredText(this.font, this.title, this.width / 2, headerY + 15, 0xFFFFFFFF);
    }

    private void drawFooter(GuiGraphicsExtractor context) {
        // The footer goes 12 pixels below the Close button unless that would pass height - 42; its
        // panel ends at y + 36, so it stays 6 pixels inside the screen.
        int y = Math.min(this.height - 42, this.controlsBottom + 12);
        int panelLeft = Math.max(8, this.controlsX - 24);
        int panelRight = Math.min(this.width - 8, this.controlsX + this.controlsWidth + 24);

        boolean online = PartyBoxClient.STREAM_CLIENT.isConnected();
        boolean enabled = PartyBoxClient.STREAM_CLIENT.isEnabled();
        long latency = PartyBoxClient.STREAM_CLIENT.getLatencyMs();

        context.fill(panelLeft, y - 5, panelRight, y + 36, 0x88000000);

        // Shows ONLINE when connected, READY when enabled but not connected, and OFFLINE
        // otherwise.
        Component status = Component.literal("◆ STATUS: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(online ? "ONLINE" : enabled ? "READY" : "OFFLINE")
                        .withStyle(online ? ChatFormatting.GREEN : enabled ? ChatFormatting.YELLOW : ChatFormatting.RED, ChatFormatting.BOLD));

        // A negative latency shows as "--" in dark gray; 0 to 119 ms is green, and 120 ms or more
        // is yellow.
        Component latencyText = Component.literal("⚡ LATENCY: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(latency >= 0 ? latency + "ms" : "--")
                        .withStyle(latency >= 0 && latency < 120 ? ChatFormatting.GREEN : latency >= 0 ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));

        Component connected = Component.literal("● CONNECTED: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(online ? "YES" : "NO")
                        .withStyle(online ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD));

        context.centeredText(this.font, status, this.width / 2, y, 0xFFFFFFFF);
        context.centeredText(this.font, latencyText, this.width / 2, y + 12, 0xFFFFFFFF);
        context.centeredText(this.font, connected, this.width / 2, y + 24, 0xFFFFFFFF);
    }

    private Component connectionText() {
        // This is checked first, so a live connection always offers Disconnect, even when the
        // client is disabled.
        if (PartyBoxClient.STREAM_CLIENT.isConnected()) {
            return PartyBoxUiText.tr("text.partybox.disconnect");
        }

        // A disabled client shows the disabled label even during a connection attempt, because
        // isConnecting is checked only afterwards.
        if (!PartyBoxClient.STREAM_CLIENT.isEnabled()) {
            return PartyBoxUiText.tr("text.partybox.disabled");
        }

        if (PartyBoxClient.STREAM_CLIENT.isConnecting()) {
            return Component.literal("...");
        }

        return PartyBoxUiText.tr("text.partybox.connect");
    }

    /**
     * A new instance is built instead of re-running init here, so every widget is created from the
     * client's current state.
     */
    private void rebuild() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxScreen(this.parent));
        }
    }

    private void changeChannel(int delta) {
        // The arrows step by one and wrap: from channel 1, delta -1 gives 0, which becomes
        // MAX_CHANNELS, and stepping past the top returns to 1.
        int channel = PartyBoxClient.STREAM_CLIENT.getSelectedChannel() + delta;
        // Channels wrap around within 1..255
        if (channel < 1) {
            channel = PartyBoxConfig.MAX_CHANNELS;
        } else if (channel > PartyBoxConfig.MAX_CHANNELS) {
            channel = 1;
        }

        PartyBoxClient.STREAM_CLIENT.setSelectedChannel(channel);
        // The cycle button does not follow the new value on its own, so the screen is rebuilt to
        // show it.
        this.rebuild();
    }

    private static Component yesNoText(boolean value) {
        return PartyBoxUiText.yesNo(value).withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD);
    }

    private static Component channelText(int channel) {
        return Component.translatable("text.partybox.channel_prefix").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.valueOf(channel))
                        .withStyle(style -> style.withColor(channelColor(channel)).withBold(true)));
    }

    private static int channelColor(int channel) {
        // Spreads channels around the hue circle: channel 1 gets hue 0 and channel 2 gets 1/255,
        // while channels above 255 reuse the hues from channel 1 upward.
        float hue = ((channel - 1) % 255) / 255.0F;
        // HSBtoRGB sets the alpha byte to 0xFF; the mask keeps only the 24-bit RGB passed to
        // style.withColor.
        return java.awt.Color.HSBtoRGB(hue, 0.88F, 1.0F) & 0x00FFFFFF;
    }

    /**
     * Values run from 1 through MAX_CHANNELS inclusive, in order, matching the wrap range in
     * changeChannel.
     */
    private static List<Integer> channelValues() {
        return IntStream.rangeClosed(1, PartyBoxConfig.MAX_CHANNELS).boxed().toList();
    }

    private static Button playbackButton(int x, int y, int width, Component icon, Component tooltip, Button.OnPress action) {
        Button button = Button.builder(icon, action)
                .bounds(x, y, width, 20)
                .build();
        // The buttons show only an icon, so the tooltip carries the localized action name.
        button.setTooltip(Tooltip.create(tooltip));
        return button;
    }

    /**
     * A slider whose position is the master volume; each change is pushed to the stream client.
     */
    private static class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int width, int height, float volume) {
            super(x, y, width, height, Component.empty(), volume);
            // The constructor passes an empty message, so it is filled here to show the percentage
            // at once.
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Rounds the value from 0 to 1 to a whole percent: 0.456 gives 46.
            int percent = (int) Math.round(this.value * 100.0);
            this.setMessage(PartyBoxUiText.tr("text.partybox.volume", percent));
        }

        @Override
        protected void applyValue() {
            // Pushes the new value to the stream client each time the slider's value changes.
            PartyBoxClient.STREAM_CLIENT.setMasterVolume((float) this.value);
        }
    }
}
