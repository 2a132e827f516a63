/*
 * A Minecraft client screen for building a playlist from the server's song library and then
 * creating, updating or deleting it through the shared stream client. init computes panel geometry
 * into fields, and drawing, hit testing and widget placement all derive from those fields, so rows
 * are clicked where they are drawn. The song list is fetched asynchronously, and every completion
 * posts its state changes back onto the game thread through Minecraft.execute. The draft is a list
 * of filenames: library selection is tracked by SongSummary and matched by filename, while draft
 * selection is tracked by index. Leaving the screen always opens a new library screen built from
 * the stored library screen's parent.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;
import com.melvilin.partybox.audio.AudioStreamClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class PartyBoxPlaylistBuilderScreen extends Screen {
    /**
     * Pixel layout constants. ROW_HEIGHT is shared by row drawing, rowIndexAt and the scroll
     * limits, so changing it moves the click areas together with the drawn rows.
     */
    private static final int SCREEN_INSET = 14;
    private static final int PANEL_GAP = 10;
    private static final int PANEL_PAD = 14;
    private static final int LIST_INSET = 12;
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_ICON_SIZE = 14;
    private static final int ROW_ICON_RIGHT_PAD = 8;

    /**
     * Kept only so onClose can rebuild the library screen with the same parent and so fresh
     * builder screens can pass it on.
     */
    private final PartyBoxLibraryScreen libraryScreen;
    private EditBox searchField;
    private EditBox playlistNameField;

    /**
     * allSongs holds the last fetch result, and filteredSongs is the view derived from it by
     * applySongFilter. Row indices, clicks and songScroll all refer to filteredSongs, never to
     * allSongs.
     */
    private List<AudioStreamClient.SongSummary> allSongs = List.of();
    private List<AudioStreamClient.SongSummary> filteredSongs = List.of();
    /**
     * Filenames in playlist order. Duplicates are possible because addSelectedSong appends without
     * checking for them.
     */
    private final List<String> draftSongs = new ArrayList<>();

    /**
     * The library selection survives re-filtering because rows compare it by filename.
     * selectedDraftIndex is -1 when no draft row is selected.
     */
    private AudioStreamClient.SongSummary selectedSong;
    private int selectedDraftIndex = -1;
    /**
     * Each scroll value is the index of the first visible row. The draw methods clamp it every
     * frame against the current list size.
     */
    private int songScroll = 0;
    private int draftScroll = 0;
    /**
     * Starts true so the empty-list message and song count are not shown before the first fetch
     * finishes.
     */
    private boolean loadingSongs = true;
    private String statusMessage = "";
    /**
     * ARGB colour of the status line, which the draft panel draws only while statusMessage is
     * non-blank.
     */
    private int statusColor = 0xFF8EA9C0;
    /**
     * A non-null, non-blank id means edit mode: save updates instead of creating, the delete
     * button is active, and the header shows the editing subtitle.
     */
    private String editingPlaylistId;
    private String editingPlaylistTitle = "";

    /**
     * Panel rectangles, written only by layoutPanels and read by every draw, hit-test and
     * list-geometry method.
     */
    private int headerX;
    private int headerY;
    private int headerWidth;
    private int headerHeight;
    private int songsX;
    private int songsY;
    private int songsWidth;
    private int songsHeight;
    private int draftX;
    private int draftY;
    private int draftWidth;
    private int draftHeight;
    /**
     * Must be set in init before draftButtonsY is first called, because draftButtonsY,
     * draftListHeight and draftStatusY all read it.
     */
    private int actionAreaHeight;
    private Button deletePlaylistButton;

    /**
     * A null seed starts an empty new playlist. Otherwise the seed's id, title and songs are
     * copied in, and the songs go into this screen's own ArrayList.
     */
    public PartyBoxPlaylistBuilderScreen(PartyBoxLibraryScreen libraryScreen, AudioStreamClient.PlaylistSummary seedPlaylist) {
        super(PartyBoxUiText.tr("text.partybox.playlist_builder"));
        this.libraryScreen = libraryScreen;
        if (seedPlaylist != null) {
            this.editingPlaylistId = seedPlaylist.id();
            this.editingPlaylistTitle = seedPlaylist.title();
            this.draftSongs.addAll(seedPlaylist.songs());
        }
    }

    @Override
    protected void init() {
        // init runs again on every resize. Clearing first avoids stacking duplicate widgets, and
        // layoutPanels must run before any widget is placed because all positions come from its
        // fields. What was typed into the old edit boxes carries over to the new ones.
        String query = this.searchField == null ? "" : this.searchField.getValue();
        // On the first init there is no field yet, so the seed title is used, which puts an edited
        // playlist's name into the box.
        String playlistName = this.playlistNameField == null ? this.editingPlaylistTitle : this.playlistNameField.getValue();
        this.clearWidgets();
        layoutPanels();

        this.searchField = new EditBox(this.font, songsX + PANEL_PAD, songsY + 36, songsWidth - PANEL_PAD * 2, 20, PartyBoxUiText.tr("text.partybox.search"));
        this.searchField.setHint(PartyBoxUiText.tr("text.partybox.search_placeholder"));
        // Each keystroke re-filters and returns the list to the top so the new results are shown
        // from their first match.
        this.searchField.setResponder(value -> {
            applySongFilter();
            this.songScroll = 0;
        });
        // Restores the query from before a resize. allSongs may still hold the previous fetch
        // here, because loadSongs only runs at the end of init.
        this.searchField.setValue(query);
        this.addRenderableWidget(this.searchField);

        this.playlistNameField = new EditBox(this.font, draftX + PANEL_PAD, draftY + 36, draftWidth - PANEL_PAD * 2, 20, PartyBoxUiText.tr("text.partybox.playlist_name"));
        this.playlistNameField.setHint(PartyBoxUiText.tr("text.partybox.playlist_name_placeholder"));
        this.playlistNameField.setMaxLength(48);
        this.addRenderableWidget(this.playlistNameField);
        // Left empty when the name is blank so the placeholder hint shows instead.
        if (!playlistName.isBlank()) {
            this.playlistNameField.setValue(playlistName);
        }

        // Places the button rows relative to the panel bottom. With 118, draftButtonsY is bottom
        // minus 68, and the lower row sits at bottom minus 40 and ends 20px above the panel edge.
        this.actionAreaHeight = 118;

        // Two buttons share the inner width with an 8px gap. For example, draftWidth 408 gives
        // (408 - 28 - 8) / 2 = 186 each.
        int buttonWidth = (draftWidth - PANEL_PAD * 2 - 8) / 2;
        int leftButtonX = draftX + PANEL_PAD;
        int rightButtonX = leftButtonX + buttonWidth + 8;
        int topActionY = draftButtonsY();
        int bottomActionY = topActionY + 28;

        this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.new_playlist"), button -> resetForNewPlaylist())
                .bounds(leftButtonX, topActionY, buttonWidth, 20)
                .build());

        this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.save_playlist").copy().withStyle(ChatFormatting.GREEN), button -> savePlaylist())
                .bounds(rightButtonX, topActionY, buttonWidth, 20)
                .build());

        this.deletePlaylistButton = this.addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.delete_playlist").copy().withStyle(ChatFormatting.RED, ChatFormatting.BOLD), button -> deletePlaylist())
                .bounds(draftX + PANEL_PAD, bottomActionY, draftWidth - PANEL_PAD * 2, 20)
                .build());
        // Delete is enabled only while editing a playlist that has an id. deletePlaylist repeats
        // the same check.
        this.deletePlaylistButton.active = this.editingPlaylistId != null && !this.editingPlaylistId.isBlank();

        this.addRenderableWidget(Button.builder(Component.literal("X").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), button -> this.onClose())
                .bounds(headerX + headerWidth - PANEL_PAD - 20, headerY + 12, 20, 20)
                .build());

        // Runs on every init, so a resize also refetches the library.
        loadSongs();
    }

    /**
     * Header across the full width, then two equal columns below it. With a width of 854 and
     * height of 480: headerWidth 826, songsWidth (854 - 28 - 10) / 2 = 408, draftX 432, draftWidth
     * 408, songsY 120, and both column heights 346. An odd leftover pixel goes to the draft panel.
     */
    private void layoutPanels() {
        this.headerX = SCREEN_INSET;
        this.headerY = SCREEN_INSET;
        this.headerWidth = this.width - SCREEN_INSET * 2;
        this.headerHeight = 96;

        this.songsX = SCREEN_INSET;
        this.songsY = headerY + headerHeight + PANEL_GAP;
        this.songsWidth = (this.width - SCREEN_INSET * 2 - PANEL_GAP) / 2;
        this.songsHeight = this.height - songsY - SCREEN_INSET;

        this.draftX = songsX + songsWidth + PANEL_GAP;
        this.draftY = songsY;
        this.draftWidth = this.width - SCREEN_INSET - draftX;
        this.draftHeight = songsHeight;
    }

    private void loadSongs() {
        this.loadingSongs = true;
        this.statusMessage = PartyBoxUiText.str("text.partybox.loading");
        this.statusColor = 0xFF8EA9C0;

        // thenAccept may run on the thread that completes the future, so all field writes are
        // posted to the game thread to keep them off the render path.
        PartyBoxClient.STREAM_CLIENT.fetchAvailableSongs().thenAccept(songs -> Minecraft.getInstance().execute(() -> {
            this.allSongs = songs;
            applySongFilter();
            // A selection that already exists is kept across reloads. Otherwise the first match
            // becomes selected.
            if (this.selectedSong == null && !this.filteredSongs.isEmpty()) {
                this.selectedSong = this.filteredSongs.getFirst();
            }
            this.loadingSongs = false;
            this.statusMessage = "";
        })).exceptionally(error -> {
            Minecraft.getInstance().execute(() -> {
                this.allSongs = List.of();
                this.filteredSongs = List.of();
                this.loadingSongs = false;
                this.statusMessage = PartyBoxUiText.str("text.partybox.library_load_failed");
                this.statusColor = 0xFFFF6B6B;
            });
            return null;
        });
    }

    private void applySongFilter() {
        // Case-insensitive substring match on filename or title after trimming. For example, "
        // Rain " becomes "rain" and matches the title "Purple Rain". Before the first init the
        // field is null and every song passes.
        String query = this.searchField == null ? "" : this.searchField.getValue().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            // List.copyOf gives an unmodifiable snapshot, so later changes to allSongs do not
            // alter the visible list.
            this.filteredSongs = List.copyOf(this.allSongs);
            return;
        }

        List<AudioStreamClient.SongSummary> matches = new ArrayList<>();
        for (AudioStreamClient.SongSummary song : this.allSongs) {
            if (song.filename().toLowerCase(Locale.ROOT).contains(query) || song.title().toLowerCase(Locale.ROOT).contains(query)) {
                matches.add(song);
            }
        }
        this.filteredSongs = List.copyOf(matches);
    }

    private void addSelectedSong() {
        // Also rejects a song whose filename is blank, since the draft stores filenames.
        if (this.selectedSong == null || this.selectedSong.filename().isBlank()) {
            this.statusMessage = PartyBoxUiText.str("text.partybox.no_song_selected");
            this.statusColor = 0xFFFF6B6B;
            return;
        }

        this.draftSongs.add(this.selectedSong.filename());
        // The appended row becomes the draft selection. The draft scroll position is not moved to
        // reveal it.
        this.selectedDraftIndex = this.draftSongs.size() - 1;
        this.statusMessage = PartyBoxUiText.str("text.partybox.song_added_to_playlist", this.selectedSong.title());
        this.statusColor = 0xFF69F0AE;
    }

    private void removeSelectedSong() {
        if (this.selectedDraftIndex < 0 || this.selectedDraftIndex >= this.draftSongs.size()) {
            this.statusMessage = PartyBoxUiText.str("text.partybox.no_song_selected");
            this.statusColor = 0xFFFF6B6B;
            return;
        }

        // After removal the selection stays at the same position, or moves to the new last row.
        // For example, with 3 songs, removing index 2 leaves 2 songs and the selection at 1.
        String removedSong = this.draftSongs.remove(this.selectedDraftIndex);
        if (this.draftSongs.isEmpty()) {
            this.selectedDraftIndex = -1;
        } else {
            this.selectedDraftIndex = Math.min(this.selectedDraftIndex, this.draftSongs.size() - 1);
        }

        // This message is built here in two languages rather than taken from a translation key.
        this.statusMessage = PartyBoxUiText.isSpanish()
                ? removedSong + " quitado del borrador."
                : removedSong + " removed from draft.";
        this.statusColor = 0xFFFFD166;
    }

    /**
     * Replaces the whole screen with an unseeded one, so the draft, search, scroll and edit id all
     * start over.
     */
    private void resetForNewPlaylist() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxPlaylistBuilderScreen(this.libraryScreen, null));
        }
    }

    /**
     * Requires an admin token and a non-empty draft. The trimmed name is sent even when empty.
     * Edit mode updates, otherwise a playlist is created, and each request gets a copy of the
     * draft so later edits do not change it.
     */
    private void savePlaylist() {
        if (!PartyBoxClient.STREAM_CLIENT.hasAdminToken()) {
            this.statusMessage = PartyBoxUiText.str("text.partybox.token_required");
            this.statusColor = 0xFFFF6B6B;
            return;
        }

        if (this.draftSongs.isEmpty()) {
            this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_empty");
            this.statusColor = 0xFFFF6B6B;
            return;
        }

        String playlistName = this.playlistNameField.getValue().trim();

        if (this.editingPlaylistId != null && !this.editingPlaylistId.isBlank()) {
            PartyBoxClient.STREAM_CLIENT.updatePlaylist(this.editingPlaylistId, playlistName, List.copyOf(this.draftSongs))
                    .thenAccept(playlist -> Minecraft.getInstance().execute(() -> {
                        // The server's returned title replaces the local one before onClose leaves
                        // for the library screen.
                        this.editingPlaylistTitle = playlist.title();
                        this.playlistNameField.setValue(playlist.title());
                        this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_updated", playlist.title());
                        this.statusColor = 0xFF69F0AE;
                        this.onClose();
                    }))
                    .exceptionally(error -> {
                        Minecraft.getInstance().execute(() -> {
                            this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_update_failed");
                            this.statusColor = 0xFFFF6B6B;
                        });
                        return null;
                    });
            return;
        }

        PartyBoxClient.STREAM_CLIENT.createPlaylist(playlistName, List.copyOf(this.draftSongs))
                .thenAccept(playlist -> Minecraft.getInstance().execute(() -> {
                    // Recording the new id would put this screen into edit mode if it stayed open,
                    // but onClose follows immediately.
                    this.editingPlaylistId = playlist.id();
                    this.editingPlaylistTitle = playlist.title();
                    this.playlistNameField.setValue(playlist.title());
                    this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_saved", playlist.title());
                    this.statusColor = 0xFF69F0AE;
                    this.onClose();
                }))
                .exceptionally(error -> {
                    Minecraft.getInstance().execute(() -> {
                        this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_save_failed");
                        this.statusColor = 0xFFFF6B6B;
                    });
                    return null;
                });
    }

    private void deletePlaylist() {
        if (this.editingPlaylistId == null || this.editingPlaylistId.isBlank()) {
            this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_save_first");
            this.statusColor = 0xFFFFD166;
            return;
        }

        // The label is captured before the request so the success message still has it. It falls
        // back to the id when the title is blank.
        String playlistLabel = this.editingPlaylistTitle.isBlank() ? this.editingPlaylistId : this.editingPlaylistTitle;
        PartyBoxClient.STREAM_CLIENT.deletePlaylist(this.editingPlaylistId)
                .thenAccept(ignored -> Minecraft.getInstance().execute(() -> {
                    this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_deleted", playlistLabel);
                    this.statusColor = 0xFF69F0AE;
                    if (this.minecraft != null) {
                        // After a deletion an empty builder replaces this one, because the deleted
                        // playlist can no longer be edited.
                        this.minecraft.gui.setScreen(new PartyBoxPlaylistBuilderScreen(this.libraryScreen, null));
                    }
                }))
                .exceptionally(error -> {
                    Minecraft.getInstance().execute(() -> {
                        this.statusMessage = PartyBoxUiText.str("text.partybox.playlist_delete_failed");
                        this.statusColor = 0xFFFF6B6B;
                    });
                    return null;
                });
    }

    /**
     * Order sets the layering: background, then panel fills, then super draws the widgets over the
     * panels, then the header text and both lists on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        extractBackground(context, mouseX, mouseY, delta);

        drawPanel(context, headerX, headerY, headerWidth, headerHeight);
        drawPanel(context, songsX, songsY, songsWidth, songsHeight);
        drawPanel(context, draftX, draftY, draftWidth, draftHeight);

        super.extractRenderState(context, mouseX, mouseY, delta);

        drawHeader(context);
        drawSongsPanel(context, mouseX, mouseY);
        drawDraftPanel(context, mouseX, mouseY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // A translucent vertical gradient across the whole screen.
        context.fillGradient(0, 0, this.width, this.height, 0xCC0A0F16, 0xCC05080D);
    }

    private void drawHeader(GuiGraphicsExtractor context) {
        context.text(this.font, PartyBoxUiText.tr("text.partybox.playlist_builder"), headerX + PANEL_PAD, headerY + 12, 0xFFFFFFFF, true);
        String subtitle;
        if (this.editingPlaylistId != null && !this.editingPlaylistId.isBlank()) {
            subtitle = PartyBoxUiText.str("text.partybox.builder_editing", this.editingPlaylistTitle.isBlank() ? this.editingPlaylistId : this.editingPlaylistTitle);
        } else {
            subtitle = PartyBoxUiText.str("text.partybox.playlist_builder_open_hint");
        }
        // The 28px reserve keeps the subtitle clear of the close button. Text ends at headerX +
        // headerWidth - 42, and the button starts at headerX + headerWidth - 34.
        context.text(this.font, trimToWidth(subtitle, headerWidth - PANEL_PAD * 2 - 28), headerX + PANEL_PAD, headerY + 34, 0xFF8EA9C0, false);

        int nowPlayingBoxX = headerX + PANEL_PAD;
        int nowPlayingBoxY = headerY + 52;
        int nowPlayingBoxWidth = headerWidth - PANEL_PAD * 2 - 28;
        int nowPlayingBoxHeight = 26;
        context.fill(nowPlayingBoxX, nowPlayingBoxY, nowPlayingBoxX + nowPlayingBoxWidth, nowPlayingBoxY + nowPlayingBoxHeight, 0xAA0D1118);
        GuiDraw.outline(context, nowPlayingBoxX, nowPlayingBoxY, nowPlayingBoxWidth, nowPlayingBoxHeight, 0xFF2C3A4A);

        Component nowPlaying = PartyBoxClient.STREAM_CLIENT.getNowPlayingDisplayText(System.currentTimeMillis());
        renderScrollingText(context, nowPlaying, nowPlayingBoxX + 10, nowPlayingBoxY + 5, nowPlayingBoxWidth - 20);

        int progressInset = 10;
        int progressBarHeight = 4;
        int progressX = nowPlayingBoxX + progressInset;
        int progressY = nowPlayingBoxY + nowPlayingBoxHeight - 7;
        int progressWidth = nowPlayingBoxWidth - (progressInset * 2);
        context.fill(progressX, progressY, progressX + progressWidth, progressY + progressBarHeight, 0x66324A63);

        String nowPlayingValue = PartyBoxClient.STREAM_CLIENT.getNowPlaying();
        // The pulse animation runs only when a non-blank now-playing value other than "Nothing
        // playing" exists and the selected channel is not paused.
        boolean activePlayback = nowPlayingValue != null
                && !nowPlayingValue.isBlank()
                && !"Nothing playing".equalsIgnoreCase(nowPlayingValue)
                && !PartyBoxClient.STREAM_CLIENT.isChannelPaused(PartyBoxClient.STREAM_CLIENT.getSelectedChannel());
        if (activePlayback) {
            // Pulses of pulseWidth repeat every travel pixels, and all shift right by one pixel
            // every 18ms, wrapping at travel. For example, progressWidth 200 gives pulseWidth 40
            // and travel 56. The loop starts one pulse left of the bar so pulses slide in from its
            // left edge.
            int pulseWidth = Math.max(28, progressWidth / 5);
            int gap = 16;
            int travel = Math.max(1, pulseWidth + gap);
            int animation = (int) ((System.currentTimeMillis() / 18L) % travel);
            for (int start = progressX - pulseWidth; start < progressX + progressWidth + pulseWidth; start += travel) {
                int barStart = start + animation;
                int barEnd = barStart + pulseWidth;
                // Segments fully outside the bar are skipped, and partly visible ones are clamped
                // to its edges.
                if (barEnd <= progressX || barStart >= progressX + progressWidth) {
                    continue;
                }
                context.fill(
                        Math.max(progressX, barStart),
                        progressY,
                        Math.min(progressX + progressWidth, barEnd),
                        progressY + progressBarHeight,
                        0xFF69F0AE
                );
            }
        }
    }

    private void drawSongsPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        context.text(this.font, PartyBoxUiText.tr("text.partybox.songs_library"), songsX + PANEL_PAD, songsY + 14, 0xFFFFFFFF, true);
        renderSongList(context, filteredSongs, selectedSong, songListX(), songListY(), songListWidth(), songListHeight(), songScroll, mouseX, mouseY);

        // The empty message waits until loading ends, and searchField is set by then because init
        // runs before any render.
        if (!loadingSongs && filteredSongs.isEmpty()) {
            Component empty = this.searchField.getValue().trim().isBlank()
                    ? PartyBoxUiText.tr("text.partybox.no_songs_available")
                    : Component.literal("No songs match your search.");
            context.centeredText(this.font, empty, songsX + songsWidth / 2, songListY() + 24, 0xFFA7B6C7);
        }

        String countText;
        if (loadingSongs) {
            countText = PartyBoxUiText.str("text.partybox.loading");
        } else if (this.searchField.getValue().trim().isBlank()) {
            countText = PartyBoxUiText.str("text.partybox.song_count", allSongs.size());
        } else {
            // While a search is active the count shows both the filtered and the total size.
            countText = filteredSongs.size() + " shown / " + allSongs.size() + " total";
        }
        context.text(this.font, Component.literal(countText), songsX + PANEL_PAD, songsY + songsHeight - 22, 0xFF87A0B8, false);
    }

    private void drawDraftPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        context.text(this.font, PartyBoxUiText.tr("text.partybox.builder_songs"), draftX + PANEL_PAD, draftY + 14, 0xFFFFFFFF, true);
        context.text(this.font, PartyBoxUiText.tr("text.partybox.playlist_builder_count", draftSongs.size()), draftX + PANEL_PAD, draftY + 68, 0xFF8EA9C0, false);

        int listX = draftListX();
        int listY = draftListY();
        int listWidth = draftListWidth();
        int listHeight = draftListHeight();
        context.fill(listX, listY, listX + listWidth, listY + listHeight, 0x440C1219);

        // visibleRows is at least 1. draftScroll is clamped so removals never leave blank rows
        // below a scrolled list. For example, with 10 songs and 5 visible rows, a scroll of 7
        // becomes 5.
        int visibleRows = Math.max(1, listHeight / ROW_HEIGHT);
        draftScroll = Math.max(0, Math.min(Math.max(0, draftSongs.size() - visibleRows), draftScroll));
        int end = Math.min(draftSongs.size(), draftScroll + visibleRows);

        for (int index = draftScroll; index < end; index++) {
            int rowTop = listY + (index - draftScroll) * ROW_HEIGHT;
            boolean selected = index == selectedDraftIndex;
            // Hover bounds are inclusive at both ends, matching the inside helper used for clicks.
            boolean hovered = mouseX >= listX && mouseX <= listX + listWidth && mouseY >= rowTop && mouseY <= rowTop + ROW_HEIGHT;
            int rowColor = selected ? 0xD921506B : (hovered ? 0x99223040 : 0x4D202A36);
            context.fill(listX + 2, rowTop + 1, listX + listWidth - 2, rowTop + ROW_HEIGHT - 1, rowColor);
            int iconX = rowIconX(listX, listWidth);
            int iconY = rowTop + 4;
            boolean iconHovered = mouseX >= iconX && mouseX <= iconX + ROW_ICON_SIZE && mouseY >= iconY && mouseY <= iconY + ROW_ICON_SIZE;
            // The 34px cut keeps the name clear of the icon, which occupies the rightmost 22px of
            // the row.
            context.text(this.font, trimToWidth(PartyBoxClient.STREAM_CLIENT.displaySongName(draftSongs.get(index)), listWidth - 34), listX + 8, rowTop + 7, 0xFFF4F7FB, false);
            drawRowIconButton(context, iconX, iconY, "-", iconHovered, 0xFFFFD166);
        }
        drawScrollbar(context, listX + listWidth - 5, listY, listHeight, draftSongs.size(), visibleRows, draftScroll);

        if (!statusMessage.isBlank()) {
            context.text(this.font, trimToWidth(statusMessage, draftWidth - PANEL_PAD * 2), draftX + PANEL_PAD, draftStatusY(), statusColor, false);
        }
    }

    /**
     * The clamped value is written back to the songScroll field rather than to a local, so later
     * click hit tests use the same offset as the drawn rows.
     */
    private void renderSongList(GuiGraphicsExtractor context, List<AudioStreamClient.SongSummary> items, AudioStreamClient.SongSummary selected, int x, int y, int width, int height, int scroll, int mouseX, int mouseY) {
        context.fill(x, y, x + width, y + height, 0x440C1219);
        int visibleRows = Math.max(1, height / ROW_HEIGHT);
        songScroll = Math.max(0, Math.min(Math.max(0, items.size() - visibleRows), scroll));
        int end = Math.min(items.size(), songScroll + visibleRows);

        for (int index = songScroll; index < end; index++) {
            int rowTop = y + (index - songScroll) * ROW_HEIGHT;
            // Rows are matched by filename rather than object identity, so the selection still
            // highlights after a refetch returns new instances.
            boolean isSelected = selected != null && selected.filename().equals(items.get(index).filename());
            boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowTop && mouseY <= rowTop + ROW_HEIGHT;
            int rowColor = isSelected ? 0xD91C7049 : (hovered ? 0x99223040 : 0x4D202A36);
            context.fill(x + 2, rowTop + 1, x + width - 2, rowTop + ROW_HEIGHT - 1, rowColor);
            int iconX = rowIconX(x, width);
            int iconY = rowTop + 4;
            boolean iconHovered = mouseX >= iconX && mouseX <= iconX + ROW_ICON_SIZE && mouseY >= iconY && mouseY <= iconY + ROW_ICON_SIZE;
            context.text(this.font, trimToWidth(items.get(index).title(), width - 34), x + 8, rowTop + 7, 0xFFF4F7FB, false);
            drawRowIconButton(context, iconX, iconY, "+", iconHovered, 0xFF69F0AE);
        }

        drawScrollbar(context, x + width - 5, y, height, items.size(), visibleRows, songScroll);
    }

    /**
     * The glyph is centred horizontally using its measured font width.
     */
    private void drawRowIconButton(GuiGraphicsExtractor context, int x, int y, String icon, boolean hovered, int color) {
        int bg = hovered ? 0xCC3A4655 : 0x9924303D;
        context.fill(x, y, x + ROW_ICON_SIZE, y + ROW_ICON_SIZE, bg);
        GuiDraw.outline(context, x, y, ROW_ICON_SIZE, ROW_ICON_SIZE, color);
        int textWidth = this.font.width(icon);
        context.text(this.font, Component.literal(icon), x + (ROW_ICON_SIZE - textWidth) / 2, y + 3, color, false);
    }

    /**
     * Text that fits is centred. Longer text holds for 700ms, scrolls to its end over cycleMs,
     * holds again, then jumps back. For example, textWidth 500 in width 300 gives travel 200,
     * cycleMs max(2600, 4000) = 4000 and a 5400ms period. At 2700ms progress is 0.5 and the offset
     * is 100.
     */
    private void renderScrollingText(GuiGraphicsExtractor context, Component text, int x, int y, int width) {
        int textWidth = this.font.width(text);
        if (textWidth <= width) {
            int centeredX = x + Math.max(0, (width - textWidth) / 2);
            context.text(this.font, text, centeredX, y, 0xFFFFFFFF);
            return;
        }

        int travel = textWidth - width;
        int pauseMs = 700;
        int cycleMs = Math.max(2600, travel * 20);
        long cycle = System.currentTimeMillis() % (cycleMs + pauseMs * 2L);
        int offset;
        if (cycle < pauseMs) {
            offset = 0;
        } else if (cycle > pauseMs + cycleMs) {
            offset = travel;
        } else {
            float progress = (float) (cycle - pauseMs) / cycleMs;
            offset = Math.round(travel * progress);
        }

        // The scissor hides the parts of the shifted text that fall outside the box. Disabling it
        // afterwards keeps the clip from affecting later drawing.
        context.enableScissor(x, y - 1, x + width, y + this.font.lineHeight + 2);
        context.text(this.font, text, x - offset, y, 0xFFFFFFFF);
        context.disableScissor();
    }

    private int rowIconX(int listX, int listWidth) {
        return listX + listWidth - ROW_ICON_SIZE - ROW_ICON_RIGHT_PAD;
    }

    private void drawPanel(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        context.fill(x, y, x + width, y + height, 0xE6151B24);
        GuiDraw.outline(context, x, y, width, height, 0xFF2C3A4A);
    }

    /**
     * The thumb height is proportional to the visible fraction, with a minimum of 20px. For
     * example, height 220, 10 visible rows and 40 items give a 55px thumb. At scroll 15 of a
     * maximum of 30, the thumb sits 82px down.
     */
    private void drawScrollbar(GuiGraphicsExtractor context, int x, int y, int height, int itemCount, int visibleRows, int scroll) {
        if (itemCount <= visibleRows) {
            return;
        }

        context.fill(x, y, x + 3, y + height, 0x5532445A);
        int thumbHeight = Math.max(20, (int) (height * ((float) visibleRows / itemCount)));
        int maxThumbY = height - thumbHeight;
        int maxScroll = Math.max(1, itemCount - visibleRows);
        int thumbY = y + (int) (maxThumbY * ((float) scroll / maxScroll));
        context.fill(x, thumbY, x + 3, thumbY + thumbHeight, 0xFF69F0AE);
    }

    /**
     * Drops one trailing character at a time until the text plus "..." fits. If nothing fits, only
     * "..." is returned.
     */
    private Component trimToWidth(String value, int width) {
        if (this.font.width(value) <= width) {
            return Component.literal(value);
        }

        String ellipsis = "...";
        String trimmed = value;
        while (!trimmed.isEmpty() && this.font.width(trimmed + ellipsis) > width) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return Component.literal(trimmed + ellipsis);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        if (handleSongAddIconClick(mouseX, mouseY)) {
            return true;
        }

        if (handleDraftRemoveIconClick(mouseX, mouseY)) {
            return true;
        }

        if (handleSongClick(mouseX, mouseY)) {
            return true;
        }

        if (handleDraftClick(mouseX, mouseY)) {
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    private boolean handleSongAddIconClick(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, songListX(), songListY(), songListWidth(), songListHeight())) {
            return false;
        }

        // rowIndexAt already returns -1 past the end, so this range check only guards against
        // out-of-range values.
        int index = rowIndexAt(mouseY, songListY(), songListHeight(), filteredSongs.size(), songScroll);
        if (index < 0 || index >= filteredSongs.size()) {
            return false;
        }

        int rowTop = songListY() + (index - songScroll) * ROW_HEIGHT;
        int iconX = rowIconX(songListX(), songListWidth());
        int iconY = rowTop + 4;
        if (!inside(mouseX, mouseY, iconX, iconY, ROW_ICON_SIZE, ROW_ICON_SIZE)) {
            return false;
        }

        // The row is selected first because addSelectedSong always acts on the current selection.
        this.selectedSong = filteredSongs.get(index);
        addSelectedSong();
        return true;
    }

    private boolean handleDraftRemoveIconClick(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, draftListX(), draftListY(), draftListWidth(), draftListHeight())) {
            return false;
        }

        int index = rowIndexAt(mouseY, draftListY(), draftListHeight(), draftSongs.size(), draftScroll);
        if (index < 0 || index >= draftSongs.size()) {
            return false;
        }

        int rowTop = draftListY() + (index - draftScroll) * ROW_HEIGHT;
        int iconX = rowIconX(draftListX(), draftListWidth());
        int iconY = rowTop + 4;
        if (!inside(mouseX, mouseY, iconX, iconY, ROW_ICON_SIZE, ROW_ICON_SIZE)) {
            return false;
        }

        // The clicked row becomes the selection so removeSelectedSong removes that row and not the
        // previous selection.
        this.selectedDraftIndex = index;
        removeSelectedSong();
        return true;
    }

    private boolean handleSongClick(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, songListX(), songListY(), songListWidth(), songListHeight())) {
            return false;
        }

        int index = rowIndexAt(mouseY, songListY(), songListHeight(), filteredSongs.size(), songScroll);
        if (index >= 0 && index < filteredSongs.size()) {
            this.selectedSong = filteredSongs.get(index);
            return true;
        }
        return false;
    }

    private boolean handleDraftClick(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, draftListX(), draftListY(), draftListWidth(), draftListHeight())) {
            return false;
        }

        int index = rowIndexAt(mouseY, draftListY(), draftListHeight(), draftSongs.size(), draftScroll);
        if (index >= 0 && index < draftSongs.size()) {
            this.selectedDraftIndex = index;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (inside(mouseX, mouseY, songListX(), songListY(), songListWidth(), songListHeight())) {
            // Both lists use the same visible-row formula as their draw methods, so wheel limits
            // agree with the clamping done there.
            songScroll = scrollIndex(songScroll, verticalAmount, filteredSongs.size(), Math.max(1, songListHeight() / ROW_HEIGHT));
            return true;
        }

        if (inside(mouseX, mouseY, draftListX(), draftListY(), draftListWidth(), draftListHeight())) {
            draftScroll = scrollIndex(draftScroll, verticalAmount, draftSongs.size(), Math.max(1, draftListHeight() / ROW_HEIGHT));
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Moves exactly one row per wheel event, whatever its magnitude. A positive amount (wheel up)
     * lowers the index. For example, current 0 with a wheel-up event stays 0 after clamping.
     */
    private int scrollIndex(int current, double verticalAmount, int itemCount, int visibleRows) {
        int next = current - (int) Math.signum(verticalAmount);
        int maxScroll = Math.max(0, itemCount - visibleRows);
        return Math.max(0, Math.min(maxScroll, next));
    }

    /**
     * Converts a y position to an item index. For example, top 214, mouseY 260 and scroll 3 give
     * row (46 / 22) = 2 and index 5. It returns -1 below the visible rows or past the last item.
     */
    private int rowIndexAt(double mouseY, int top, int height, int itemCount, int scroll) {
        int visibleRows = Math.max(1, height / ROW_HEIGHT);
        int row = (int) ((mouseY - top) / ROW_HEIGHT);
        if (row < 0 || row >= visibleRows) {
            return -1;
        }

        int index = scroll + row;
        return index >= itemCount ? -1 : index;
    }

    /**
     * Inclusive on all four edges, so the pixel just past the right or bottom edge still counts as
     * inside.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private int songListX() {
        return songsX + LIST_INSET;
    }

    /**
     * 68 places the list below the panel title at +14 and the search box spanning +36 to +56.
     */
    private int songListY() {
        return songsY + 68;
    }

    private int songListWidth() {
        return songsWidth - LIST_INSET * 2;
    }

    private int songListHeight() {
        // The list height has a floor of 120, whatever the panel height.
        return Math.max(120, songsHeight - 104);
    }

    private int draftListX() {
        return draftX + LIST_INSET;
    }

    private int draftListY() {
        // 94 places the list below the name field and the count text at +68.
        return draftY + 94;
    }

    private int draftListWidth() {
        return draftWidth - LIST_INSET * 2;
    }

    private int draftListHeight() {
        // For example, with draftY 120 and draftHeight 346, the buttons start at 398 and the list
        // at 214, giving a height of 398 - 214 - 44 = 140. The list then ends at 354, above the
        // status line at 366.
        return Math.max(120, draftButtonsY() - draftListY() - 44);
    }

    private int draftButtonsY() {
        // Equal to the panel bottom minus 68 with the current actionAreaHeight. Both button rows
        // and the status line are placed from this value.
        return draftY + draftHeight - actionAreaHeight + 50;
    }

    private int draftStatusY() {
        return draftButtonsY() - 32;
    }

    /**
     * A new library screen is built from the stored screen's parent rather than the stored
     * instance being reopened. Successful save and update also leave through here.
     */
    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxLibraryScreen(libraryScreen.getParentScreen()));
        }
    }
}
