/*
 * Builds a client screen for browsing the song and playlist libraries served by the shared stream
 * client and for sending playback commands to it. init picks a layout and computes every panel
 * rectangle into fields in a fixed order: header, content, footer, then widgets. It creates the
 * buttons, slider and search box from those rectangles, then starts two asynchronous fetches whose
 * results are applied on the game thread. Rendering reads the same rectangle fields and fetched
 * lists, painting panels under the widgets and text over them. Mouse handlers reuse the list
 * geometry and ROW_HEIGHT to map clicks and scrolls to rows, and a second left click within 300 ms
 * plays the row.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;
import com.melvilin.partybox.VersionCheckService;
import com.melvilin.partybox.audio.AudioStreamClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

public class PartyBoxLibraryScreen extends Screen {
    /**
     * Brand image drawn inside the logo button. The two sizes below are its pixel dimensions, used
     * both for the button's aspect ratio and as the full source region when blitting.
     */
    private static final Identifier PARTYBOX_BRAND_TEXTURE = Identifier.fromNamespaceAndPath("partybox", "textures/gui/partybox-brand.png");
    private static final int PARTYBOX_BRAND_TEXTURE_WIDTH = 1638;
    private static final int PARTYBOX_BRAND_TEXTURE_HEIGHT = 468;
    /**
     * Spacing constants in GUI pixels shared by layout, drawing and hit testing, so changing one
     * moves both a drawn element and its clickable area.
     */
    private static final int SCREEN_INSET = 14;
    private static final int PANEL_GAP = 10;
    private static final int PANEL_PAD = 14;
    private static final int LIST_INSET = 12;
    /**
     * Height of one list row. renderSongList, renderPlaylistList, rowIndexAt and mouseScrolled all
     * divide list height by it, so drawn rows and clicked rows line up only while they share this
     * value.
     */
    private static final int ROW_HEIGHT = 22;
    /**
     * Square edit icon at the right end of each playlist row, inset by the gap from the list's
     * right edge; the same sizes drive drawing and the click test in handlePlaylistClick.
     */
    private static final int PLAYLIST_EDIT_BUTTON_SIZE = 16;
    private static final int PLAYLIST_EDIT_BUTTON_GAP = 8;
    private static final int HEADER_TOP = 14;

    /**
     * Screen shown again by onClose and handed to a fresh copy of this screen by
     * disconnectSession.
     */
    private final Screen parent;
    /**
     * searchField stays null until layoutWidgets runs, and applySongFilter and drawSongsPanel both
     * treat null as an empty query.
     */
    private EditBox searchField;
    private EditBox playlistField;
    /**
     * Created by layoutFooter from the client's master volume on every init.
     */
    private VolumeSlider volumeSlider;

    /**
     * Filenames of a playlist being assembled, kept in insertion order; the same filename can
     * appear more than once.
     */
    private final List<String> draftSongs = new ArrayList<>();

    /**
     * Fetched library data. Each list is replaced whole on the game thread, and filteredSongs is
     * always an immutable copy rebuilt from allSongs by applySongFilter.
     */
    private List<AudioStreamClient.SongSummary> allSongs = List.of();
    private List<AudioStreamClient.SongSummary> filteredSongs = List.of();
    private List<AudioStreamClient.PlaylistSummary> playlists = List.of();

    /**
     * Rows are highlighted by comparing filename for songs and id for playlists, so a refreshed
     * list with new record objects still shows the selection.
     */
    private AudioStreamClient.SongSummary selectedSong;
    private AudioStreamClient.PlaylistSummary selectedPlaylist;

    /**
     * Index of the first visible row in each list. songScroll is clamped only where it is used,
     * while renderPlaylistList writes its clamped value back into playlistScroll every frame.
     */
    private int songScroll = 0;
    private int playlistScroll = 0;
    private int draftScroll = 0;

    /**
     * Start true so both panels show their loading state until the first fetch completes or fails.
     */
    private boolean loadingSongs = true;
    private boolean loadingPlaylists = true;
    /**
     * Status lines for the song panel, playlist panel and draft builder; an empty string means
     * nothing to show, and refreshLibrary clears all three.
     */
    private String libraryMessage = "";
    private String playlistMessage = "";
    private String builderMessage = "";
    /**
     * Double-click tracking: the key of the last left-clicked row and when that click happened,
     * compared against the 300 ms windows below.
     */
    private String lastClickedSongFilename = "";
    private long lastSongClickAt = 0L;
    private String lastClickedPlaylistId = "";
    private long lastPlaylistClickAt = 0L;
    private static final long SONG_DOUBLE_CLICK_MS = 300L;
    private static final long PLAYLIST_DOUBLE_CLICK_MS = 300L;

    private boolean stackedLayout;
    private boolean splitLayout;
    /**
     * Layout results; init recomputes all of them each time the screen is initialised.
     */
    private int headerHeight;
    private int footerHeight;

    /**
     * Header rectangles: the brand box holding title, volume, controls and logo, plus stats and
     * hotkeys areas that layoutHeader sizes to zero height.
     */
    private int brandBoxX;
    private int brandBoxY;
    private int brandBoxWidth;
    private int brandBoxHeight;
    private int statsX;
    private int statsY;
    private int statsWidth;
    private int statsHeight;
    private int hotkeysX;
    private int hotkeysY;
    private int hotkeysWidth;
    private int hotkeysHeight;

    /**
     * Content rectangles derived from the header in layoutContent, and footer values set in
     * layoutFooter; the builder box mirrors the playlists box.
     */
    private int songsX;
    private int songsY;
    private int songsWidth;
    private int songsHeight;
    private int playlistsX;
    private int playlistsY;
    private int playlistsWidth;
    private int playlistsHeight;
    private int builderX;
    private int builderY;
    private int builderWidth;
    private int builderHeight;
    private int footerX;
    private int footerY;
    private int footerWidth;
    private int footerPanelHeight;
    /**
     * Slider position set in layoutHeader and read by layoutFooter when it creates the slider.
     */
    private int volumeX;
    private int volumeY;
    private int volumeWidth;
    private int nowPlayingBoxX;
    private int nowPlayingBoxY;
    private int nowPlayingBoxWidth;
    private int nowPlayingBoxHeight;
    /**
     * Logo bounds shared by the clickable button and the texture painted over it in drawHeader.
     */
    private int logoButtonX;
    private int logoButtonY;
    private int logoButtonWidth;
    private int logoButtonHeight;

    public PartyBoxLibraryScreen(Screen parent) {
        super(PartyBoxUiText.tr("text.partybox.library_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Screen.init runs whenever the screen opens or the window is resized, so the old widgets
        // are removed before new ones are built.
        clearWidgets();

        // chooseLayoutMode returns WIDE, so both flags end up false.
        LayoutMode layoutMode = chooseLayoutMode();
        stackedLayout = layoutMode == LayoutMode.STACKED;
        splitLayout = layoutMode == LayoutMode.SPLIT;

        // Control specs are built first because layoutFooter sums their widths to centre the
        // button row.
        List<ButtonSpec> controlSpecs = buildControlSpecs();
        footerHeight = 0;
        footerY = this.height - 6;

        // Order matters: content places itself under the now-playing box from the header, the
        // footer puts the slider and buttons inside the brand box, and layoutWidgets reads the
        // songs and playlists rectangles from layoutContent.
        layoutHeader();
        layoutContent();
        layoutFooter(controlSpecs);
        layoutWidgets();

        // Every init starts new fetches, so a resize also reloads the library.
        refreshLibrary();
    }

    private LayoutMode chooseLayoutMode() {
        return LayoutMode.WIDE;
    }

    private void layoutHeader() {
        // The brand box is a fixed 360 x 170 at the top left, and the rest of the header is placed
        // relative to it.
        brandBoxX = SCREEN_INSET;
        brandBoxY = HEADER_TOP;
        brandBoxWidth = 360;
        brandBoxHeight = 170;

        // The stats area fills the rest of the top row but has zero height, and the hotkeys fields
        // are zero too, so nothing is drawn for either.
        statsX = brandBoxX + brandBoxWidth + PANEL_GAP;
        statsY = HEADER_TOP;
        statsWidth = this.width - SCREEN_INSET - statsX;
        statsHeight = 0;
        hotkeysX = 0;
        hotkeysY = 0;
        hotkeysWidth = 0;
        hotkeysHeight = 0;
        // The slider spans the brand box minus padding: 360 - 2 * 14 = 332 wide, at y = 14 + 76 =
        // 90.
        volumeWidth = brandBoxWidth - PANEL_PAD * 2;
        volumeX = brandBoxX + PANEL_PAD;
        volumeY = brandBoxY + 76;
        // The logo keeps the texture's ratio 1638 / 468 = 3.5. With 332 px available and a 196 px
        // cap the width is 196, the height round(196 / 3.5) = 56, and the button sits
        // right-aligned at x = 14 + 360 - 14 - 196 = 164.
        float logoAspect = (float)PARTYBOX_BRAND_TEXTURE_WIDTH / PARTYBOX_BRAND_TEXTURE_HEIGHT;
        int maxLogoWidth = 196;
        // Math.max keeps at least 80 px available even if padding would leave less.
        int availableLogoWidth = Math.max(80, brandBoxWidth - PANEL_PAD * 2);
        logoButtonWidth = Math.min(maxLogoWidth, availableLogoWidth);
        logoButtonHeight = Math.round(logoButtonWidth / logoAspect);
        logoButtonX = brandBoxX + brandBoxWidth - PANEL_PAD - logoButtonWidth;
        logoButtonY = brandBoxY + 10;
        // The now-playing strip sits below the brand box at y = 14 + 170 + 10 = 194 and is 42 px
        // tall.
        nowPlayingBoxWidth = brandBoxWidth;
        nowPlayingBoxHeight = 42;
        nowPlayingBoxX = brandBoxX;
        nowPlayingBoxY = brandBoxY + brandBoxHeight + PANEL_GAP;

        // With the hotkeys at zero this is 194 + 42 + 8 = 244.
        headerHeight = Math.max(nowPlayingBoxY + nowPlayingBoxHeight, hotkeysY + hotkeysHeight) + 8;
    }

    private void layoutContent() {
        // Content runs down to SCREEN_INSET above the bottom edge.
        int contentBottom = this.height - SCREEN_INSET;

        playlistsX = SCREEN_INSET;
        // Playlists fill the left column below the now-playing strip, at 194 + 42 + 10 = 246. The
        // 220 px minimum can push the panel past the bottom on short windows; at height 480 the
        // room is 480 - 14 - 246 = 220 exactly.
        playlistsY = nowPlayingBoxY + nowPlayingBoxHeight + PANEL_GAP;
        playlistsWidth = brandBoxWidth;
        playlistsHeight = Math.max(220, contentBottom - playlistsY);

        // Songs fill the right column from the top: x = 14 + 360 + 10 = 384, so an 854 px wide
        // window gives 854 - 14 - 384 = 456 width. Height is at least 280, and at height 480 it is
        // 480 - 14 - 14 = 452.
        songsX = playlistsX + playlistsWidth + PANEL_GAP;
        songsY = HEADER_TOP;
        songsWidth = this.width - SCREEN_INSET - songsX;
        songsHeight = Math.max(280, contentBottom - songsY);

        // The builder box copies the playlists box, so both occupy the same area.
        builderX = playlistsX;
        builderY = playlistsY;
        builderWidth = playlistsWidth;
        builderHeight = playlistsHeight;
    }

    private void layoutFooter(List<ButtonSpec> controlSpecs) {
        // The footer band has zero height, so drawChrome skips its panel; this method mainly
        // creates the brand-box controls.
        footerX = SCREEN_INSET;
        footerWidth = this.width - SCREEN_INSET * 2;
        footerHeight = 0;
        footerY = this.height - 6;
        footerPanelHeight = 0;

        // The slider starts at the client's current master volume and writes changes straight back
        // through VolumeSlider.applyValue.
        volumeSlider = new VolumeSlider(volumeX, volumeY, volumeWidth, 20, PartyBoxClient.STREAM_CLIENT.getMasterVolume());
        addRenderableWidget(volumeSlider);

        // The logo button has an empty label, and its image is painted over it in drawHeader,
        // which runs after the widgets render. A click opens the external site through
        // PartyBoxLinks.
        Button logoButton = Button.builder(Component.empty(), button -> PartyBoxLinks.open("https://partybox-maker.example/"))
            .bounds(logoButtonX, logoButtonY, logoButtonWidth, logoButtonHeight)
            .build();
        logoButton.setTooltip(Tooltip.create(Component.literal("partybox-maker.example")));
        addRenderableWidget(logoButton);

        // Centres the playback row under the slider. Seven 28 px buttons with six 6 px gaps need
        // 196 + 36 = 232 px, so x = 14 + 14 + (332 - 232) / 2 = 78; Math.max keeps a too-wide row
        // from starting left of the padding.
        int buttonGap = 6;
        int controlsWidth = controlSpecs.stream().mapToInt(ButtonSpec::width).sum() + buttonGap * Math.max(0, controlSpecs.size() - 1);
        int currentX = brandBoxX + PANEL_PAD + Math.max(0, (volumeWidth - controlsWidth) / 2);
        // The row sits at brand box y + 102, below the slider at +76 and its 20 px height.
        int currentY = brandBoxY + 102;

        // Each button advances x by its own width plus the gap, so specs of different widths still
        // pack edge to edge.
        for (ButtonSpec spec : controlSpecs) {
            addRenderableWidget(actionButton(currentX, currentY, spec));
            currentX += spec.width() + buttonGap;
        }

        // The two utility buttons split the padded width evenly: (360 - 28 - 6) / 2 = 163 px each,
        // at brand box y + 132.
        int utilityButtonY = brandBoxY + 132;
        int utilityGap = 6;
        int utilityWidth = (brandBoxWidth - PANEL_PAD * 2 - utilityGap) / 2;
        addRenderableWidget(Button.builder(
            PartyBoxUiText.tr("text.partybox.advanced"),
            button -> {
                if (this.minecraft != null) {
                    // The advanced settings screen receives this screen as its parent.
                    this.minecraft.gui.setScreen(new PartyBoxAdvancedSettingsScreen(this));
                }
            }
        ).bounds(brandBoxX + PANEL_PAD, utilityButtonY, utilityWidth, 20).build());
        addRenderableWidget(Button.builder(
            PartyBoxUiText.tr("text.partybox.jams"),
            button -> openJamScreen()
        ).bounds(brandBoxX + PANEL_PAD + utilityWidth + utilityGap, utilityButtonY, utilityWidth, 20).build());
    }

    private void layoutWidgets() {
        // The search box spans the songs panel under its title at y + 36; a 456 px panel gives a
        // 428 px field.
        searchField = new EditBox(this.font, songsX + PANEL_PAD, songsY + 36, songsWidth - PANEL_PAD * 2, 20, PartyBoxUiText.tr("text.partybox.search"));
        searchField.setHint(PartyBoxUiText.tr("text.partybox.search_placeholder"));
        // Every edit refilters and jumps back to the first row, since the old offset may point
        // past a shorter result list.
        searchField.setResponder(value -> {
            applySongFilter();
            songScroll = 0;
        });
        addRenderableWidget(searchField);

        // The upload button is at least 120 px wide, or text width plus 18 if that is larger, and
        // is anchored to the panel's bottom-right corner 30 px above the bottom.
        int uploadSongsWidth = buttonWidthFor(PartyBoxUiText.tr("text.partybox.upload_songs"), 120);
        // Opens the dashboard login address built from the admin token held by the stream client.
        addRenderableWidget(Button.builder(
                PartyBoxUiText.tr("text.partybox.upload_songs").copy().withStyle(ChatFormatting.YELLOW),
                button -> PartyBoxLinks.open(PartyBoxLinks.dashboardLoginUrl(PartyBoxClient.STREAM_CLIENT.getAdminToken()))
            ).bounds(songsX + songsWidth - PANEL_PAD - uploadSongsWidth, songsY + songsHeight - 30, uploadSongsWidth, 20).build());
        // The token and channel screens open from the free space left of Upload Songs.
        int tokenButtonWidth = buttonWidthFor(PartyBoxUiText.tr("text.partybox.extra_settings"), 80);
        // Each button further left is placed from the previous one's x minus a 6 px gap, so
        // widening one label shifts every button to its left.
        int tokenButtonX = songsX + songsWidth - PANEL_PAD - uploadSongsWidth - 6 - tokenButtonWidth;
        addRenderableWidget(Button.builder(
            PartyBoxUiText.tr("text.partybox.extra_settings"),
            button -> {
                if (this.minecraft != null) {
                    this.minecraft.gui.setScreen(new PartyBoxExtraSettingsScreen(this));
                }
            }
        ).bounds(tokenButtonX, songsY + songsHeight - 30, tokenButtonWidth, 20).build());
        int channelButtonWidth = buttonWidthFor(PartyBoxUiText.tr("text.partybox.stats_title"), 80);
        addRenderableWidget(Button.builder(
            PartyBoxUiText.tr("text.partybox.stats_title"),
            button -> {
                if (this.minecraft != null) {
                    this.minecraft.gui.setScreen(new PartyBoxScreen(this));
                }
            }
        ).bounds(tokenButtonX - 6 - channelButtonWidth, songsY + songsHeight - 30, channelButtonWidth, 20).build());
        // Three 24 px transport buttons at offsets 84, 56 and 28 from the right padding, leaving 4
        // px between them, level with the songs title.
        addRenderableWidget(Button.builder(
            Component.literal("▶").withStyle(ChatFormatting.GREEN),
            button -> playSelectedSong()
        ).bounds(songsX + songsWidth - PANEL_PAD - 84, songsY + 12, 24, 20).build());
        addRenderableWidget(Button.builder(
            Component.literal("⏯").withStyle(ChatFormatting.YELLOW),
            button -> togglePause()
        ).bounds(songsX + songsWidth - PANEL_PAD - 56, songsY + 12, 24, 20).build());
        addRenderableWidget(Button.builder(
            Component.literal("■").withStyle(ChatFormatting.RED),
            button -> stopChannel()
        ).bounds(songsX + songsWidth - PANEL_PAD - 28, songsY + 12, 24, 20).build());

        // Plays the highlighted playlist, the same action a double click in the list runs.
        Button playPlaylistButton = Button.builder(
            Component.literal("▶").withStyle(ChatFormatting.GREEN),
            button -> playSelectedPlaylist()
        ).bounds(playlistsX + playlistsWidth - PANEL_PAD - 20, playlistsY + 12, 20, 20).build();
        playPlaylistButton.setTooltip(Tooltip.create(PartyBoxUiText.tr("text.partybox.play_playlist")));
        addRenderableWidget(playPlaylistButton);

        // The Edit and New buttons need 2 * 146 + 8 = 300 px and are centred in the 360 px panel
        // at playlistsX + 30; Math.max keeps them at least PANEL_PAD in on narrow panels. Their
        // row matches playlistButtonsY.
        int buttonGap = 8;
        int builderButtonWidth = 146;
        int buttonsWidth = builderButtonWidth * 2 + buttonGap;
        int buttonRowX = playlistsX + Math.max(PANEL_PAD, (playlistsWidth - buttonsWidth) / 2);
        int buttonRowY = playlistsY + playlistsHeight - 30;
        // Edit opens the builder for selectedPlaylist, which may be null.
        addRenderableWidget(Button.builder(
            PartyBoxUiText.tr("text.partybox.edit_playlist"),
            button -> openPlaylistBuilder()
        ).bounds(buttonRowX, buttonRowY, builderButtonWidth, 20).build());
        // New opens the builder with no playlist.
        addRenderableWidget(Button.builder(
            PartyBoxUiText.tr("text.partybox.new_playlist"),
            button -> openNewPlaylistBuilder()
        ).bounds(buttonRowX + builderButtonWidth + buttonGap, buttonRowY, builderButtonWidth, 20).build());
    }

    /**
     * Wraps a spec into a 20 px high button that runs its action and shows its tooltip on hover.
     */
    private Button actionButton(int x, int y, ButtonSpec spec) {
        Button button = Button.builder(spec.label(), b -> spec.action().run())
            .bounds(x, y, spec.width(), 20)
            .build();
        button.setTooltip(Tooltip.create(spec.tooltip()));
        return button;
    }

    /**
     * Resets both loading flags and all status lines, then starts the two fetches independently,
     * so they may complete in either order.
     */
    private void refreshLibrary() {
        loadingSongs = true;
        loadingPlaylists = true;
        libraryMessage = "";
        playlistMessage = "";
        builderMessage = "";

        // Fetch results can complete on another thread, so each one is handed to the game thread
        // with execute before any screen state changes.
        PartyBoxClient.STREAM_CLIENT.fetchAvailableSongs()
            .thenAccept(songs -> Minecraft.getInstance().execute(() -> {
                this.allSongs = songs;
                applySongFilter();
                // Picks the first visible song only when nothing is selected; an existing
                // selection is kept even if it is missing from the refreshed list.
                if (selectedSong == null && !filteredSongs.isEmpty()) {
                    selectedSong = filteredSongs.getFirst();
                }
                loadingSongs = false;
            }))
            .exceptionally(error -> {
                Minecraft.getInstance().execute(() -> {
                    loadingSongs = false;
                    libraryMessage = PartyBoxUiText.str("text.partybox.library_load_failed");
                });
                return null;
            });

        PartyBoxClient.STREAM_CLIENT.fetchAvailablePlaylists()
            .thenAccept(items -> Minecraft.getInstance().execute(() -> {
                this.playlists = items;
                // Keeps the same playlist selected by id if it still exists; if it is gone the
                // first playlist is chosen, or null when the list is empty.
                if (selectedPlaylist != null) {
                    selectedPlaylist = playlists.stream()
                        .filter(item -> item.id().equals(selectedPlaylist.id()))
                        .findFirst()
                        .orElse(playlists.isEmpty() ? null : playlists.getFirst());
                } else if (!playlists.isEmpty()) {
                    selectedPlaylist = playlists.getFirst();
                }
                loadingPlaylists = false;
            }))
            .exceptionally(error -> {
                Minecraft.getInstance().execute(() -> {
                    // On failure the list and selection are cleared. The error line is set only
                    // with an admin token; without one, drawPlaylistsPanel shows its token-missing
                    // text instead.
                    playlists = List.of();
                    selectedPlaylist = null;
                    loadingPlaylists = false;
                    if (PartyBoxClient.STREAM_CLIENT.hasAdminToken()) {
                        playlistMessage = PartyBoxUiText.str("text.partybox.playlist_load_failed");
                    }
                });
                return null;
            });
    }

    private void applySongFilter() {
        // Filters by a case-insensitive substring match on filename or title, using Locale.ROOT so
        // results do not depend on the system language. A null searchField counts as an empty
        // query. Example: the query mix matches a song titled Summer MIX.
        String query = searchField == null ? "" : searchField.getValue().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            // An empty query shows every song, still as an immutable copy.
            filteredSongs = List.copyOf(allSongs);
            return;
        }

        List<AudioStreamClient.SongSummary> matches = new ArrayList<>();
        for (AudioStreamClient.SongSummary song : allSongs) {
            if (song.filename().toLowerCase(Locale.ROOT).contains(query) || song.title().toLowerCase(Locale.ROOT).contains(query)) {
                matches.add(song);
            }
        }
        filteredSongs = List.copyOf(matches);
    }

    private void openJamScreen() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxJamScreen(this));
        }
    }

    /**
     * Leaves an active jam instead of disconnecting, otherwise disconnects the stream. A new
     * library screen with the same parent then replaces this one, and its init fetches the library
     * again.
     */
    private void disconnectSession() {
        if (PartyBoxClient.STREAM_CLIENT.isJamActive()) {
            PartyBoxClient.STREAM_CLIENT.leaveJam();
            playlistMessage = PartyBoxUiText.str("text.partybox.jam_cleared");
        } else {
            PartyBoxClient.STREAM_CLIENT.disconnect();
        }
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxLibraryScreen(parent));
        }
    }

    private void playSelectedSong() {
        // A blank filename counts as no selection. The status line changes only when the client
        // accepts the command; on false it keeps its previous text.
        if (selectedSong == null || selectedSong.filename().isBlank()) {
            libraryMessage = PartyBoxUiText.str("text.partybox.no_song_selected");
            return;
        }
        if (PartyBoxClient.STREAM_CLIENT.sendSmartPlayCommand(selectedSong.filename())) {
            libraryMessage = PartyBoxUiText.str("text.partybox.playing_song", selectedSong.title());
        }
    }

    private void playSelectedPlaylist() {
        if (selectedPlaylist == null) {
            playlistMessage = PartyBoxUiText.str("text.partybox.no_playlist_selected");
            return;
        }
        // Sends the playlist by id and reports its title when the client accepts it.
        if (PartyBoxClient.STREAM_CLIENT.sendSmartPlaylistCommand(selectedPlaylist.id())) {
            playlistMessage = PartyBoxUiText.str("text.partybox.playlist_sent", selectedPlaylist.title());
        }
    }

    private void openPlaylistBuilder() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxPlaylistBuilderScreen(this, selectedPlaylist));
        }
    }

    private void openPlaylistBuilder(AudioStreamClient.PlaylistSummary playlist) {
        // Selects the given playlist before opening the builder, so this screen's selection
        // follows the row whose edit icon was clicked.
        selectedPlaylist = playlist;
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxPlaylistBuilderScreen(this, playlist));
        }
    }

    private void openNewPlaylistBuilder() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(new PartyBoxPlaylistBuilderScreen(this, null));
        }
    }

    private void togglePause() {
        if (PartyBoxClient.STREAM_CLIENT.sendSmartPauseToggleCommand()) {
            // The label is read after sending, from the client's personal pause state at that
            // moment.
            libraryMessage = PartyBoxUiText.str("text.partybox.control_sent", pauseLabel().getString());
        }
    }

    /**
     * Stop, back, skip, loop and shuffle follow one pattern: send the command and, if the client
     * accepts it, name it in the song panel's status line.
     */
    private void stopChannel() {
        if (PartyBoxClient.STREAM_CLIENT.sendSmartStopCommand()) {
            libraryMessage = PartyBoxUiText.str("text.partybox.control_sent", PartyBoxUiText.str("text.partybox.stop_short"));
        }
    }

    private void backTrack() {
        if (PartyBoxClient.STREAM_CLIENT.sendSmartBackCommand()) {
            libraryMessage = PartyBoxUiText.str("text.partybox.control_sent", PartyBoxUiText.str("text.partybox.back_short"));
        }
    }

    private void skipTrack() {
        if (PartyBoxClient.STREAM_CLIENT.sendSmartSkipCommand()) {
            libraryMessage = PartyBoxUiText.str("text.partybox.control_sent", PartyBoxUiText.str("text.partybox.skip_short"));
        }
    }

    private void loopChannel() {
        if (PartyBoxClient.STREAM_CLIENT.sendSmartLoopCommand()) {
            libraryMessage = PartyBoxUiText.str("text.partybox.control_sent", PartyBoxUiText.str("text.partybox.loop_short"));
        }
    }

    private void shuffleChannel() {
        if (PartyBoxClient.STREAM_CLIENT.sendSmartShuffleCommand()) {
            libraryMessage = PartyBoxUiText.str("text.partybox.control_sent", PartyBoxUiText.str("text.partybox.shuffle_short"));
        }
    }

    private void addSelectedSongToDraft() {
        // Appends the highlighted song's filename to the draft, so duplicates are allowed; a
        // missing selection or blank filename is refused with a message.
        if (selectedSong == null || selectedSong.filename().isBlank()) {
            builderMessage = Component.translatable("text.partybox.no_song_selected").getString();
            return;
        }
        draftSongs.add(selectedSong.filename());
        builderMessage = Component.translatable("text.partybox.song_added_to_playlist", selectedSong.title()).getString();
    }

    private void removeLastDraftSong() {
        // Removing from an empty draft does nothing.
        if (!draftSongs.isEmpty()) {
            draftSongs.removeLast();
        }
    }

    private void clearDraft() {
        draftSongs.clear();
        playlistField.setValue("");
        builderMessage = "";
    }

    private void savePlaylist() {
        // Needs an admin token and a non-empty draft. The description is trimmed, and List.copyOf
        // sends a snapshot, so later draft edits cannot change the request in flight.
        if (!PartyBoxClient.STREAM_CLIENT.hasAdminToken()) {
            builderMessage = Component.translatable("text.partybox.token_required").getString();
            return;
        }
        if (draftSongs.isEmpty()) {
            builderMessage = Component.translatable("text.partybox.playlist_empty").getString();
            return;
        }

        String description = playlistField.getValue().trim();
        builderMessage = Component.translatable("text.partybox.saving_playlist").getString();
        PartyBoxClient.STREAM_CLIENT.createPlaylist(description, List.copyOf(draftSongs))
            .thenAccept(playlist -> Minecraft.getInstance().execute(() -> {
                draftSongs.clear();
                playlistField.setValue("");
                builderMessage = Component.translatable("text.partybox.playlist_saved", playlist.title()).getString();
                refreshLibrary();
            }))
            .exceptionally(error -> {
                Minecraft.getInstance().execute(() ->
                    builderMessage = Component.translatable("text.partybox.playlist_save_failed").getString());
                return null;
            });
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Panels are filled before super draws the widgets so buttons sit on top of them; headers,
        // lists and text come after so they draw over both.
        drawChrome(context);
        super.extractRenderState(context, mouseX, mouseY, delta);

        drawHeader(context);
        drawSongsPanel(context, mouseX, mouseY);
        drawPlaylistsPanel(context, mouseX, mouseY);
        drawFooter(context);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Full-screen vertical gradient drawn behind everything in place of the default
        // background.
        context.fillGradient(0, 0, this.width, this.height, 0xCC0A0F16, 0xCC05080D);
    }

    private void drawChrome(GuiGraphicsExtractor context) {
        context.fill(0, 0, this.width, this.height, 0x96111620);

        drawPanel(context, brandBoxX, brandBoxY, brandBoxWidth, brandBoxHeight);
        drawPanel(context, songsX, songsY, songsWidth, songsHeight);
        drawPanel(context, playlistsX, playlistsY, playlistsWidth, playlistsHeight);
        // The footer panel height is zero in this layout, so no footer panel is drawn.
        if (footerPanelHeight > 0) {
            drawPanel(context, footerX, footerY, footerWidth, footerPanelHeight);
        }
    }

    private void drawContainedTexture(
        GuiGraphicsExtractor context,
        Identifier texture,
        int boxX,
        int boxY,
        int boxWidth,
        int boxHeight,
        int textureWidth,
        int textureHeight
    ) {
        // Scales the texture to fit the box while keeping its proportions, then centres it. For
        // the 196 x 56 logo box and a 1638 x 468 image both ratios are about 0.1197, so it fills
        // the box; a box twice as tall would leave 28 px bands above and below.
        float scale = Math.min((float)boxWidth / textureWidth, (float)boxHeight / textureHeight);
        int drawWidth = Math.round(textureWidth * scale);
        int drawHeight = Math.round(textureHeight * scale);
        int drawX = boxX + (boxWidth - drawWidth) / 2;
        int drawY = boxY + (boxHeight - drawHeight) / 2;

        // The source region is the whole texture from 0,0 with its real size as the texture size,
        // so the entire image is shrunk into drawWidth x drawHeight.
        context.blit(
            RenderPipelines.GUI_TEXTURED,
            texture,
            drawX,
            drawY,
            0.0F,
            0.0F,
            drawWidth,
            drawHeight,
            textureWidth,
            textureHeight,
            textureWidth,
            textureHeight
        );
    }

    private void drawHeader(GuiGraphicsExtractor context) {
        int brandTextX = brandBoxX + PANEL_PAD;

        context.text(this.font, Component.literal("PartyBox v3")
            .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), brandTextX, brandBoxY + 18, 0xFFF4F7FB, false);
        context.text(this.font, Component.literal("by Example Studio")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), brandTextX, brandBoxY + 38, 0xFF9AA5B1, false);
        // A dark fill just inside the logo button's edge gives the image a solid background over
        // the button face.
        context.fill(logoButtonX + 1, logoButtonY + 1, logoButtonX + logoButtonWidth - 1, logoButtonY + logoButtonHeight - 1, 0xFF101720);
        drawContainedTexture(
            context,
            PARTYBOX_BRAND_TEXTURE,
            logoButtonX,
            logoButtonY,
            logoButtonWidth,
            logoButtonHeight,
            PARTYBOX_BRAND_TEXTURE_WIDTH,
            PARTYBOX_BRAND_TEXTURE_HEIGHT
        );

        String modVersion = currentModVersion();
        int versionWidth = this.font.width(modVersion);
        // The version text is right-aligned to the brand box padding, 16 px above its bottom.
        context.text(
            this.font,
            Component.literal(modVersion).withStyle(ChatFormatting.DARK_GRAY),
            brandBoxX + brandBoxWidth - PANEL_PAD - versionWidth,
            brandBoxY + brandBoxHeight - 16,
            0xFF6C7A89,
            false
        );
        context.fill(nowPlayingBoxX, nowPlayingBoxY, nowPlayingBoxX + nowPlayingBoxWidth, nowPlayingBoxY + nowPlayingBoxHeight, 0xAA0D1118);
        GuiDraw.outline(context, nowPlayingBoxX, nowPlayingBoxY, nowPlayingBoxWidth, nowPlayingBoxHeight, 0xFF2C3A4A);
        // The now-playing text is centred when it fits the 336 px inner width, otherwise scrolled
        // by renderScrollingText.
        renderScrollingText(
            context,
            PartyBoxClient.STREAM_CLIENT.getNowPlayingDisplayText(System.currentTimeMillis()),
            nowPlayingBoxX + 12,
            nowPlayingBoxY + 6,
            nowPlayingBoxWidth - 24
        );
        // The progress bar spans the box minus 12 px on each side, 11 px above its bottom. The
        // fill is the progress fraction of that width, so 0.25 of 336 is 84 px, and a rounded
        // width of 0 skips the fill.
        int progressInset = 12;
        int progressBarHeight = 6;
        int progressX = nowPlayingBoxX + progressInset;
        int progressY = nowPlayingBoxY + nowPlayingBoxHeight - 11;
        int progressWidth = nowPlayingBoxWidth - progressInset * 2;
        context.fill(progressX, progressY, progressX + progressWidth, progressY + progressBarHeight, 0x66324A63);
        if (PartyBoxClient.STREAM_CLIENT.hasPrimaryPlaybackProgress()) {
            int fillWidth = Math.round(progressWidth * PartyBoxClient.STREAM_CLIENT.getPrimaryPlaybackProgress());
            if (fillWidth > 0) {
                context.fill(progressX, progressY, progressX + fillWidth, progressY + progressBarHeight, 0xFF69F0AE);
            }
        }
        // The volume readout is a whole percent, so 0.456 shows as 46.
        context.text(this.font, PartyBoxUiText.tr(
            "text.partybox.volume", Math.round(PartyBoxClient.STREAM_CLIENT.getMasterVolume() * 100.0F)), brandTextX, brandBoxY + 62, 0xFFBFD2E4, false);
    }

    private void drawSongsPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        context.text(this.font, PartyBoxUiText.tr("text.partybox.songs_library"), songsX + PANEL_PAD, songsY + 14, 0xFFFFFFFF, true);
        renderSongList(
            context,
            filteredSongs,
            selectedSong,
            songListX(),
            songListY(),
            songListWidth(),
            songListHeight(),
            songScroll,
            mouseX,
            mouseY
        );

        // The trimmed query decides both the empty-state message and the count format.
        String query = searchField == null ? "" : searchField.getValue().trim();
        // Empty-state text appears only after loading ends. An error message wins, then a no-match
        // note while a query is typed, then the plain no-songs text; the no-match note is picked
        // by language here rather than from a translation key.
        if (!loadingSongs && filteredSongs.isEmpty()) {
            Component emptyMessage;
            int emptyColor;
            if (!libraryMessage.isBlank()) {
                emptyMessage = Component.literal(libraryMessage);
                emptyColor = 0xFFFF6B6B;
            } else if (!query.isBlank()) {
                emptyMessage = PartyBoxUiText.isSpanish()
                    ? Component.literal("No hay canciones que coincidan con tu busqueda.")
                    : Component.literal("No songs match your search.");
                emptyColor = 0xFFA7B6C7;
            } else {
                emptyMessage = PartyBoxUiText.tr("text.partybox.no_songs_available");
                emptyColor = 0xFFA7B6C7;
            }
            context.centeredText(this.font, emptyMessage, songsX + songsWidth / 2, songListY() + 24, emptyColor);
        }

        // Count line: the loading text while fetching, the total with no query, otherwise
        // something like 12 shown / 240 total.
        String countText = loadingSongs
            ? PartyBoxUiText.str("text.partybox.loading")
            : query.isBlank()
                ? PartyBoxUiText.str("text.partybox.song_count", allSongs.size())
                : filteredSongs.size() + " shown / " + allSongs.size() + " total";
        context.text(this.font, Component.literal(countText), songsX + PANEL_PAD, songsY + songsHeight - 22, 0xFF87A0B8, false);
        // With a non-empty list the status line sits above the count, trimmed to the panel width
        // minus padding; with an empty list it was already shown in the empty-state slot.
        if (!libraryMessage.isBlank() && !filteredSongs.isEmpty()) {
            int maxMessageWidth = songsWidth - PANEL_PAD * 2;
            context.text(this.font, trimToWidth(libraryMessage, Math.max(80, maxMessageWidth)), songsX + PANEL_PAD, songsY + songsHeight - 38, 0xFF8AE5FF, false);
        }
    }

    private void drawPlaylistsPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        Component playlistsTitle = PartyBoxUiText.tr("text.partybox.playlists");
        int titleX = playlistsX + PANEL_PAD;
        int titleY = playlistsY + 14;
        context.text(this.font, playlistsTitle, titleX, titleY, 0xFFFFFFFF, true);
        // The subtitle and its colour both depend on whether an admin token is set.
        Component subtitle = PartyBoxClient.STREAM_CLIENT.hasAdminToken()
            ? PartyBoxUiText.tr("text.partybox.playlists_hint")
            : PartyBoxUiText.tr("text.partybox.playlists_need_token");
        context.text(
            this.font,
            trimToWidth(subtitle.getString(), playlistsWidth - PANEL_PAD * 2),
            playlistsX + PANEL_PAD,
            playlistsY + 34,
            PartyBoxClient.STREAM_CLIENT.hasAdminToken() ? 0xFF8EA9C0 : 0xFFFF6B6B,
            false
        );
        // A status line pushes the list down, because playlistHeaderBottomY reserves 64 px instead
        // of 48 while it shows.
        if (!playlistMessage.isBlank()) {
            context.text(this.font, trimToWidth(playlistMessage, playlistsWidth - PANEL_PAD * 2), playlistsX + PANEL_PAD, playlistsY + 50, 0xFF69F0AE, false);
        }

        // This call also clamps and stores playlistScroll, which handlePlaylistClick later uses
        // for row positions.
        renderPlaylistList(context, playlistListX(), playlistListY(), playlistListWidth(), playlistListHeight(), playlistScroll, mouseX, mouseY);
        // Without a token the two token-missing lines replace the no-playlists note and are drawn
        // over the list area.
        if (!PartyBoxClient.STREAM_CLIENT.hasAdminToken()) {
            context.centeredText(
                this.font,
                PartyBoxUiText.tr("text.partybox.token_missing_big"),
                playlistsX + playlistsWidth / 2,
                playlistListY() + 20,
                0xFFFF6B6B
            );
            context.centeredText(
                this.font,
                PartyBoxUiText.tr("text.partybox.token_missing_hint"),
                playlistsX + playlistsWidth / 2,
                playlistListY() + 36,
                0xFFC7D3DF
            );
        } else if (!loadingPlaylists && playlists.isEmpty() && playlistMessage.isBlank()) {
            context.centeredText(
                this.font,
                PartyBoxUiText.tr("text.partybox.no_playlists_available"),
                playlistsX + playlistsWidth / 2,
                playlistListY() + 24,
                0xFFA7B6C7
            );
        }

        // Lower section: a divider at playlistsLowerSectionY, the details title 12 px below it,
        // then the title and meta lines at +22 and +38.
        int detailsY = playlistDetailsY();
        context.fill(playlistsX + PANEL_PAD, playlistsLowerSectionY(), playlistsX + playlistsWidth - PANEL_PAD, playlistsLowerSectionY() + 1, 0x66324A63);
        context.text(this.font, PartyBoxUiText.tr("text.partybox.playlist_details"), playlistsX + PANEL_PAD, detailsY, 0xFFFFFFFF, true);

        if (selectedPlaylist == null) {
            context.text(this.font, PartyBoxUiText.tr("text.partybox.no_playlist_selected"), playlistsX + PANEL_PAD, detailsY + 22, 0xFF8EA9C0, false);
        } else {
            context.text(
                this.font,
                trimToWidth(selectedPlaylist.title(), playlistsWidth - PANEL_PAD * 2),
                playlistsX + PANEL_PAD,
                detailsY + 22,
                0xFF8AE5FF,
                false
            );
            // The meta line shows song count and owner, and a blank owner name is shown as a dash.
            context.text(
                this.font,
                trimToWidth(PartyBoxUiText.str(
                    "text.partybox.playlist_meta",
                    selectedPlaylist.count(),
                    selectedPlaylist.ownerName().isBlank() ? "-" : selectedPlaylist.ownerName()
                ), playlistsWidth - PANEL_PAD * 2),
                playlistsX + PANEL_PAD,
                detailsY + 38,
                0xFF8EA9C0,
                false
            );
        }

        // A second divider sits 10 px above the Edit and New buttons.
        int editorDividerY = playlistButtonsY() - 10;
        context.fill(playlistsX + PANEL_PAD, editorDividerY, playlistsX + playlistsWidth - PANEL_PAD, editorDividerY + 1, 0x66324A63);
    }

    private void drawBuilderPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        return;
    }

    private void drawFooter(GuiGraphicsExtractor context) {
        // Draws the key-binding legend only when the hotkeys area has a size; layoutHeader sets it
        // to zero, so this returns at once.
        if (hotkeysWidth <= 0 || hotkeysHeight <= 0) {
            return;
        }

        Component title = PartyBoxUiText.tr("text.partybox.controls_title").copy()
            .withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE);
        // Builds one line of gray action names, each followed by its yellow key name, for back,
        // stop, pause, skip, shuffle and loop, with three spaces between pairs.
        Component line = Component.empty()
            .append(Component.literal(PartyBoxUiText.str("text.partybox.control_prev") + " ").withStyle(ChatFormatting.GRAY))
            .append(PartyBoxClient.backKeyText().copy().withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("   " + PartyBoxUiText.str("text.partybox.control_stop") + " ").withStyle(ChatFormatting.GRAY))
            .append(PartyBoxClient.stopKeyText().copy().withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("   " + PartyBoxUiText.str("text.partybox.control_pause") + " ").withStyle(ChatFormatting.GRAY))
            .append(PartyBoxClient.pauseKeyText().copy().withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("   " + PartyBoxUiText.str("text.partybox.control_skip") + " ").withStyle(ChatFormatting.GRAY))
            .append(PartyBoxClient.skipKeyText().copy().withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("   " + PartyBoxUiText.str("text.partybox.control_shuffle") + " ").withStyle(ChatFormatting.GRAY))
            .append(PartyBoxClient.shuffleKeyText().copy().withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("   " + PartyBoxUiText.str("text.partybox.control_loop") + " ").withStyle(ChatFormatting.GRAY))
            .append(PartyBoxClient.loopKeyText().copy().withStyle(ChatFormatting.YELLOW));

        // Centres the two text lines, two line heights plus a 4 px gap, vertically in the box,
        // never closer than 8 px to its top.
        int titleY = hotkeysY + Math.max(8, (hotkeysHeight - (this.font.lineHeight * 2 + 4)) / 2);
        int lineY = titleY + this.font.lineHeight + 4;
        context.text(this.font, title, hotkeysX + 12, titleY, 0xFFFFFFFF, false);
        context.text(this.font, line, hotkeysX + 12, lineY, 0xFF8EA9C0, false);
    }

    private void drawPanel(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // Skipping empty or negative sizes is how the zero-height footer is left out.
        if (width <= 0 || height <= 0) {
            return;
        }
        context.fill(x, y, x + width, y + height, 0xE6151B24);
        GuiDraw.outline(context, x, y, width, height, 0xFF2C3A4A);
    }

    /**
     * Draws label and value on one line. The value starts after the label plus a space and is
     * trimmed to the remaining width, never less than 20 px.
     */
    private void drawInlineStat(GuiGraphicsExtractor context, int x, int y, int width, String label, String value, int valueColor) {
        String prefix = label + " ";
        context.text(this.font, Component.literal(prefix), x, y, 0xFFB8C0CB, false);
        int valueX = x + this.font.width(prefix);
        int maxValueWidth = Math.max(20, width - this.font.width(prefix));
        context.text(this.font, trimToWidth(value, maxValueWidth), valueX, y, valueColor, false);
    }

    private int buttonWidthFor(Component text, int minWidth) {
        // Adds 18 px of padding to the text width, with a lower bound.
        return Math.max(minWidth, this.font.width(text) + 18);
    }

    private void renderSongList(
        GuiGraphicsExtractor context,
        List<AudioStreamClient.SongSummary> items,
        AudioStreamClient.SongSummary selected,
        int x,
        int y,
        int width,
        int height,
        int scroll,
        int mouseX,
        int mouseY
    ) {
        // The background covers the whole list area, even below the last row.
        context.fill(x, y, x + width, y + height, 0x440C1219);
        // Rows that fit: 344 px / 22 = 15. The scroll is clamped to 0 through items - rows, so 20
        // songs allow offsets 0 to 5, and a stale larger value still shows the last full page.
        int visibleRows = Math.max(1, height / ROW_HEIGHT);
        int clampedScroll = Math.max(0, Math.min(Math.max(0, items.size() - visibleRows), scroll));
        int end = Math.min(items.size(), clampedScroll + visibleRows);

        for (int index = clampedScroll; index < end; index++) {
            // Row tops are measured from the first visible index, so drawing always starts at the
            // list top.
            int rowTop = y + (index - clampedScroll) * ROW_HEIGHT;
            // Selection is compared by filename, not by object identity.
            boolean isSelected = selected != null && selected.filename().equals(items.get(index).filename());
            // The hover test is inclusive at both ends, so the pixel shared by two rows counts for
            // both; the selected colour takes precedence over hover.
            boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowTop && mouseY <= rowTop + ROW_HEIGHT;
            int rowColor = isSelected ? 0xD91C7049 : hovered ? 0x99223040 : 0x4D202A36;
            context.fill(x + 2, rowTop + 1, x + width - 2, rowTop + ROW_HEIGHT - 1, rowColor);
            // The title is trimmed to leave 14 px for the left inset and the scrollbar.
            context.text(this.font, trimToWidth(items.get(index).title(), width - 14), x + 8, rowTop + 7, 0xFFF4F7FB, false);
        }

        // The scrollbar uses the rightmost 5 px and is drawn only when there are more items than
        // rows.
        drawScrollbar(context, x + width - 5, y, height, items.size(), visibleRows, clampedScroll);
    }

    private void renderPlaylistList(
        GuiGraphicsExtractor context,
        int x,
        int y,
        int width,
        int height,
        int scroll,
        int mouseX,
        int mouseY
    ) {
        context.fill(x, y, x + width, y + height, 0x440C1219);
        int visibleRows = Math.max(1, height / ROW_HEIGHT);
        // Unlike renderSongList, the clamped offset is stored back in playlistScroll, which the
        // click handler relies on.
        this.playlistScroll = Math.max(0, Math.min(Math.max(0, playlists.size() - visibleRows), scroll));
        int end = Math.min(playlists.size(), this.playlistScroll + visibleRows);

        for (int index = this.playlistScroll; index < end; index++) {
            AudioStreamClient.PlaylistSummary playlist = playlists.get(index);
            int rowTop = y + (index - this.playlistScroll) * ROW_HEIGHT;
            boolean isSelected = selectedPlaylist != null && selectedPlaylist.id().equals(playlist.id());
            boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowTop && mouseY <= rowTop + ROW_HEIGHT;
            int rowColor = isSelected ? 0xD921506B : hovered ? 0x99223040 : 0x4D202A36;
            context.fill(x + 2, rowTop + 1, x + width - 2, rowTop + ROW_HEIGHT - 1, rowColor);
            // The label shows title and song count and is trimmed to end 14 px before the edit
            // icon.
            String label = playlist.title() + "  [" + playlist.count() + "]";
            // The edit icon sits 8 px inside the list's right edge and 3 px below the row top; in
            // a 336 px list it starts at x + 312.
            int editX = playlistEditButtonX(x, width);
            int editY = playlistEditButtonY(rowTop);
            boolean editHovered = mouseX >= editX
                && mouseX <= editX + PLAYLIST_EDIT_BUTTON_SIZE
                && mouseY >= editY
                && mouseY <= editY + PLAYLIST_EDIT_BUTTON_SIZE;
            context.text(this.font, trimToWidth(label, editX - x - 14), x + 8, rowTop + 7, 0xFFF4F7FB, false);
            drawPlaylistEditButton(context, editX, editY, editHovered);
        }

        drawScrollbar(context, x + width - 5, y, height, playlists.size(), visibleRows, this.playlistScroll);
    }

    /**
     * Draws a 16 px square with a one-pixel border on each side and a centred pencil glyph; fill
     * and border both change when hovered.
     */
    private void drawPlaylistEditButton(GuiGraphicsExtractor context, int x, int y, boolean hovered) {
        int fill = hovered ? 0xCC2B3D52 : 0x99202A36;
        int border = hovered ? 0xFF69F0AE : 0xFF324A63;
        context.fill(x, y, x + PLAYLIST_EDIT_BUTTON_SIZE, y + PLAYLIST_EDIT_BUTTON_SIZE, fill);
        context.fill(x, y, x + PLAYLIST_EDIT_BUTTON_SIZE, y + 1, border);
        context.fill(x, y + PLAYLIST_EDIT_BUTTON_SIZE - 1, x + PLAYLIST_EDIT_BUTTON_SIZE, y + PLAYLIST_EDIT_BUTTON_SIZE, border);
        context.fill(x, y, x + 1, y + PLAYLIST_EDIT_BUTTON_SIZE, border);
        context.fill(x + PLAYLIST_EDIT_BUTTON_SIZE - 1, y, x + PLAYLIST_EDIT_BUTTON_SIZE, y + PLAYLIST_EDIT_BUTTON_SIZE, border);
        Component icon = Component.literal("✎").withStyle(ChatFormatting.YELLOW);
        int iconX = x + (PLAYLIST_EDIT_BUTTON_SIZE - this.font.width(icon)) / 2;
        context.text(this.font, icon, iconX, y + 4, 0xFFFFFF55, true);
    }

    private void drawScrollbar(GuiGraphicsExtractor context, int x, int y, int height, int itemCount, int visibleRows, int scroll) {
        if (itemCount <= visibleRows) {
            return;
        }
        context.fill(x, y, x + 3, y + height, 0x5532445A);
        // The thumb height is proportional to the visible rows, at least 20 px. Example: a 344 px
        // track, 15 rows and 30 items give 172 px, and at scroll 5 of a maximum 15 the thumb top
        // is 172 * 5 / 15 = 57 px down.
        int thumbHeight = Math.max(20, (int)(height * ((float)visibleRows / itemCount)));
        int maxThumbY = height - thumbHeight;
        int maxScroll = Math.max(1, itemCount - visibleRows);
        int thumbY = y + (int)(maxThumbY * ((float)scroll / maxScroll));
        context.fill(x, thumbY, x + 3, thumbY + thumbHeight, 0xFF69F0AE);
    }

    private Component trimToWidth(String value, int width) {
        // Returns the string as is if it fits; otherwise drops one trailing character at a time
        // until text plus ... fits. If nothing fits, the result is ... alone, which may still be
        // wider than requested.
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

    /**
     * Text that fits is centred; longer text pans on a loop driven by the wall clock, so no state
     * is kept between frames.
     */
    private void renderScrollingText(GuiGraphicsExtractor context, Component text, int x, int y, int width) {
        int textWidth = this.font.width(text);
        if (textWidth <= width) {
            int centeredX = x + Math.max(0, (width - textWidth) / 2);
            context.text(this.font, text, centeredX, y, 0xFFFFFFFF);
            return;
        }

        // Each loop is a 700 ms hold at the start, a slide lasting cycleMs, and a 700 ms hold at
        // the end. Example: 400 px text in 336 px gives travel 64, cycleMs max(2600, 1280) = 2600
        // and a 4000 ms period; at 1950 ms into it the offset is round(64 * 1250 / 2600) = 31.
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
            float progress = (cycle - pauseMs) / (float)cycleMs;
            offset = Math.round(travel * progress);
        }

        // The scissor clips the shifted text to the box width, with a little vertical slack for
        // glyphs, and is turned off again so later drawing is not clipped.
        context.enableScissor(x, y - 1, x + width, y + this.font.lineHeight + 2);
        context.text(this.font, text, x - offset, y, 0xFFFFFFFF);
        context.disableScissor();
    }

    /**
     * Connect-button label: disconnect when connected, an ellipsis while connecting, connect
     * otherwise.
     */
    private Component connectionText() {
        if (PartyBoxClient.STREAM_CLIENT.isConnected()) {
            return PartyBoxUiText.tr("text.partybox.disconnect");
        }
        if (PartyBoxClient.STREAM_CLIENT.isConnecting()) {
            return Component.literal("...");
        }
        return PartyBoxUiText.tr("text.partybox.connect");
    }

    /**
     * Resume while the listener is paused, pause otherwise; togglePause puts it in its status
     * message.
     */
    private Component pauseLabel() {
        return PartyBoxClient.STREAM_CLIENT.isPersonalPaused()
            ? PartyBoxUiText.tr("text.partybox.resume_short")
            : PartyBoxUiText.tr("text.partybox.pause_short");
    }

    private Component statusText() {
        return PartyBoxUiText.statusLabel(connectionState());
    }

    /**
     * Same as connectedColor, except that an enabled but unconnected client gets the connecting
     * colour.
     */
    private int statusColor() {
        if (PartyBoxClient.STREAM_CLIENT.isConnected()) {
            return 0xFF69F0AE;
        }
        if (PartyBoxClient.STREAM_CLIENT.isConnecting()) {
            return 0xFFFFD166;
        }
        return PartyBoxClient.STREAM_CLIENT.isEnabled() ? 0xFFFFD166 : 0xFFFF6B6B;
    }

    private int connectedColor() {
        if (PartyBoxClient.STREAM_CLIENT.isConnected()) {
            return 0xFF69F0AE;
        }
        if (PartyBoxClient.STREAM_CLIENT.isConnecting()) {
            return 0xFFFFD166;
        }
        return 0xFFFF6B6B;
    }

    private Component latencyText() {
        // A negative latency means no measurement and is shown as --.
        long latency = PartyBoxClient.STREAM_CLIENT.getLatencyMs();
        return PartyBoxUiText.latencyLabel(latency >= 0 ? latency + "ms" : "--");
    }

    private int latencyColor() {
        // Unknown latency gets one colour, under 120 ms a second, and 120 ms or more a third.
        long latency = PartyBoxClient.STREAM_CLIENT.getLatencyMs();
        if (latency < 0) {
            return 0xFF8EA9C0;
        }
        return latency < 120 ? 0xFF69F0AE : 0xFFFFD166;
    }

    private Component signalText() {
        return PartyBoxUiText.signalLabel(PartyBoxClient.STREAM_CLIENT.getSignal());
    }

    private String currentModVersion() {
        // Prefixes the version reported by VersionCheckService with v.
        return "v" + VersionCheckService.currentVersion();
    }

    private String connectionState() {
        // Checks connected, then connecting, then enabled, in that order; the key is passed to
        // PartyBoxUiText.statusLabel.
        if (PartyBoxClient.STREAM_CLIENT.isConnected()) {
            return "ONLINE";
        }
        if (PartyBoxClient.STREAM_CLIENT.isConnecting()) {
            return "CONNECTING";
        }
        if (PartyBoxClient.STREAM_CLIENT.isEnabled()) {
            return "READY";
        }
        return "OFFLINE";
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // List clicks are tested before super, so a hit on a row is consumed and no widget sees
        // it; clicks outside the lists or below their last row fall through.
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        if (handleSongClick(mouseX, mouseY, button)) {
            return true;
        }

        if (handlePlaylistClick(mouseX, mouseY, button)) {
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    private boolean handleSongClick(double mouseX, double mouseY, int button) {
        // Any mouse button selects the row, but only the left button counts toward a double click.
        if (!inside(mouseX, mouseY, songListX(), songListY(), songListWidth(), songListHeight())) {
            return false;
        }

        // rowIndexAt returns -1 for a point below the last item, so that click falls through.
        int index = rowIndexAt(mouseY, songListY(), songListHeight(), filteredSongs.size(), songScroll);
        if (index < 0 || index >= filteredSongs.size()) {
            return false;
        }

        AudioStreamClient.SongSummary clickedSong = filteredSongs.get(index);
        selectedSong = clickedSong;
        if (button == 0) {
            long now = System.currentTimeMillis();
            // A null filename is stored as empty so equals can compare it.
            String filename = clickedSong.filename() == null ? "" : clickedSong.filename();
            // A second left click on the same filename within 300 ms plays it and sounds a ping.
            // Example: clicks at 1000 ms and 1250 ms play, while 1000 ms and 1350 ms only restart
            // the timer.
            if (filename.equals(lastClickedSongFilename) && now - lastSongClickAt <= SONG_DOUBLE_CLICK_MS) {
                playSelectedSong();
                playSongQueuedPing();
                // Clearing the record makes a third quick click start a new pair instead of
                // playing again.
                lastSongClickAt = 0L;
                lastClickedSongFilename = "";
            } else {
                lastClickedSongFilename = filename;
                lastSongClickAt = now;
            }
        }
        return true;
    }

    private boolean handlePlaylistClick(double mouseX, double mouseY, int button) {
        if (!inside(mouseX, mouseY, playlistListX(), playlistListY(), playlistListWidth(), playlistListHeight())) {
            return false;
        }

        int index = rowIndexAt(mouseY, playlistListY(), playlistListHeight(), playlists.size(), playlistScroll);
        if (index < 0 || index >= playlists.size()) {
            return false;
        }

        AudioStreamClient.PlaylistSummary clickedPlaylist = playlists.get(index);
        // The row top uses playlistScroll as clamped by the last render, matching where the edit
        // icon was drawn.
        int rowTop = playlistListY() + (index - playlistScroll) * ROW_HEIGHT;
        // The edit icon is checked before selection, so clicking it opens the builder for that row
        // instead of counting as a row click.
        if (button == 0
            && inside(
                mouseX,
                mouseY,
                playlistEditButtonX(playlistListX(), playlistListWidth()),
                playlistEditButtonY(rowTop),
                PLAYLIST_EDIT_BUTTON_SIZE,
                PLAYLIST_EDIT_BUTTON_SIZE
            )) {
            openPlaylistBuilder(clickedPlaylist);
            return true;
        }

        // Any other button, or a left click off the icon, selects the row; the double-click logic
        // mirrors the song list, without the ping.
        selectedPlaylist = clickedPlaylist;
        if (button == 0) {
            long now = System.currentTimeMillis();
            String playlistId = clickedPlaylist.id() == null ? "" : clickedPlaylist.id();
            if (playlistId.equals(lastClickedPlaylistId) && now - lastPlaylistClickAt <= PLAYLIST_DOUBLE_CLICK_MS) {
                playSelectedPlaylist();
                lastPlaylistClickAt = 0L;
                lastClickedPlaylistId = "";
            } else {
                lastClickedPlaylistId = playlistId;
                lastPlaylistClickAt = now;
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling moves the list under the pointer; outside both lists the event goes to super.
        if (inside(mouseX, mouseY, songListX(), songListY(), songListWidth(), songListHeight())) {
            songScroll = scrollIndex(songScroll, verticalAmount, filteredSongs.size(), Math.max(1, songListHeight() / ROW_HEIGHT));
            return true;
        }
        if (inside(mouseX, mouseY, playlistListX(), playlistListY(), playlistListWidth(), playlistListHeight())) {
            playlistScroll = scrollIndex(playlistScroll, verticalAmount, playlists.size(), Math.max(1, playlistListHeight() / ROW_HEIGHT));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private int scrollIndex(int current, double verticalAmount, int itemCount, int visibleRows) {
        // Moves one row per event whatever the wheel delta, upward for positive amounts, then
        // clamps to 0 through items - rows. Example: with 20 items and 15 rows at offset 5,
        // scrolling down stays at 5.
        int next = current - (int)Math.signum(verticalAmount);
        int maxScroll = Math.max(0, itemCount - visibleRows);
        return Math.max(0, Math.min(maxScroll, next));
    }

    private int rowIndexAt(double mouseY, int top, int height, int itemCount, int scroll) {
        int visibleRows = Math.max(1, height / ROW_HEIGHT);
        // Callers test the list box first. Without that, points less than one row above the top
        // would truncate to row 0. The offset is clamped as the list is drawn, so a click after
        // the list shrinks hits the row drawn there.
        int row = (int)((mouseY - top) / ROW_HEIGHT);
        // Example: a top of 306 and mouseY 351 give row 2, and with 10 items and 15 rows the
        // offset clamps to 0, so the index is 2.
        if (row < 0 || row >= visibleRows) {
            return -1;
        }

        int index = Math.max(0, Math.min(Math.max(0, itemCount - visibleRows), scroll)) + row;
        return index >= itemCount ? -1 : index;
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Inclusive on all four edges, so a point on a shared edge matches both boxes and the
        // first box tested wins.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private void playSongQueuedPing() {
        if (this.minecraft == null || this.minecraft.getSoundManager() == null) {
            return;
        }
        // Ping volume follows the clamped master volume times 0.24, with a 0.025 floor: volume 0.5
        // gives 0.12, and 0.05 gives 0.025. The pitch is fixed at 1.85.
        float partyBoxVolume = Math.max(0.0f, Math.min(1.0f, PartyBoxClient.STREAM_CLIENT.getMasterVolume()));
        float pingVolume = Math.max(0.025f, partyBoxVolume * 0.24f);
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, pingVolume, 1.85f));
    }

    private int songListX() {
        // Song list geometry inset from the songs panel; drawing and hit tests both read these
        // helpers.
        return songsX + LIST_INSET;
    }

    private int songListY() {
        return songsY + 54;
    }

    private int songListWidth() {
        return songsWidth - LIST_INSET * 2;
    }

    private int songListHeight() {
        // Leaves 54 px above and 54 px below for the title, search box and bottom buttons, with a
        // 92 px minimum that fits four rows. At panel height 452 this is 344 px.
        return Math.max(92, songsHeight - 108);
    }

    private int playlistListX() {
        return playlistsX + LIST_INSET;
    }

    private int playlistListY() {
        // Playlist list geometry depends on playlistMessage and selectedPlaylist, so it can change
        // between frames.
        return playlistHeaderBottomY() + 12;
    }

    private int playlistListWidth() {
        return playlistsWidth - LIST_INSET * 2;
    }

    private int playlistEditButtonX(int listX, int listWidth) {
        return listX + listWidth - PLAYLIST_EDIT_BUTTON_SIZE - PLAYLIST_EDIT_BUTTON_GAP;
    }

    private int playlistEditButtonY(int rowTop) {
        return rowTop + 3;
    }

    private int playlistListHeight() {
        // Worked case with playlistsY 246, height 220, no message and a selection: buttons at 436,
        // list at 306, lower section max(336, 436 - 62 - 14) = 360, list height max(66, 44) = 66,
        // which is three rows.
        return Math.max(66, playlistsLowerSectionY() - playlistListY() - 10);
    }

    private int playlistDetailsY() {
        return playlistsLowerSectionY() + 12;
    }

    private int playlistsLowerSectionY() {
        // The lower section never starts less than one row plus 8 px below the list top.
        return Math.max(playlistListY() + ROW_HEIGHT + 8, playlistButtonsY() - playlistDetailsBlockHeight() - 14);
    }

    private int playlistButtonsY() {
        return playlistsY + playlistsHeight - 30;
    }

    private int playlistHeaderBottomY() {
        // The header reserves 16 extra px while a playlist status line is showing.
        return playlistsY + (playlistMessage.isBlank() ? 48 : 64);
    }

    private int playlistDetailsBlockHeight() {
        return selectedPlaylist == null ? 46 : 62;
    }

    private int builderMetaY() {
        // Builder positions are measured up from the bottom of the builder box.
        return builderButtonsY() - 26;
    }

    private int builderButtonsY() {
        return builderY + builderHeight - 34;
    }

    Screen getParentScreen() {
        // Exposes the parent to code in the same package.
        return parent;
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen instead of leaving the GUI.
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(parent);
        }
    }

    private List<ButtonSpec> buildControlSpecs() {
        // Seven transport buttons, 28 px each: play, pause toggle, stop, back, skip, loop and
        // shuffle. Each has a translated tooltip and an action that reports to the song panel.
        return List.of(
            new ButtonSpec(Component.literal("▶").withStyle(ChatFormatting.GREEN), PartyBoxUiText.tr("text.partybox.play_short"), this::playSelectedSong, 28),
            new ButtonSpec(Component.literal("⏯").withStyle(ChatFormatting.YELLOW), PartyBoxUiText.tr("text.partybox.pause_short"), this::togglePause, 28),
            new ButtonSpec(Component.literal("■").withStyle(ChatFormatting.RED), PartyBoxUiText.tr("text.partybox.stop_short"), this::stopChannel, 28),
            new ButtonSpec(Component.literal("⏮").withStyle(ChatFormatting.LIGHT_PURPLE), PartyBoxUiText.tr("text.partybox.back_short"), this::backTrack, 28),
            new ButtonSpec(Component.literal("⏭").withStyle(ChatFormatting.AQUA), PartyBoxUiText.tr("text.partybox.skip_short"), this::skipTrack, 28),
            new ButtonSpec(Component.literal("♾").withStyle(ChatFormatting.DARK_PURPLE), PartyBoxUiText.tr("text.partybox.loop_short"), this::loopChannel, 28),
            new ButtonSpec(Component.literal("⇄").withStyle(ChatFormatting.DARK_BLUE), PartyBoxUiText.tr("text.partybox.shuffle_short"), this::shuffleChannel, 28)
        );
    }

    /**
     * Layout variants; chooseLayoutMode returns WIDE.
     */
    private enum LayoutMode {
        WIDE,
        SPLIT,
        STACKED
    }

    /**
     * One transport button: glyph label, hover tooltip, click action and width in pixels.
     */
    private record ButtonSpec(Component label, Component tooltip, Runnable action, int width) {
    }

    /**
     * Slider whose value, between 0 and 1, is the client's master volume.
     */
    private static class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int width, int height, float volume) {
            super(x, y, width, height, Component.empty(), volume);
            // Called once here so the label shows the starting percent before any drag.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Rounds to a whole percent, so 0.456 shows as 46.
            int percent = (int)Math.round(this.value * 100.0);
            this.setMessage(PartyBoxUiText.tr("text.partybox.volume", percent));
        }

        @Override
        protected void applyValue() {
            // Each change is pushed to the client at once, and drawHeader reads it back for its
            // volume readout.
            PartyBoxClient.STREAM_CLIENT.setMasterVolume((float)this.value);
        }
    }
}
