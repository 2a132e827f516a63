/*
 * Resolves the PartyBox screen text from two built-in string tables, one English and one Spanish,
 * and picks between them by the client's current language code. Callers pass a translation key and
 * optional arguments to str or tr. These look the key up in the chosen table and fill any %s
 * placeholders with String.format. When a key is missing from that table, the game's own
 * translatable lookup resolves it instead. A few helpers build the status, latency, signal and
 * connected labels, and localize connection state words and yes/no values through the same path.
 */
package com.melvilin.partybox.gui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Static-only holder for the mod's UI strings; no state is kept between calls, so every lookup
 * checks the language again.
 */
final class PartyBoxUiText {
    /**
     * Private constructor so the class is only used through its static helpers.
     */
    private PartyBoxUiText() {
    }

    /**
     * Returns true when the client's selected language is Spanish in any regional form, and false
     * otherwise, including before the client or its options exist.
     */
    static boolean isSpanish() {
        Minecraft client = Minecraft.getInstance();
        // Falls back to "en_us" when the client instance or its options are not yet available, so
        // early callers get English instead of a NullPointerException.
        String code = client != null && client.options != null ? client.options.languageCode : "en_us";
        // Lower-cases with Locale.ROOT so the comparison does not depend on the JVM's default
        // locale; a null code is treated as English as well.
        String normalized = code == null ? "en_us" : code.toLowerCase(Locale.ROOT);
        // Matches "es" exactly or any "es_" prefix: "es_es" and "es_mx" give true, while "est" or
        // "en_us" give false.
        return normalized.equals("es") || normalized.startsWith("es_");
    }

    /**
     * Wraps the resolved text in a literal component, so the string is fixed at call time and will
     * not re-translate if the language changes later.
     */
    static Component tr(String key, Object... args) {
        return Component.literal(str(key, args));
    }

    /**
     * Core lookup used by every other helper: table text first, then the vanilla translation
     * system as a fallback.
     */
    static String str(String key, Object... args) {
        // The table is chosen per call, so a language switch in the options applies to the next
        // string built without any cache to clear.
        String template = isSpanish() ? spanish(key) : english(key);
        if (template == null) {
            // A null template means the key is in neither branch of the chosen table; the game's
            // translatable component then resolves the key and arguments, and getString flattens
            // the result to plain text.
            return Component.translatable(key, args).getString();
        }
        // With no arguments the template is returned untouched, so a "%%" stays doubled. With
        // arguments, String.format fills the placeholders: "Volume: %s%%" with 75 gives "Volume:
        // 75%". Too few arguments makes String.format throw, and extra ones are ignored.
        return args.length == 0 ? template : String.format(Locale.ROOT, template, args);
    }

    /**
     * Translates the raw state first through stateWord, so a Spanish client sees "Estado: EN
     * LINEA" for "online".
     */
    static Component statusLabel(String state) {
        return tr("text.partybox.status_label", stateWord(state));
    }

    /**
     * The value is inserted as given; only the "Latency:" prefix is localized.
     */
    static Component latencyLabel(String value) {
        return tr("text.partybox.latency_label", value);
    }

    /**
     * The value is inserted verbatim; only the "Signal:" prefix is localized.
     */
    static Component signalLabel(String value) {
        return tr("text.partybox.signal_label", value);
    }

    /**
     * getString turns the yes/no component into plain text before it reaches %s, so the label
     * shows the word itself rather than the component's toString form.
     */
    static Component connectedLabel(boolean value) {
        return tr("text.partybox.connected_label", yesNo(value).getString());
    }

    /**
     * Maps known connection states to display words in the current language, ignoring the case of
     * the input.
     */
    static String stateWord(String state) {
        // Upper-cases with Locale.ROOT so "online", "Online" and "ONLINE" all hit the same case;
        // null becomes an empty string so the switch cannot fail.
        String normalized = state == null ? "" : state.toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "ONLINE" -> isSpanish() ? "EN LINEA" : "ONLINE";
            case "CONNECTING" -> isSpanish() ? "CONECTANDO" : "CONNECTING";
            case "READY" -> isSpanish() ? "LISTO" : "READY";
            // OFFLINE reads the same in either language.
            case "OFFLINE" -> "OFFLINE";
            // Unknown states are returned in their original casing, not the upper-cased form:
            // "degraded" stays "degraded", and null yields "".
            default -> state == null ? "" : state;
        };
    }

    /**
     * Returns "SI" or "YES" for true depending on language; false is "NO" in both, so only the
     * true branch checks the language.
     */
    static MutableComponent yesNo(boolean value) {
        return Component.literal(value ? (isSpanish() ? "SI" : "YES") : "NO");
    }

    /**
     * English table; returns null for any key it does not list, which str treats as the signal to
     * fall back to the translatable lookup.
     */
    private static String english(String key) {
        return switch (key) {
            case "text.partybox.library_title" -> "PartyBox Library";
            case "text.partybox.token_short" -> "Token";
            case "text.partybox.jams" -> "Jams";
            case "text.partybox.selected_channel" -> "Channel";
            case "text.partybox.channel_apply" -> "OK";
            case "text.partybox.refresh" -> "Refresh";
            case "text.partybox.close" -> "Close";
            case "text.partybox.generate_token" -> "Generate Token";
            case "text.partybox.generate_jam" -> "Generate Jam";
            case "text.partybox.upload_songs" -> "Upload Songs";
            case "text.partybox.new_playlist" -> "New Playlist";
            case "text.partybox.advanced" -> "Advanced";
            case "text.partybox.events" -> "Events";
            case "text.partybox.search" -> "Search";
            case "text.partybox.search_placeholder" -> "Search songs";
            case "text.partybox.play_playlist" -> "Play Playlist";
            case "text.partybox.playlist_builder" -> "Playlist Builder";
            case "text.partybox.edit_playlist" -> "Edit Playlist";
            case "text.partybox.playlist_builder_open_hint" -> "Open the fullscreen builder to create or edit playlists.";
            // Placeholder entries like this one expect exactly one argument; the Spanish entry for
            // the same key must keep the same number of %s so both languages format with the same
            // call.
            case "text.partybox.playlist_builder_selected" -> "Selected playlist: %s";
            case "text.partybox.playlist_builder_empty" -> "Open the builder to start a playlist.";
            case "text.partybox.loading" -> "Loading...";
            case "text.partybox.library_load_failed" -> "Could not load songs from the backend.";
            case "text.partybox.playlist_load_failed" -> "Could not load playlists for this token.";
            case "text.partybox.no_song_selected" -> "Select a song first.";
            case "text.partybox.no_playlist_selected" -> "Select a playlist first.";
            case "text.partybox.playing_song" -> "Queued %s.";
            case "text.partybox.playlist_sent" -> "Playlist %s sent to the channel.";
            case "text.partybox.control_sent" -> "%s command sent.";
            case "text.partybox.stop_short" -> "Stop";
            case "text.partybox.back_short" -> "Back";
            case "text.partybox.skip_short" -> "Skip";
            case "text.partybox.loop_short" -> "Loop";
            case "text.partybox.shuffle_short" -> "Shuffle";
            case "text.partybox.pause_short" -> "Pause";
            case "text.partybox.resume_short" -> "Resume";
            case "text.partybox.stats_title" -> "Channel";
            case "text.partybox.token_ready" -> "Token ready: playlists and playback controls unlocked.";
            case "text.partybox.token_warning" -> "Token missing: songs are visible, playlists and controls stay limited.";
            case "text.partybox.token_error_unauthorized" -> "Error: unauthorized token. Check your token or generate a new one.";
            case "text.partybox.jam_not_owner" -> "This is not your Jam, create a new one or leave current to play music.";
            case "text.partybox.songs_library" -> "Songs";
            case "text.partybox.no_songs_available" -> "No songs available right now.";
            case "text.partybox.song_count" -> "%s songs loaded";
            case "text.partybox.playlists" -> "Playlists";
            case "text.partybox.playlists_hint" -> "Token playlists load here. Songs stay public.";
            case "text.partybox.playlists_need_token" -> "Set a token to load token playlists.";
            case "text.partybox.token_missing_big" -> "No token set";
            case "text.partybox.token_missing_hint" -> "Songs stay visible, but playlists and protected controls need a token.";
            case "text.partybox.no_playlists_available" -> "No playlists available for this token yet.";
            case "text.partybox.playlist_details" -> "Playlist Details";
            // Two placeholders filled in order: first the song count, then the owner, e.g. 12 and
            // "Alex" give "12 songs - owner Alex".
            case "text.partybox.playlist_meta" -> "%s songs - owner %s";
            // Needs six arguments in this order: prev, stop, pause, skip, shuffle, loop. Fewer
            // would make String.format throw in str.
            case "text.partybox.hotkeys" -> "Hotkeys  Prev %s  Stop %s  Pause %s  Skip %s  Shuffle %s  Loop %s";
            case "text.partybox.controls_title" -> "Controls";
            case "text.partybox.control_prev" -> "Previous";
            case "text.partybox.control_stop" -> "Stop";
            case "text.partybox.control_pause" -> "Pause";
            case "text.partybox.control_skip" -> "Skip";
            case "text.partybox.control_shuffle" -> "Shuffle";
            case "text.partybox.control_loop" -> "Loop";
            case "text.partybox.status_label" -> "Status: %s";
            case "text.partybox.latency_label" -> "Latency: %s";
            case "text.partybox.connected_label" -> "Connected: %s";
            case "text.partybox.signal_label" -> "Signal: %s";
            case "text.partybox.server_url" -> "Server URL";
            case "text.partybox.actionbar_player" -> "Actionbar Player";
            case "text.partybox.hud_overlay" -> "HUD Now Playing Overlay";
            case "text.partybox.save" -> "Save";
            case "text.partybox.back" -> "Back";
            case "text.partybox.admin_token" -> "Admin Token";
            case "text.partybox.token_playlist_required_label" -> "Token is required for creating playlists";
            case "text.partybox.token_saved" -> "Token saved. Validation in progress.";
            case "text.partybox.token_generate_hint" -> "Generate a token using your current Minecraft username.";
            case "text.partybox.generating_token" -> "Generating token...";
            case "text.partybox.token_generated_for" -> "Token generated for %s.";
            case "text.partybox.token_generate_failed" -> "Could not generate a token right now.";
            case "text.partybox.token_generate_missing_username" -> "Could not read your Minecraft username.";
            case "text.partybox.jam_code" -> "Jam code";
            // Sample shown in the jam code field; the Spanish table returns the same text.
            case "text.partybox.jam_placeholder" -> "Q7M5K";
            case "text.partybox.jam_joined" -> "Jam %s ready.";
            case "text.partybox.jam_cleared" -> "Jam cleared. Local playback active.";
            case "text.partybox.jam_token_required" -> "A valid token is required to create a jam.";
            case "text.partybox.jam_invalid" -> "Jam not found. Check the code and try again.";
            case "text.partybox.jam_create_failed" -> "Could not create a JAM right now. Try again.";
            case "text.partybox.jam_copied" -> "Jam URL copied to clipboard.";
            case "text.partybox.jam_copy_link" -> "Copy Link";
            case "text.partybox.jam_status" -> "Jam Status";
            case "text.partybox.jam_status_active" -> "Active JAM";
            case "text.partybox.jam_status_inactive" -> "No active JAM";
            case "text.partybox.jam_active_code" -> "Code: %s";
            case "text.partybox.jam_active_link" -> "Link: %s";
            case "text.partybox.jam_generate_hint" -> "Generate a JAM to instantly create a shared listening room.";
            // Hint text for the admin token field; both languages return the same string.
            case "text.partybox.admin_token_placeholder" -> "replace-this-with-a-long-random-secret";
            case "text.partybox.enabled" -> "PartyBox Audio";
            case "text.partybox.disabled" -> "Enable PartyBox First";
            case "text.partybox.connect" -> "Connect";
            case "text.partybox.extra_settings" -> "Token";
            case "text.partybox.songs" -> "Songs";
            case "text.partybox.play_short" -> "Play";
            // The doubled percent survives only because callers pass an argument; formatting then
            // collapses it to one literal "%" after the number.
            case "text.partybox.volume" -> "Volume: %s%%";
            case "text.partybox.playlist_name" -> "Playlist name";
            case "text.partybox.playlist_name_placeholder" -> "Late-night set";
            case "text.partybox.add_selected" -> "Add Selected";
            case "text.partybox.remove_selected_song" -> "Remove Selected";
            case "text.partybox.save_playlist" -> "Save Playlist";
            case "text.partybox.update_playlist" -> "Update Playlist";
            case "text.partybox.clear_playlist" -> "Clear Draft";
            case "text.partybox.builder_songs" -> "Draft Songs";
            case "text.partybox.builder_editing" -> "Editing %s";
            case "text.partybox.playlist_builder_count" -> "%s songs in draft";
            case "text.partybox.song_added_to_playlist" -> "%s added to the draft playlist.";
            case "text.partybox.token_required" -> "A valid token is required for playlists.";
            case "text.partybox.playlist_empty" -> "Add at least one song before saving.";
            case "text.partybox.playlist_saved" -> "Playlist %s saved.";
            case "text.partybox.playlist_save_failed" -> "Could not save the playlist.";
            case "text.partybox.saving_playlist" -> "Saving playlist...";
            case "text.partybox.playlist_updated" -> "Playlist %s updated.";
            case "text.partybox.playlist_update_failed" -> "Could not update the playlist.";
            case "text.partybox.playlist_save_first" -> "Save the playlist first to play it.";
            case "text.partybox.delete_playlist" -> "Delete Playlist";
            case "text.partybox.playlist_deleted" -> "Playlist %s deleted.";
            case "text.partybox.playlist_delete_failed" -> "Could not delete the playlist.";
            // Null here, and not the key itself, is what lets str hand the key to the translatable
            // fallback.
            default -> null;
        };
    }

    /**
     * Spanish table with the same keys as the English one; a key present in English but absent
     * here would not fall back to English for Spanish users but to the translatable lookup.
     */
    private static String spanish(String key) {
        return switch (key) {
            case "text.partybox.library_title" -> "Biblioteca PartyBox";
            case "text.partybox.token_short" -> "Token";
            case "text.partybox.jams" -> "Jams";
            case "text.partybox.selected_channel" -> "Canal";
            case "text.partybox.channel_apply" -> "OK";
            case "text.partybox.refresh" -> "Recargar";
            case "text.partybox.close" -> "Cerrar";
            case "text.partybox.generate_token" -> "Generar Token";
            case "text.partybox.generate_jam" -> "Generar JAM";
            case "text.partybox.upload_songs" -> "Subir Canciones";
            case "text.partybox.new_playlist" -> "Nuevo playlist";
            case "text.partybox.advanced" -> "Avanzado";
            case "text.partybox.events" -> "Eventos";
            case "text.partybox.search" -> "Buscar";
            case "text.partybox.search_placeholder" -> "Buscar canciones";
            case "text.partybox.play_playlist" -> "Reproducir playlist";
            case "text.partybox.playlist_builder" -> "Creador de playlists";
            case "text.partybox.edit_playlist" -> "Editar Playlist";
            case "text.partybox.playlist_builder_open_hint" -> "Abre el editor completo para crear o editar playlists.";
            case "text.partybox.playlist_builder_selected" -> "Playlist seleccionada: %s";
            case "text.partybox.playlist_builder_empty" -> "Abre el editor para empezar un playlist.";
            case "text.partybox.loading" -> "Cargando...";
            case "text.partybox.library_load_failed" -> "No se pudieron cargar las canciones del backend.";
            case "text.partybox.playlist_load_failed" -> "No se pudieron cargar los playlists para este token.";
            case "text.partybox.no_song_selected" -> "Selecciona una cancion primero.";
            case "text.partybox.no_playlist_selected" -> "Selecciona un playlist primero.";
            case "text.partybox.playing_song" -> "Se agrego %s.";
            case "text.partybox.playlist_sent" -> "Playlist %s enviado al canal.";
            case "text.partybox.control_sent" -> "Comando %s enviado.";
            // Several short control labels keep the English word in the Spanish table, so these
            // buttons read the same in both languages.
            case "text.partybox.stop_short" -> "Stop";
            case "text.partybox.back_short" -> "Atras";
            case "text.partybox.skip_short" -> "Skip";
            case "text.partybox.loop_short" -> "Loop";
            case "text.partybox.shuffle_short" -> "Shuffle";
            case "text.partybox.pause_short" -> "Pausa";
            case "text.partybox.resume_short" -> "Seguir";
            case "text.partybox.stats_title" -> "Canal";
            case "text.partybox.token_ready" -> "Token listo: playlists y controles de reproduccion desbloqueados.";
            case "text.partybox.token_warning" -> "Falta token: las canciones se ven, playlists y controles siguen limitados.";
            case "text.partybox.token_error_unauthorized" -> "Error: Token no autorizado, revisa tu token o genera uno nuevo.";
            case "text.partybox.jam_not_owner" -> "Esta JAM no es tuya, crea una nueva o sal de la actual para reproducir musica.";
            case "text.partybox.songs_library" -> "Canciones";
            case "text.partybox.no_songs_available" -> "No hay canciones disponibles ahora mismo.";
            case "text.partybox.song_count" -> "%s canciones cargadas";
            case "text.partybox.playlists" -> "Playlists";
            case "text.partybox.playlists_hint" -> "Tus playlists del token cargan aqui. Las canciones siguen siendo publicas.";
            case "text.partybox.playlists_need_token" -> "Agrega un token para cargar playlists del token.";
            case "text.partybox.token_missing_big" -> "No hay token configurado";
            case "text.partybox.token_missing_hint" -> "Las canciones siguen visibles, pero los playlists y controles protegidos necesitan token.";
            case "text.partybox.no_playlists_available" -> "No hay playlists disponibles para este token todavia.";
            case "text.partybox.playlist_details" -> "Detalle del playlist";
            // Same argument order as the English entry: the song count first, then the owner.
            case "text.partybox.playlist_meta" -> "%s canciones - duenio %s";
            // Must keep six placeholders in the same order as the English hotkeys entry, since
            // callers pass one argument list for both languages.
            case "text.partybox.hotkeys" -> "Hotkeys  Anterior %s  Stop %s  Pausa %s  Skip %s  Shuffle %s  Loop %s";
            case "text.partybox.controls_title" -> "Controles";
            case "text.partybox.control_prev" -> "Anterior";
            case "text.partybox.control_stop" -> "Stop";
            case "text.partybox.control_pause" -> "Pausa";
            case "text.partybox.control_skip" -> "Skip";
            case "text.partybox.control_shuffle" -> "Shuffle";
            case "text.partybox.control_loop" -> "Loop";
            case "text.partybox.status_label" -> "Estado: %s";
            case "text.partybox.latency_label" -> "Latencia: %s";
            case "text.partybox.connected_label" -> "Conectado: %s";
            // Accents and the n with tilde are written as plain ASCII throughout this table, e.g.
            // "Senal" and "cancion".
            case "text.partybox.signal_label" -> "Senal: %s";
            case "text.partybox.server_url" -> "URL del servidor";
            case "text.partybox.actionbar_player" -> "Reproductor en actionbar";
            case "text.partybox.hud_overlay" -> "HUD flotante de Now Playing";
            case "text.partybox.save" -> "Guardar";
            case "text.partybox.back" -> "Volver";
            case "text.partybox.admin_token" -> "Token de admin";
            case "text.partybox.token_playlist_required_label" -> "Se requiere token para crear playlists";
            case "text.partybox.token_saved" -> "Token guardado. Validando...";
            case "text.partybox.token_generate_hint" -> "Genera un token usando tu username actual de Minecraft.";
            case "text.partybox.generating_token" -> "Generando token...";
            case "text.partybox.token_generated_for" -> "Token generado para %s.";
            case "text.partybox.token_generate_failed" -> "No se pudo generar un token en este momento.";
            case "text.partybox.token_generate_missing_username" -> "No se pudo leer tu username de Minecraft.";
            case "text.partybox.jam_code" -> "Codigo JAM";
            case "text.partybox.jam_placeholder" -> "Q7M5K";
            case "text.partybox.jam_joined" -> "JAM %s lista.";
            case "text.partybox.jam_cleared" -> "JAM cerrada. Reproduccion local activa.";
            case "text.partybox.jam_token_required" -> "Se requiere un token valido para crear una JAM.";
            case "text.partybox.jam_invalid" -> "No se encontro la JAM. Revisa el codigo e intenta otra vez.";
            case "text.partybox.jam_create_failed" -> "No se pudo crear la JAM en este momento. Intenta otra vez.";
            case "text.partybox.jam_copied" -> "URL de la JAM copiada al portapapeles.";
            case "text.partybox.jam_copy_link" -> "Copiar Link";
            case "text.partybox.jam_status" -> "Estado de la JAM";
            case "text.partybox.jam_status_active" -> "JAM activa";
            case "text.partybox.jam_status_inactive" -> "No hay JAM activa";
            case "text.partybox.jam_active_code" -> "Codigo: %s";
            case "text.partybox.jam_active_link" -> "Link: %s";
            case "text.partybox.jam_generate_hint" -> "Genera una JAM para crear al instante una sala compartida.";
            case "text.partybox.admin_token_placeholder" -> "replace-this-with-a-long-random-secret";
            case "text.partybox.enabled" -> "Audio de PartyBox";
            case "text.partybox.disabled" -> "Activa PartyBox primero";
            case "text.partybox.connect" -> "Conectar";
            case "text.partybox.extra_settings" -> "Token";
            case "text.partybox.songs" -> "Canciones";
            case "text.partybox.play_short" -> "Play";
            // Same doubled percent as the English entry; with an argument of 40 it renders
            // "Volumen: 40%".
            case "text.partybox.volume" -> "Volumen: %s%%";
            case "text.partybox.playlist_name" -> "Nombre del playlist";
            case "text.partybox.playlist_name_placeholder" -> "Set nocturno";
            case "text.partybox.add_selected" -> "Agregar seleccion";
            case "text.partybox.remove_selected_song" -> "Quitar seleccion";
            case "text.partybox.save_playlist" -> "Guardar playlist";
            case "text.partybox.update_playlist" -> "Actualizar playlist";
            case "text.partybox.clear_playlist" -> "Limpiar borrador";
            case "text.partybox.builder_songs" -> "Canciones del borrador";
            case "text.partybox.builder_editing" -> "Editando %s";
            case "text.partybox.playlist_builder_count" -> "%s canciones en borrador";
            case "text.partybox.song_added_to_playlist" -> "%s agregado al borrador.";
            case "text.partybox.token_required" -> "Se requiere un token valido para playlists.";
            case "text.partybox.playlist_empty" -> "Agrega al menos una cancion antes de guardar.";
            case "text.partybox.playlist_saved" -> "Playlist %s guardado.";
            case "text.partybox.playlist_save_failed" -> "No se pudo guardar el playlist.";
            case "text.partybox.saving_playlist" -> "Guardando playlist...";
            case "text.partybox.playlist_updated" -> "Playlist %s actualizado.";
            case "text.partybox.playlist_update_failed" -> "No se pudo actualizar el playlist.";
            case "text.partybox.playlist_save_first" -> "Guarda el playlist primero para poder reproducirlo.";
            case "text.partybox.delete_playlist" -> "Eliminar playlist";
            case "text.partybox.playlist_deleted" -> "Playlist %s eliminado.";
            case "text.partybox.playlist_delete_failed" -> "No se pudo eliminar el playlist.";
            // An unknown key returns null so str can try the translatable lookup instead.
            default -> null;
        };
    }
}
