/*
 * Shows a centered panel where the player edits, saves or generates an admin token for the stream
 * client. init places the field and three buttons using layout(), and extractRenderState
 * recomputes the same layout every frame to draw the panel, title, label and status line behind
 * them. Save passes the typed text to the stream client. Generate asks the client for a token for
 * the current username and disables the controls until the asynchronous result arrives. It then
 * fills the field, saves the token and reports success or a readable error in the status line.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;

import java.util.concurrent.CompletionException;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PartyBoxExtraSettingsScreen extends Screen {
    private final Screen parent;
    private EditBox tokenField;
    private Button saveButton;
    private Button generateButton;
    private Button backButton;
    /**
     * Kept across repeated init calls, so a result message survives a rebuild; a blank value draws
     * nothing.
     */
    private String statusMessage = "";
    private int statusColor = 0xFF97A8B8;

    public PartyBoxExtraSettingsScreen(Screen parent) {
        super(PartyBoxUiText.tr("text.partybox.token_short"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Removes the previous widgets first, so a repeated init does not leave old ones beside
        // the new ones.
        this.clearWidgets();
        Layout layout = layout();

        tokenField = new EditBox(this.font, layout.contentX(), layout.fieldY(), layout.contentWidth(), 20,
                PartyBoxUiText.tr("text.partybox.admin_token"));
        tokenField.setMaxLength(256);
        // Prefills the field with the token the stream client currently holds.
        tokenField.setValue(PartyBoxClient.STREAM_CLIENT.getAdminToken());
        tokenField.setHint(PartyBoxUiText.tr("text.partybox.admin_token_placeholder"));
        this.addRenderableWidget(tokenField);

        saveButton = this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.save"), button -> {
            // Any text is passed on, including an empty field; the saved message is set right
            // after this call returns.
            PartyBoxClient.STREAM_CLIENT.saveAndValidateAdminToken(tokenField.getValue());
            setStatus(PartyBoxUiText.tr("text.partybox.token_saved").getString(), 0xFF63F5B0);
        }).bounds(layout.contentX(), layout.buttonY(), layout.smallButtonWidth(), 20).build());

        generateButton = this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.generate_token"), button -> {
            generateTokenForCurrentPlayer();
        }).bounds(layout.contentX() + layout.smallButtonWidth() + layout.buttonGap(), layout.buttonY(), layout.largeButtonWidth(), 20).build());

        // The back button's x is contentX + small + gap + large + gap. Because small*2 + large +
        // gap*2 equals contentWidth, the three buttons fill the row exactly.
        backButton = this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.back"), button -> onClose())
                .bounds(layout.contentX() + layout.smallButtonWidth() + layout.buttonGap() + layout.largeButtonWidth()
                        + layout.buttonGap(), layout.buttonY(), layout.smallButtonWidth(), 20).build());

        // Shows the hint only when no other message is pending, so a success or error text is not
        // overwritten on rebuild.
        if (statusMessage.isBlank()) {
            setStatus(PartyBoxUiText.tr("text.partybox.token_generate_hint").getString(), 0xFF97A8B8);
        }
    }

    private Layout layout() {
        int panelPadding = 12;
        int panelHeight = 150;
        int buttonGap = 8;

        // Caps the width at 360 or screen width minus 48, then raises it to at least 240. A
        // 300-wide screen gives 252; a 200-wide screen gives 152, raised to 240, so the panel can
        // overflow a very narrow screen.
        int contentWidth = Math.min(360, this.width - 48);
        contentWidth = Math.max(240, contentWidth);

        int panelWidth = contentWidth + panelPadding * 2;
        int panelX = (this.width - panelWidth) / 2;
        // Centers the 150-high panel vertically but never above y = 8.
        int panelY = Math.max(8, (this.height - panelHeight) / 2);

        int contentX = panelX + panelPadding;
        int titleY = panelY + 16;
        int labelY = panelY + 38;
        int fieldY = panelY + 58;
        int buttonY = panelY + 90;
        int statusY = panelY + 118;

        // With contentWidth 360: (360-16)/4 = 86, so small = 86 and large = 360-172-16 = 172. With
        // 240: 56 is raised to 86 and large shrinks to 52.
        int smallButtonWidth = Math.max(86, (contentWidth - buttonGap * 2) / 4);
        int largeButtonWidth = contentWidth - (smallButtonWidth * 2) - (buttonGap * 2);

        return new Layout(panelX, panelY, panelWidth, panelHeight, contentX, contentWidth,
                titleY, labelY, fieldY, buttonY, statusY, smallButtonWidth, largeButtonWidth, buttonGap);
    }

    private void generateTokenForCurrentPlayer() {
        // A missing client or user gets the same message as a blank name.
        if (minecraft == null || minecraft.getUser() == null) {
            setStatus(PartyBoxUiText.tr("text.partybox.token_generate_missing_username").getString(), 0xFFFF7A7A);
            return;
        }

        String username = minecraft.getUser().getName();
        if (username == null || username.isBlank()) {
            setStatus(PartyBoxUiText.tr("text.partybox.token_generate_missing_username").getString(), 0xFFFF7A7A);
            return;
        }

        setBusy(true);
        setStatus(PartyBoxUiText.tr("text.partybox.generating_token").getString(), 0xFF8FCBFF);

        // The callback may run off the client thread, so widget and status updates are handed to
        // minecraft.execute.
        PartyBoxClient.STREAM_CLIENT.generateAdminToken(username).whenComplete((result, error) -> {
            if (minecraft == null) return;
            minecraft.execute(() -> {
                setBusy(false);

                // A null result without an error is treated as a failure with the generic message.
                if (error != null || result == null) {
                    String message = error == null
                            ? PartyBoxUiText.tr("text.partybox.token_generate_failed").getString()
                            : friendlyError(error);
                    setStatus(message, 0xFFFF7A7A);
                    return;
                }

                // The generated token goes through the same save-and-validate call as the Save
                // button.
                tokenField.setValue(result.token());
                PartyBoxClient.STREAM_CLIENT.saveAndValidateAdminToken(result.token());
                setStatus(PartyBoxUiText.tr("text.partybox.token_generated_for", result.name()).getString(), 0xFF63F5B0);
            });
        });
    }

    private String friendlyError(Throwable error) {
        // Async failures arrive wrapped in CompletionException; unwrapping shows the underlying
        // cause's message.
        Throwable cause = error instanceof CompletionException completion && completion.getCause() != null
                ? completion.getCause()
                : error;
        // String.valueOf turns a null message into "null", which the next check maps to the
        // generic failure text.
        String message = cause == null ? "" : String.valueOf(cause.getMessage()).trim();
        if (message.isBlank() || "null".equalsIgnoreCase(message)) {
            return PartyBoxUiText.tr("text.partybox.token_generate_failed").getString();
        }
        // This exact message, ignoring case, is replaced with the localized missing-username text.
        if ("Missing username".equalsIgnoreCase(message)) {
            return PartyBoxUiText.tr("text.partybox.token_generate_missing_username").getString();
        }
        return message;
    }

    private void setBusy(boolean busy) {
        // The null checks cover calls made before init has created the widgets.
        if (saveButton != null) saveButton.active = !busy;
        if (generateButton != null) generateButton.active = !busy;
        if (backButton != null) backButton.active = !busy;
        if (tokenField != null) tokenField.setEditable(!busy);
    }

    private void setStatus(String message, int color) {
        this.statusMessage = message == null ? "" : message;
        this.statusColor = color;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing to the game.
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        Layout layout = layout();
        // Drawn before super so the widgets render on top of the panel.
        context.fill(layout.panelX(), layout.panelY(), layout.panelX() + layout.panelWidth(), layout.panelY() + layout.panelHeight(), 0xCC151B24);
        GuiDraw.outline(context, layout.panelX(), layout.panelY(), layout.panelWidth(), layout.panelHeight(), 0xFF2C3A4A);
        context.centeredText(this.font, this.title, this.width / 2, layout.titleY(), 0xFFFFFFFF);
        context.text(this.font, PartyBoxUiText.tr("text.partybox.token_playlist_required_label"), layout.contentX(), layout.labelY(), 0xFF8C3B3B, true);
        if (!statusMessage.isBlank()) {
            context.centeredText(this.font, Component.literal(statusMessage), this.width / 2, layout.statusY(), statusColor);
        }
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    private record Layout(int panelX, int panelY, int panelWidth, int panelHeight, int contentX, int contentWidth,
                          int titleY, int labelY, int fieldY, int buttonY, int statusY,
                          int smallButtonWidth, int largeButtonWidth, int buttonGap) {
    }
}
