/*
 * Draws a centred panel where the user edits the server URL and toggles the action-bar player and
 * the HUD overlay. Every position comes from layout, which both init and extractRenderState
 * recompute from the current screen size. The two toggles call the stream client as soon as they
 * are clicked, while the URL is only handed to saveServerUrl when Save is pressed; Back and Escape
 * discard the typed URL. Closing returns to the screen that opened this one.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PartyBoxAdvancedSettingsScreen extends Screen {
	private final Screen parent;
	private EditBox serverUrlField;

	public PartyBoxAdvancedSettingsScreen(Screen parent) {
		super(PartyBoxUiText.tr("text.partybox.advanced"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// init runs again when the window is resized, so old widgets are removed before new ones
		// are placed from the new layout.
		this.clearWidgets();
		Layout layout = layout();

		this.serverUrlField = new EditBox(this.font, layout.contentX(), layout.fieldY(), layout.contentWidth(), 20, PartyBoxUiText.tr("text.partybox.server_url"));
		this.serverUrlField.setMaxLength(256);
		// The field starts from the URL the stream client is using now, not from the saved file.
		this.serverUrlField.setValue(PartyBoxClient.STREAM_CLIENT.getServerUrl());
		this.serverUrlField.setHint(Component.literal("ws://127.0.0.1:8765"));
		this.addRenderableWidget(this.serverUrlField);

		// withValues(true, false) gives two states, and each click applies the new value right
		// away rather than waiting for Save.
		this.addRenderableWidget(CycleButton.builder(PartyBoxAdvancedSettingsScreen::toggleLabel, PartyBoxClient.STREAM_CLIENT.isActionbarPlayerShown())
				.withValues(true, false)
				.create(
						layout.contentX(),
						layout.toggleY(),
						layout.contentWidth(),
						20,
						PartyBoxUiText.tr("text.partybox.actionbar_player"),
						(button, value) -> PartyBoxClient.STREAM_CLIENT.setActionbarPlayerShown(value)
				));

		this.addRenderableWidget(CycleButton.builder(PartyBoxAdvancedSettingsScreen::toggleLabel, PartyBoxClient.STREAM_CLIENT.isHudOverlayShown())
				.withValues(true, false)
				.create(
						layout.contentX(),
						layout.toggleY() + 26,
						layout.contentWidth(),
						20,
						PartyBoxUiText.tr("text.partybox.hud_overlay"),
						(button, value) -> PartyBoxClient.STREAM_CLIENT.setHudOverlayShown(value)
				));

		this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.save"), button -> {
			// Only the URL is handed over here; the toggles were already applied when clicked.
			PartyBoxClient.STREAM_CLIENT.saveServerUrl(this.serverUrlField.getValue());
			this.onClose();
		}).bounds(layout.contentX(), layout.buttonY(), layout.buttonWidth(), 20).build());

		this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.back"), button -> this.onClose())
				.bounds(layout.contentX() + layout.buttonWidth() + layout.buttonGap(), layout.buttonY(), layout.buttonWidth(), 20).build());
	}

	@Override
	public void onClose() {
		// Without this, closing would not return to the parent screen.
		if (this.minecraft != null) this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		Layout layout = layout();
		// The panel and labels are drawn before super so the widgets appear on top of them.
		context.fill(layout.panelX(), layout.panelY(), layout.panelX() + layout.panelWidth(), layout.panelY() + layout.panelHeight(), 0xCC151B24);
		GuiDraw.outline(context, layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight(), 0xFF2C3A4A);

		context.centeredText(this.font, this.title, this.width / 2, layout.titleY(), 0xFFFFFFFF);
		context.text(this.font, PartyBoxUiText.tr("text.partybox.server_url"), layout.contentX(), layout.labelY(), 0xFFFFFFFF, true);
		super.extractRenderState(context, mouseX, mouseY, delta);
	}

	private static Component toggleLabel(boolean value) {
		return Component.literal(value ? "ON" : "OFF")
				.withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD);
	}

	/**
	 * Example: on a 480 by 270 screen, contentWidth is min(340, 432) = 340, the panel is 364 wide
	 * at x 58, panelY is max(8, 34) = 34, buttonY is 204 and each button is (340 - 8) / 2 = 166
	 * wide. On a screen 200 wide, contentWidth is raised from 152 to 180, so the 204-wide panel
	 * starts at x -2.
	 */
	private Layout layout() {
		int panelPadding = 12;
		int panelHeight = 202;
		int buttonGap = 8;
		int contentWidth = Math.min(340, this.width - 48);
		contentWidth = Math.max(180, contentWidth);
		int panelWidth = contentWidth + panelPadding * 2;
		int panelX = (this.width - panelWidth) / 2;
		int panelY = Math.max(8, (this.height - panelHeight) / 2);
		int contentX = panelX + panelPadding;
		int titleY = panelY + 18;
		int labelY = panelY + 54;
		int fieldY = panelY + 78;
		int toggleY = panelY + 114;
		int buttonY = panelY + panelHeight - 32;
		int buttonWidth = (contentWidth - buttonGap) / 2;
		return new Layout(panelX, panelY, panelWidth, panelHeight, contentX, contentWidth, titleY, labelY, fieldY, toggleY, buttonY, buttonWidth, buttonGap);
	}

	/**
	 * Screen coordinates computed once per call to layout so that init and extractRenderState
	 * place everything the same way.
	 */
	private record Layout(
			int panelX,
			int panelY,
			int panelWidth,
			int panelHeight,
			int contentX,
			int contentWidth,
			int titleY,
			int labelY,
			int fieldY,
			int toggleY,
			int buttonY,
			int buttonWidth,
			int buttonGap
	) { }
}
