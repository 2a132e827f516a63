/*
 * Keeps one WebSocket to the server for outgoing JSON commands, pings and listen requests, and for
 * incoming replies, channel states and binary PCM packets. Text messages are rebuilt from
 * fragments and passed to the client thread. Binary packets are decoded on the socket's own thread
 * and queued into a per-channel player, which is created on the channel's first heard packet.
 * tick, on the client thread, then plays or closes those players according to what the config lets
 * the user hear. Each command carries the trimmed token and the active jam code, and the HTTP
 * helpers derive their address from the stream URL and turn error statuses into failed futures.
 * The config object is shared: setters write and save it, and joining or leaving a jam changes
 * what the server streams by sending listen again.
 */
package com.melvilin.partybox.audio;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvilin.partybox.config.PartyBoxConfig;
import com.melvilin.partybox.gui.PartyBoxChat;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Talks to the PartyBox server: a WebSocket for commands, now-playing state and PCM audio, and the
 * HTTP side for songs, playlists, tokens and jams. Audio plays through one ChannelAudioPlayer per
 * heard channel, ticked on the client thread.
 */
public class AudioStreamClient {
	private static final Gson GSON = new Gson();
	private static final String NOTHING_PLAYING = "Nothing playing";
	/**
	 * A smart command's sent text stays on the action bar for 2000 ms before the now-playing line
	 * takes over again.
	 */
	private static final long PRIORITY_TEXT_MS = 2000L;
	/**
	 * A ping goes out every 40 client ticks, and the counter only advances while a socket is open.
	 */
	private static final int PING_INTERVAL_TICKS = 40;

	public record SongSummary(String filename, String title) {}
	public record PlaylistSummary(String id, String title, int count, String ownerName, List<String> songs) {}
	public record GeneratedToken(String token, String name) {}
	public record JamSession(String code, String url, boolean owner) {}
	/**
	 * A state message as received, plus the local arrival time, so the position can be advanced
	 * locally between messages.
	 */
	private record ChannelState(String title, long position, long duration, boolean paused, long receivedAt) {}

	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	/**
	 * Filled from the socket thread in handlePacket and pruned on the client thread in tick, hence
	 * a concurrent map keyed by channel.
	 */
	private final Map<Integer, ChannelAudioPlayer> players = new ConcurrentHashMap<>();
	/**
	 * Written by handleMessage on the client thread; cleared by disconnect and sendListen so no
	 * stale now-playing survives a reconnect or a change of jam.
	 */
	private final Map<Integer, ChannelState> states = new ConcurrentHashMap<>();

	private PartyBoxConfig config;
	/**
	 * Set only after the handshake succeeds and cleared first by disconnect, so non-null means
	 * connected.
	 */
	private volatile WebSocket socket;
	private volatile boolean connecting;
	/**
	 * Tail of the chain of outgoing text frames; it is only replaced inside send's synchronized
	 * block.
	 */
	private CompletableFuture<?> pendingSend = CompletableFuture.completedFuture(null);
	/**
	 * -1 means no pong since the last connect, which getSignal shows as "--".
	 */
	private volatile long latencyMs = -1;
	/**
	 * Replaced as a whole on each successful song fetch; read by displaySongName and
	 * getSongSuggestions.
	 */
	private volatile List<SongSummary> songCache = List.of();
	private volatile String activeJamUrl = "";
	private volatile boolean jamOwner;
	private Component priorityText;
	private long priorityTextAt;
	private int ticks;

	public AudioStreamClient(PartyBoxConfig config) {
		this.config = config;
	}

	public void reloadConfig(PartyBoxConfig config) {
		// Applies an edited config: the stream reconnects with the new settings if it was up.
		boolean wasConnected = isConnected() || connecting;
		this.config = config;
		disconnect();
		if (config.enabled && wasConnected) connect();
		// Live players get the new master volume here; players created later read it in
		// handlePacket.
		players.values().forEach(player -> player.setGain(config.masterVolume));
	}

	// Connection

	public void connect() {
		// Keeps a second socket from being opened while one is open or still being built.
		if (socket != null || connecting) return;
		connecting = true;
		String url = config.serverUrl;
		try {
			// The callback runs once the handshake finishes. connecting is cleared on both
			// outcomes so a later connect can retry after a failure.
			http.newWebSocketBuilder().buildAsync(URI.create(url), new Listener()).whenComplete((ws, error) -> {
				connecting = false;
				if (error != null) {
					PartyBoxChat.warning("chat.partybox.stream_failed", url);
					return;
				}
				socket = ws;
				PartyBoxChat.info("chat.partybox.stream_connected", url);
				// listen tells the server which jam code, or none, to stream; the song fetch then
				// refreshes the cache used for suggestions and display names.
				sendListen();
				fetchAvailableSongs();
			});
		} catch (IllegalArgumentException error) {
			// URI.create throws on a malformed address before any callback exists, so connecting
			// must be reset here or it would block every later connect.
			connecting = false;
			PartyBoxChat.warning("chat.partybox.stream_failed", url);
		}
	}

	public void disconnect() {
		WebSocket ws = socket;
		// The field is cleared before abort, so the Listener's closed callback sees a different
		// socket and stays silent for a requested disconnect.
		socket = null;
		if (ws != null) ws.abort();
		latencyMs = -1;
		// With no states left, the now-playing methods read as idle while offline.
		states.clear();
	}

	public boolean isConnected() { return socket != null; }

	public boolean isConnecting() { return connecting; }

	public long getLatencyMs() { return latencyMs; }

	public String getSignal() {
		// Example: 120 ms falls through the first two tests and gives "Good"; 300 ms or more gives
		// "Poor".
		if (latencyMs < 0) return "--";
		if (latencyMs < 80) return "Excellent";
		if (latencyMs < 150) return "Good";
		if (latencyMs < 300) return "Fair";
		return "Poor";
	}

	public void sendMenuSnapshot() {
		// Volume goes out as a percentage: 0.5 becomes 50.
		PartyBoxChat.snapshot(getSelectedChannel(), isConnected(), config.hearAll, Math.round(config.masterVolume * 100.0F), getSignal());
	}

	public void shutdownForClientExit() {
		disconnect();
		// Players are closed before the map is emptied, and the config is saved so in-memory
		// settings survive quitting.
		players.values().forEach(ChannelAudioPlayer::close);
		players.clear();
		config.save();
	}

	/**
	 * Runs on the client thread: pings for latency, and ticks the players of the heard channels
	 * while closing the others.
	 */
	public void tick() {
		// ++ticks is only evaluated while a socket is open. The ping carries its send time, which
		// the server echoes back in the pong.
		if (socket != null && ++ticks % PING_INTERVAL_TICKS == 0) {
			JsonObject ping = new JsonObject();
			ping.addProperty("type", "ping");
			ping.addProperty("t", System.currentTimeMillis());
			send(ping);
		}
		// One pass ticks the players that are kept and closes the rest. A channel that is no
		// longer heard (changed selection, hear-all off), or every channel while disconnected,
		// loses its player; a later packet creates a fresh one.
		players.entrySet().removeIf(entry -> {
			if (socket != null && hears(entry.getKey())) {
				entry.getValue().tick();
				return false;
			}
			entry.getValue().close();
			return true;
		});
	}

	private boolean hears(int channel) {
		// Example: with selected channel 1 and hear-all off, only channel 1 is heard; with
		// hear-all on, every channel is.
		return config.hearAll || channel == config.selectedChannel;
	}

	private boolean send(JsonObject message) {
		WebSocket ws = socket;
		// The false result lets sendCommand warn that the stream is not connected.
		if (ws == null) return false;
		// The WebSocket takes one send at a time, so each waits for the one before it.
		synchronized (this) {
			// exceptionally comes first so one failed send does not fail every later message in
			// the chain. The captured ws keeps this send on the socket that was read at entry.
			pendingSend = pendingSend.exceptionally(error -> null).thenCompose(ignored -> ws.sendText(message.toString(), true));
		}
		return true;
	}

	private void sendListen() {
		JsonObject listen = new JsonObject();
		listen.addProperty("type", "listen");
		// An empty jam code asks for the player's own stream.
		listen.addProperty("jam", isJamActive() ? config.activeJamCode : "");
		// Old states belong to the previous listen target, so they are dropped until the server
		// sends new ones.
		states.clear();
		send(listen);
	}

	private class Listener implements WebSocket.Listener {
		/**
		 * Fragments of the current text or binary message collect here until the last one arrives;
		 * then the buffer is reset for the next message.
		 */
		private final StringBuilder text = new StringBuilder();
		private final ByteArrayOutputStream binary = new ByteArrayOutputStream();

		@Override
		public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
			text.append(data);
			if (last) {
				JsonObject message = JsonParser.parseString(text.toString()).getAsJsonObject();
				text.setLength(0);
				// Latency is measured on arrival; everything else is handled on the client thread.
				if ("pong".equals(message.get("type").getAsString())) {
					// Round trip: the pong echoes the ping's send time. A ping sent at 1000 and
					// answered at 1065 gives 65 ms, shown as "Excellent".
					latencyMs = System.currentTimeMillis() - message.get("t").getAsLong();
				} else {
					Minecraft.getInstance().execute(() -> handleMessage(message));
				}
			}
			// request(1) asks the WebSocket for the next fragment, and without it no further
			// callbacks arrive. Returning null lets the data be reused at once, which is why it
			// was appended first.
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
			// The bytes are copied out because the buffer may be reused once this method returns.
			byte[] chunk = new byte[data.remaining()];
			data.get(chunk);
			binary.writeBytes(chunk);
			if (last) {
				// The packet is handled here on the socket thread, not on the client thread.
				handlePacket(ByteBuffer.wrap(binary.toByteArray()));
				binary.reset();
			}
			ws.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
			closed(ws);
			return null;
		}

		@Override
		public void onError(WebSocket ws, Throwable error) {
			closed(ws);
		}

		private void closed(WebSocket ws) {
			// A disconnect asked for here already cleared the socket, so only a lost one is told.
			if (socket != ws) return;
			disconnect();
			PartyBoxChat.warning("chat.partybox.stream_closed");
		}
	}

	private void handlePacket(ByteBuffer data) {
		// Header, big-endian by ByteBuffer default: channel, sample rate and channel count as
		// 4-byte ints, then sequence and generation as 8-byte longs, 28 bytes in all. A 4124-byte
		// packet therefore carries 4096 PCM bytes.
		int channel = data.getInt();
		int sampleRate = data.getInt();
		int channels = data.getInt();
		long sequence = data.getLong();
		long generation = data.getLong();
		byte[] pcm = new byte[data.remaining()];
		data.get(pcm);
		// Packets for unheard channels are dropped after parsing, so no player is created for
		// them.
		if (!hears(channel)) return;
		// The first heard packet of a channel creates its player at the current master volume.
		players.computeIfAbsent(channel, id -> {
			ChannelAudioPlayer player = new ChannelAudioPlayer(id);
			player.setGain(config.masterVolume);
			return player;
		}).enqueue(new AudioPacket(channel, sampleRate, channels, sequence, generation, pcm));
	}

	private void handleMessage(JsonObject message) {
		// A message without a channel field counts as channel 0.
		int channel = message.has("channel") ? message.get("channel").getAsInt() : 0;
		switch (message.get("type").getAsString()) {
			case "state" -> {
				// A state that is not playing removes the entry, so the channel reads as idle.
				if (message.get("playing").getAsBoolean()) {
					states.put(channel, new ChannelState(
							message.get("title").getAsString(),
							message.get("position").getAsLong(),
							message.get("duration").getAsLong(),
							message.get("paused").getAsBoolean(),
							System.currentTimeMillis()));
				} else {
					states.remove(channel);
				}
			}
			// The server's reply text is shown as the queue status of its channel.
			case "reply" -> PartyBoxChat.queueStatus(channel, Component.literal(message.get("message").getAsString()));
			case "error" -> {
				String code = message.get("code").getAsString();
				// Two codes map to translated messages; any other code shows the server's own
				// text.
				if (code.equals("unauthorized")) PartyBoxChat.error("text.partybox.token_error_unauthorized");
				else if (code.equals("forbidden")) PartyBoxChat.warning("text.partybox.jam_not_owner");
				else PartyBoxChat.error("chat.partybox.server_error", message.get("message").getAsString());
			}
			// Unknown message types are ignored.
			default -> { }
		}
	}

	// Commands

	private boolean sendCommand(String action, int channel, String key, String value) {
		// Each command carries the trimmed token and the jam code (empty when no jam is active),
		// whatever the action.
		JsonObject command = new JsonObject();
		command.addProperty("type", "command");
		command.addProperty("action", action);
		command.addProperty("channel", channel);
		command.addProperty("token", config.adminToken.trim());
		command.addProperty("jam", isJamActive() ? config.activeJamCode : "");
		// The optional extra field: play adds, for example, "sound": "tone_a.wav".
		if (key != null) command.addProperty(key, value);
		// When not connected the command is lost after a warning, and false is returned.
		if (send(command)) return true;
		PartyBoxChat.warning("chat.partybox.not_connected");
		return false;
	}

	public void sendPlayCommand(int channel, String sound) { sendCommand("play", channel, "sound", sound); }

	public void sendStopCommand(int channel) { sendCommand("stop", channel, null, null); }

	public void sendStopCommand() { sendStopCommand(getSelectedChannel()); }

	public void sendSkipCommand(int channel) { sendCommand("skip", channel, null, null); }

	public void sendBackCommand(int channel) { sendCommand("back", channel, null, null); }

	public void sendPauseCommand(int channel) { sendCommand("pause", channel, null, null); }

	public void sendResumeCommand(int channel) { sendCommand("resume", channel, null, null); }

	public void sendLoopCommand(int channel) { sendCommand("loop", channel, null, null); }

	public void sendShuffleCommand(int channel) { sendCommand("shuffle", channel, null, null); }

	public void sendPlaylistCommand(int channel, String playlist) { sendCommand("playlist", channel, "playlist", playlist); }

	public void sendEventCommand(int channel, String event) { sendCommand("event", channel, "event", event); }

	/**
	 * Channel 0 asks for the library's songs; a channel asks for its queue.
	 */
	public void sendSongListCommand() { sendCommand("songlist", 0, null, null); }

	public void sendSongListCommand(int channel) { sendCommand("songlist", channel, null, null); }

	/**
	 * Status is not tied to a channel, so it goes out as channel 0.
	 */
	public void sendCommandStatus() { sendCommand("status", 0, null, null); }

	/**
	 * Acts on the selected channel. Without a token, or inside a jam someone else owns, it warns
	 * instead of sending; a sent command shows its short text on the action bar.
	 */
	private boolean sendSmartCommand(String action, String key, String value, String labelKey) {
		// Only the token's local presence is checked here; the server still decides whether the
		// token is valid.
		if (!hasAdminToken()) {
			PartyBoxChat.warning("text.partybox.token_warning");
			return false;
		}
		// jamOwner comes from the last create or join, so a joined jam's guest is stopped here
		// before anything is sent.
		if (isJamActive() && !jamOwner) {
			PartyBoxChat.warning("text.partybox.jam_not_owner");
			return false;
		}
		if (!sendCommand(action, getSelectedChannel(), key, value)) return false;
		// The label is stored with its time; getPriorityActionbarText shows it for 2 s.
		priorityText = Component.translatable("text.partybox.control_sent", Component.translatable(labelKey)).withStyle(ChatFormatting.AQUA);
		priorityTextAt = System.currentTimeMillis();
		return true;
	}

	public boolean sendSmartBackCommand() { return sendSmartCommand("back", null, null, "text.partybox.back_short"); }

	public boolean sendSmartStopCommand() { return sendSmartCommand("stop", null, null, "text.partybox.stop_short"); }

	public boolean sendSmartSkipCommand() { return sendSmartCommand("skip", null, null, "text.partybox.skip_short"); }

	public boolean sendSmartShuffleCommand() { return sendSmartCommand("shuffle", null, null, "text.partybox.shuffle_short"); }

	public boolean sendSmartLoopCommand() { return sendSmartCommand("loop", null, null, "text.partybox.loop_short"); }

	public boolean sendSmartPauseToggleCommand() {
		// The choice follows the selected channel's last state: paused means resume, and anything
		// else, including no state at all, means pause.
		return isPrimaryPlaybackPaused()
				? sendSmartCommand("resume", null, null, "text.partybox.resume_short")
				: sendSmartCommand("pause", null, null, "text.partybox.pause_short");
	}

	public boolean sendSmartPlayCommand(String filename) { return sendSmartCommand("play", "sound", filename, "text.partybox.play_short"); }

	public boolean sendSmartPlaylistCommand(String id) { return sendSmartCommand("playlist", "playlist", id, "text.partybox.play_playlist"); }

	// Now playing

	public String getNowPlaying() {
		ChannelState state = states.get(getSelectedChannel());
		return state == null ? NOTHING_PLAYING : state.title();
	}

	public Component getNowPlayingDisplayText(long now) {
		ChannelState state = states.get(getSelectedChannel());
		if (state == null) return Component.literal(NOTHING_PLAYING).withStyle(ChatFormatting.GRAY);
		// The marker depends on paused, and the times come from the locally advanced position, for
		// example "tone_a  0:05 / 0:30".
		return Component.literal((state.paused() ? "\u23f8 " : "\u266a ") + state.title()
				+ "  " + formatTime(position(state, now)) + " / " + formatTime(state.duration())).withStyle(ChatFormatting.AQUA);
	}

	public Component getPriorityActionbarText(long now) {
		// Example: sent at 10000 ms, it still shows at 11500 and is null from 12000 on.
		return priorityText != null && now - priorityTextAt < PRIORITY_TEXT_MS ? priorityText : null;
	}

	/**
	 * Null while the selected channel is idle, so the action bar is left alone.
	 */
	public Component getActionbarPlayerText(long now) {
		if (!states.containsKey(getSelectedChannel())) return null;
		// The line is prefixed with the channel, as in "CH 1  ", before the now-playing text.
		return Component.literal("CH " + getSelectedChannel() + "  ").withStyle(ChatFormatting.GRAY).append(getNowPlayingDisplayText(now));
	}

	public boolean hasPrimaryPlaybackProgress() {
		ChannelState state = states.get(getSelectedChannel());
		// A zero duration gives no progress, which keeps the division in
		// getPrimaryPlaybackProgress safe.
		return state != null && state.duration() > 0;
	}

	public float getPrimaryPlaybackProgress() {
		ChannelState state = states.get(getSelectedChannel());
		if (state == null || state.duration() <= 0) return 0.0F;
		// Example: 15000 ms into a 60000 ms track gives 0.25; position caps at the duration, so
		// the result never exceeds 1.
		return (float) position(state, System.currentTimeMillis()) / state.duration();
	}

	public boolean isPrimaryPlaybackPaused() { return isChannelPaused(getSelectedChannel()); }

	public boolean isChannelPaused(int channel) {
		ChannelState state = states.get(channel);
		return state != null && state.paused();
	}

	/**
	 * Personal pause reads the same state as the selected channel.
	 */
	public boolean isPersonalPaused() { return isPrimaryPlaybackPaused(); }

	private static long position(ChannelState state, long now) {
		// Example: position 30000 received 5000 ms ago and not paused gives 35000, capped at the
		// duration; a paused channel stays at 30000.
		long played = state.paused() ? 0L : Math.max(0L, now - state.receivedAt());
		return Math.min(state.duration(), state.position() + played);
	}

	private static String formatTime(long millis) {
		long seconds = millis / 1000L;
		// Example: 125000 ms gives 125 s, shown as "2:05".
		return seconds / 60L + ":" + String.format("%02d", seconds % 60L);
	}

	// Library over HTTP

	/**
	 * The HTTP side of the server, found from the stream address as the jam links are.
	 */
	public String httpBaseUrl() {
		return config.serverUrl.replace("ws://", "http://").replace("wss://", "https://").replace(":8765", ":8080").replaceAll("/+$", "");
	}

	/**
	 * Fails with the server's error text (for example "Unauthorized" or "Jam not found") as the
	 * exception message.
	 */
	private CompletableFuture<JsonElement> request(String method, String path, Object body) {
		HttpRequest.Builder builder;
		try {
			builder = HttpRequest.newBuilder(URI.create(httpBaseUrl() + path))
					.timeout(Duration.ofSeconds(10))
					.header("Content-Type", "application/json")
					.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(GSON.toJson(body)));
		} catch (IllegalArgumentException error) {
			// A bad address becomes a failed future, so callers handle it like any other failed
			// request.
			return CompletableFuture.failedFuture(error);
		}
		// The bearer header is added only when a token is set; the token-free calls rely on this.
		if (hasAdminToken()) builder.header("Authorization", "Bearer " + config.adminToken.trim());
		return http.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
			// A blank body becomes JsonNull, so an empty success reply still completes normally.
			JsonElement json = response.body().isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(response.body());
			if (response.statusCode() >= 400) {
				boolean hasText = json.isJsonObject() && json.getAsJsonObject().has("error");
				// Example: a 404 with {"error":"Jam not found"} fails with that text, and one
				// without an error field fails with "HTTP 404". Callers see it wrapped in a
				// CompletionException whose message contains this text, which is why they test
				// with contains.
				throw new IllegalStateException(hasText ? json.getAsJsonObject().get("error").getAsString() : "HTTP " + response.statusCode());
			}
			return json;
		});
	}

	private static String encode(String value) {
		// Ids and codes are URL-encoded before they go into a path segment.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public CompletableFuture<List<SongSummary>> fetchAvailableSongs() {
		return request("GET", "/api/songs", null).thenApply(json -> {
			// The body must be a JSON array of objects with filename and title fields.
			List<SongSummary> songs = List.of(GSON.fromJson(json, SongSummary[].class));
			songCache = songs;
			return songs;
		});
	}

	public CompletableFuture<List<PlaylistSummary>> fetchAvailablePlaylists() {
		// Without a token this fails locally and no request is made.
		if (!hasAdminToken()) return CompletableFuture.failedFuture(new IllegalStateException("Missing token"));
		return request("GET", "/api/playlists", null).thenApply(json -> List.of(GSON.fromJson(json, PlaylistSummary[].class)));
	}

	public CompletableFuture<PlaylistSummary> createPlaylist(String title, List<String> songs) {
		return request("POST", "/api/playlists", Map.of("title", title, "songs", songs))
				.thenApply(json -> GSON.fromJson(json, PlaylistSummary.class));
	}

	public CompletableFuture<PlaylistSummary> updatePlaylist(String id, String title, List<String> songs) {
		return request("PUT", "/api/playlists/" + encode(id), Map.of("title", title, "songs", songs))
				.thenApply(json -> GSON.fromJson(json, PlaylistSummary.class));
	}

	public CompletableFuture<Void> deletePlaylist(String id) {
		// The reply body, if any, is discarded.
		return request("DELETE", "/api/playlists/" + encode(id), null).thenAccept(json -> { });
	}

	public String displaySongName(String filename) {
		for (SongSummary song : songCache) {
			// A cached song is matched by its exact filename.
			if (song.filename().equals(filename)) return song.title();
		}
		// Otherwise the extension is stripped: "tone_a.wav" gives "tone_a", while a name whose
		// only dot is the first character is kept whole.
		int dot = filename.lastIndexOf('.');
		return dot > 0 ? filename.substring(0, dot) : filename;
	}

	public List<String> getSongSuggestions() {
		return songCache.stream().map(SongSummary::filename).toList();
	}

	// Token

	public String getAdminToken() { return config.adminToken; }

	public boolean hasAdminToken() { return config.hasAdminToken(); }

	public void saveAndValidateAdminToken(String token) {
		// Null becomes empty. The token is saved before validation, so it is kept even when the
		// server cannot be reached.
		config.adminToken = token == null ? "" : token.trim();
		config.save();
		if (!hasAdminToken()) {
			PartyBoxChat.warning("text.partybox.token_warning");
			return;
		}
		request("GET", "/api/tokens/validate", null)
				.thenAccept(json -> PartyBoxChat.info("text.partybox.token_ready"))
				.exceptionally(error -> {
					// String.valueOf keeps a null exception message from breaking the contains
					// test.
					String message = String.valueOf(error.getMessage());
					if (message.contains("Unauthorized")) PartyBoxChat.error("text.partybox.token_error_unauthorized");
					else PartyBoxChat.error("chat.partybox.server_error", message);
					return null;
				});
	}

	public CompletableFuture<GeneratedToken> generateAdminToken(String username) {
		// A missing or blank name fails before any request.
		if (username == null || username.isBlank()) return CompletableFuture.failedFuture(new IllegalArgumentException("Missing username"));
		return request("POST", "/api/tokens", Map.of("name", username.trim()))
				.thenApply(json -> GSON.fromJson(json, GeneratedToken.class));
	}

	// Jams

	public CompletableFuture<JamSession> createJam() {
		// Creating a jam needs a token, so without one this fails locally.
		if (!hasAdminToken()) return CompletableFuture.failedFuture(new IllegalStateException("Missing token"));
		return request("POST", "/api/jams", null).thenApply(this::activateJam);
	}

	public CompletableFuture<JamSession> joinJam(String code) {
		// The code is normalized before lookup: " AbC " becomes "abc".
		return request("GET", "/api/jams/" + encode(code.trim().toLowerCase()), null).thenApply(this::activateJam);
	}

	private JamSession activateJam(JsonElement json) {
		JamSession jam = GSON.fromJson(json, JamSession.class);
		// The code and flag are saved so the jam survives a restart, and listen is sent again so
		// the stream switches to the jam.
		config.activeJamCode = jam.code();
		config.sharedListeningEnabled = true;
		config.save();
		activeJamUrl = jam.url();
		jamOwner = jam.owner();
		sendListen();
		return jam;
	}

	public void leaveJam() {
		// Clearing both fields and sending listen again returns the stream to the player's own
		// channels.
		config.activeJamCode = "";
		config.sharedListeningEnabled = false;
		config.save();
		activeJamUrl = "";
		jamOwner = false;
		sendListen();
		PartyBoxChat.info("text.partybox.jam_cleared");
	}

	/**
	 * A jam counts as active only when shared listening is on and a code is set.
	 */
	public boolean isJamActive() { return config.sharedListeningEnabled && !config.activeJamCode.isBlank(); }

	public String getActiveJamCode() { return config.activeJamCode; }

	public String getActiveJamUrl() { return activeJamUrl; }

	/**
	 * A saved code the server no longer knows is dropped; when the server can't be reached the
	 * code is kept.
	 */
	public void validateSavedJamOnStartup() {
		// With no saved code no request is made.
		if (config.activeJamCode.isBlank()) return;
		joinJam(config.activeJamCode).exceptionally(error -> {
			// Only the server's "Jam not found" drops the code; an unreachable server or any other
			// failure keeps it.
			if (String.valueOf(error.getMessage()).contains("Jam not found")) leaveJam();
			return null;
		});
	}

	// Settings

	public boolean isEnabled() { return config.enabled; }

	public void setEnabled(boolean enabled) {
		config.enabled = enabled;
		config.save();
		// Disabling drops the connection; enabling does not connect here.
		if (!enabled) disconnect();
	}

	public String getServerUrl() { return config.serverUrl; }

	/**
	 * A live or pending connection is made again to the new address.
	 */
	public void saveServerUrl(String url) {
		// Null becomes an empty address, and surrounding spaces are trimmed.
		config.serverUrl = url == null ? "" : url.trim();
		config.save();
		if (isConnected() || connecting) {
			disconnect();
			connect();
		}
	}

	/**
	 * A null setting counts as off here, while isHudOverlayShown treats null as on.
	 */
	public boolean isActionbarPlayerShown() { return Boolean.TRUE.equals(config.actionbarPlayer); }

	public void setActionbarPlayerShown(boolean shown) {
		config.actionbarPlayer = shown;
		config.save();
	}

	public boolean isHudOverlayShown() { return !Boolean.FALSE.equals(config.hudOverlay); }

	public void setHudOverlayShown(boolean shown) {
		config.hudOverlay = shown;
		config.save();
	}

	public int getSelectedChannel() { return config.selectedChannel; }

	public void setSelectedChannel(int channel) {
		// The channel passes through PartyBoxConfig.clampChannel before it is saved.
		config.selectedChannel = PartyBoxConfig.clampChannel(channel);
		config.save();
	}

	public float getMasterVolume() { return config.masterVolume; }

	public void setMasterVolume(float volume) {
		// The volume is clamped to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0, then pushed to
		// the live players.
		config.masterVolume = Math.max(0.0F, Math.min(1.0F, volume));
		config.save();
		players.values().forEach(player -> player.setGain(config.masterVolume));
	}
}
