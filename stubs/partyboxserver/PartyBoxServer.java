// Stand-in for the PartyBox server, which can't be had here: a small working replacement that
// answers what the mod's AudioStreamClient and VersionCheckService ask. WebSocket (commands, state, 100 ms PCM packets) and
// HTTP (songs, tokens, playlists, jams, version) on 127.0.0.1; all state lives in memory.
package partyboxserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class PartyBoxServer {
    /** int channel, int sampleRate, int channels, long sequence, long generation. */
    static final int HEADER_BYTES = 28;
    private static final Set<String> ACTIONS = Set.of("play", "stop", "skip", "back", "pause", "resume",
            "loop", "shuffle", "playlist", "event", "songlist", "status");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path folder;
    private final int httpPort;
    private final String latestVersion;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new LinkedHashMap<>();           // token -> name
    private final Map<String, Playlist> playlists = new LinkedHashMap<>();      // id -> playlist
    private final Map<String, String> jams = new LinkedHashMap<>();             // code -> owner token
    private final Map<String, Map<Integer, Channel>> scopes = new LinkedHashMap<>(); // "" or jam code
    private int nextPlaylistId = 1;
    private long nextGeneration = 1;
    private long ticks;
    private HttpServer http;
    private WebSocketServer ws;
    private ScheduledExecutorService ticker;

    private static final class Playlist {
        String id;
        String title;
        String ownerToken;
        List<String> songs;
    }

    private static final class Channel {
        final String scope;
        final int number;
        final List<String> queue = new ArrayList<>();
        final Deque<String> history = new ArrayDeque<>();
        boolean paused;
        boolean loop;
        boolean shuffle;
        String current;          // filename, null when idle
        byte[] pcm;
        int sampleRate;
        int channels;
        long frames;             // frames in pcm
        long sent;               // frames already streamed
        long packetsInPass;      // packets streamed since the track (or its loop) started
        long generation;
        long sequence;

        Channel(String scope, int number) {
            this.scope = scope;
            this.number = number;
        }
    }

    private PartyBoxServer(Path folder, int httpPort, String latestVersion) {
        this.folder = folder;
        this.httpPort = httpPort;
        this.latestVersion = latestVersion;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: PartyBoxServer <folder of WAV files> [--ws-port 8765] [--http-port 8080]"
                    + " [--latest-version 1.0.0]");
            System.exit(2);
        }
        int wsPort = 8765;
        int httpPort = 8080;
        String version = "1.0.0";
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ws-port" -> wsPort = Integer.parseInt(args[i + 1]);
                case "--http-port" -> httpPort = Integer.parseInt(args[i + 1]);
                case "--latest-version" -> version = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        PartyBoxServer server = start(Path.of(args[0]), wsPort, httpPort, version);
        System.out.println("PartyBox server stand-in: ws://127.0.0.1:" + wsPort + " http://127.0.0.1:" + httpPort
                + ", " + server.songs().size() + " songs in " + args[0] + ", latest version " + version);
    }

    /** Starts both sides; returns once both ports listen. */
    public static PartyBoxServer start(Path folder, int wsPort, int httpPort, String latestVersion) throws IOException {
        PartyBoxServer server = new PartyBoxServer(folder, httpPort, latestVersion);
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        server.ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment("");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                server.handleMessage(conn, message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    failure[0] = ex;
                    started.countDown();
                }
            }
        };
        server.ws.setReuseAddr(true);
        server.ws.setTcpNoDelay(true);
        server.ws.start();
        try {
            started.await(10, TimeUnit.SECONDS);
            if (failure[0] != null || started.getCount() > 0) {
                throw new IOException("WebSocket port " + wsPort + " could not be opened", failure[0]);
            }
            // Created only once the WebSocket side listens: an HttpServer that never started keeps its port.
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException | InterruptedException e) {
            try {
                server.ws.stop();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            throw e instanceof IOException io ? io : new IOException(e);
        }
        server.http.createContext("/", server::handleHttp);
        server.http.start();
        server.ticker = Executors.newSingleThreadScheduledExecutor();
        server.ticker.scheduleAtFixedRate(server::tick, 100, 100, TimeUnit.MILLISECONDS);
        return server;
    }

    /** Stops streaming and closes both ports. */
    public void stop() {
        ticker.shutdownNow();
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- songs ----

    private List<String> songs() {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(Files::isRegularFile)
                    .map(p -> p.getFileName().toString())
                    .filter(n -> n.toLowerCase(Locale.ROOT).endsWith(".wav"))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    private static String title(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    /** Decodes a WAV file into the channel as PCM_SIGNED 16-bit little-endian; false when it can't. */
    private boolean load(Channel c, String filename) {
        try (AudioInputStream source = AudioSystem.getAudioInputStream(folder.resolve(filename).toFile())) {
            AudioFormat from = source.getFormat();
            int channels = Math.min(2, from.getChannels());
            AudioFormat to = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, from.getSampleRate(), 16,
                    channels, channels * 2, from.getSampleRate(), false);
            try (InputStream pcm = AudioSystem.getAudioInputStream(to, source)) {
                c.pcm = pcm.readAllBytes();
            }
            c.sampleRate = Math.round(from.getSampleRate());
            c.channels = channels;
            c.frames = c.pcm.length / (channels * 2L);
            return true;
        } catch (Exception e) {
            System.err.println("PartyBox server stand-in: cannot decode " + filename + ": " + e);
            return false;
        }
    }

    // ---- channel state (every caller holds the lock) ----

    private Channel channel(String scope, int number) {
        return scopes.computeIfAbsent(scope, s -> new TreeMap<>()).computeIfAbsent(number, n -> new Channel(scope, n));
    }

    private boolean startTrack(Channel c, String filename) {
        if (!songs().contains(filename) || !load(c, filename)) {
            return false;
        }
        c.current = filename;
        c.sent = 0;
        c.packetsInPass = 0;
        c.sequence = 0;
        c.generation = nextGeneration++;
        c.paused = false;
        return true;
    }

    private void clear(Channel c) {
        c.current = null;
        c.pcm = null;
        c.sent = 0;
        c.paused = false;
        c.generation = nextGeneration++;
    }

    /** Moves the current track to history and starts the next queued one (random with shuffle); stops when none. */
    private void advance(Channel c, boolean first) {
        if (c.current != null) {
            c.history.addLast(c.current);
        }
        while (!c.queue.isEmpty()) {
            int index = c.shuffle && !first ? random.nextInt(c.queue.size()) : 0;
            if (startTrack(c, c.queue.remove(index))) {
                return;
            }
        }
        clear(c);
    }

    /** Every 100 ms: one packet per playing channel, and the state of each once a second. */
    private synchronized void tick() {
        ticks++;
        for (Map<Integer, Channel> channels : scopes.values()) {
            for (Channel c : channels.values()) {
                if (c.current == null || c.paused) {
                    continue;
                }
                if (c.sent >= c.frames) {
                    if (c.loop) {
                        c.sent = 0;
                        c.packetsInPass = 0;
                    } else {
                        advance(c, false);
                        broadcastState(c);
                        if (c.current == null) {
                            continue;
                        }
                    }
                }
                // Frame counts are cumulative so odd rates (e.g. 11025 Hz) stay exact over time.
                long end = Math.min(c.frames, (c.packetsInPass + 1) * c.sampleRate / 10);
                int frameBytes = c.channels * 2;
                int length = (int) ((end - c.sent) * frameBytes);
                ByteBuffer packet = ByteBuffer.allocate(HEADER_BYTES + length);
                packet.putInt(c.number).putInt(c.sampleRate).putInt(c.channels)
                        .putLong(c.sequence).putLong(c.generation);
                packet.put(c.pcm, (int) (c.sent * frameBytes), length);
                for (WebSocket conn : ws.getConnections()) {
                    if (c.scope.equals(conn.getAttachment())) {
                        send(conn, packet.array());
                    }
                }
                c.sent = end;
                c.packetsInPass++;
                c.sequence++;
                if (ticks % 10 == 0) {
                    broadcastState(c);
                }
            }
        }
    }

    private JsonObject state(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "state");
        o.addProperty("channel", c.number);
        o.addProperty("playing", c.current != null);
        o.addProperty("title", c.current == null ? "" : title(c.current));
        o.addProperty("filename", c.current == null ? "" : c.current);
        o.addProperty("position", c.current == null ? 0 : c.sent * 1000 / c.sampleRate);
        o.addProperty("duration", c.current == null ? 0 : c.frames * 1000 / c.sampleRate);
        o.addProperty("paused", c.paused);
        o.addProperty("loop", c.loop);
        o.addProperty("shuffle", c.shuffle);
        o.addProperty("queue", c.queue.size());
        return o;
    }

    private void broadcastState(Channel c) {
        String text = GSON.toJson(state(c));
        for (WebSocket conn : ws.getConnections()) {
            if (c.scope.equals(conn.getAttachment())) {
                send(conn, text);
            }
        }
    }

    private static void send(WebSocket conn, String text) {
        try {
            conn.send(text);
        } catch (WebsocketNotConnectedException e) {
            // closed meanwhile; the server drops the connection itself
        }
    }

    private static void send(WebSocket conn, byte[] packet) {
        try {
            conn.send(packet);
        } catch (WebsocketNotConnectedException e) {
            // as above
        }
    }

    // ---- WebSocket messages ----

    private synchronized void handleMessage(WebSocket conn, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        switch (str(m, "type")) {
            case "listen" -> {
                String scope = str(m, "jam").trim().toLowerCase(Locale.ROOT);
                conn.setAttachment(scope);
                for (Channel c : scopes.getOrDefault(scope, Map.of()).values()) {
                    if (c.current != null) {
                        send(conn, GSON.toJson(state(c)));
                    }
                }
            }
            case "ping" -> {
                JsonObject pong = new JsonObject();
                pong.addProperty("type", "pong");
                pong.add("t", m.get("t"));
                send(conn, GSON.toJson(pong));
            }
            case "command" -> command(conn, m);
            default -> {
            }
        }
    }

    private void command(WebSocket conn, JsonObject m) {
        String action = str(m, "action");
        int number = m.has("channel") && m.get("channel").isJsonPrimitive() ? m.get("channel").getAsInt() : 0;
        String token = str(m, "token");
        String jam = str(m, "jam").trim().toLowerCase(Locale.ROOT);
        if (!ACTIONS.contains(action)) {
            error(conn, action, number, "bad_request", "Unknown action: " + action);
            return;
        }
        if (!jam.isEmpty() && !jams.containsKey(jam)) {
            error(conn, action, number, "not_found", "Jam not found");
            return;
        }
        if (action.equals("songlist") || action.equals("status")) {
            reply(conn, action, number, action.equals("status") ? status(jam) : songlist(jam, number));
            return;
        }
        if (!tokens.containsKey(token)) {
            error(conn, action, number, "unauthorized", "Unauthorized");
            return;
        }
        if (!jam.isEmpty() && !jams.get(jam).equals(token)) {
            error(conn, action, number, "forbidden", "Not the jam owner");
            return;
        }
        if (number < 1 || number > 255) {
            error(conn, action, number, "bad_request", "Channel must be 1 to 255");
            return;
        }
        Channel c = channel(jam, number);
        String message;
        switch (action) {
            case "play" -> {
                String sound = str(m, "sound");
                if (!songs().contains(sound)) {
                    error(conn, action, number, "not_found", "Song not found: " + sound);
                    return;
                }
                if (c.current == null) {
                    if (!startTrack(c, sound)) {
                        error(conn, action, number, "bad_request", "Cannot decode " + sound);
                        return;
                    }
                    message = "Now playing " + title(sound) + " on channel " + number;
                } else {
                    c.queue.add(sound);
                    message = "Queued " + title(sound) + " on channel " + number + " (" + c.queue.size() + " waiting)";
                }
            }
            case "stop" -> {
                if (c.current != null) {
                    c.history.addLast(c.current);
                }
                c.queue.clear();
                clear(c);
                message = "Stopped channel " + number;
            }
            case "skip" -> {
                advance(c, false);
                message = c.current == null ? "Queue empty, stopped channel " + number
                        : "Skipped to " + title(c.current) + " on channel " + number;
            }
            case "back" -> {
                if (!c.history.isEmpty()) {
                    String previous = c.history.removeLast();
                    if (c.current != null) {
                        c.queue.add(0, c.current);
                    }
                    if (!startTrack(c, previous)) {
                        error(conn, action, number, "not_found", "Song not found: " + previous);
                        return;
                    }
                    message = "Back to " + title(previous) + " on channel " + number;
                } else if (c.current != null) {
                    startTrack(c, c.current);
                    message = "Restarted " + title(c.current) + " on channel " + number;
                } else {
                    message = "Nothing to go back to on channel " + number;
                }
            }
            case "pause", "resume" -> {
                boolean pause = action.equals("pause");
                if (c.current == null) {
                    message = "Nothing is playing on channel " + number;
                } else if (c.paused == pause) {
                    message = "Channel " + number + (pause ? " is already paused" : " is not paused");
                } else {
                    c.paused = pause;
                    message = (pause ? "Paused channel " : "Resumed channel ") + number;
                }
            }
            case "loop" -> {
                c.loop = !c.loop;
                message = "Loop " + (c.loop ? "on" : "off") + " for channel " + number;
            }
            case "shuffle" -> {
                c.shuffle = !c.shuffle;
                message = "Shuffle " + (c.shuffle ? "on" : "off") + " for channel " + number;
            }
            case "playlist" -> {
                Playlist p = playlists.get(str(m, "playlist"));
                if (p == null) {
                    error(conn, action, number, "not_found", "Playlist not found");
                    return;
                }
                c.queue.clear();
                c.queue.addAll(p.songs);
                advance(c, true);
                message = c.current == null ? "Playlist " + p.title + " has nothing to play"
                        : "Playing playlist " + p.title + " (" + p.songs.size() + " songs) on channel " + number;
            }
            default -> { // event
                String event = str(m, "event");
                String song = songs().stream().filter(f -> title(f).equals(event)).findFirst().orElse(null);
                if (song == null) {
                    error(conn, action, number, "not_found", "Event not found: " + event);
                    return;
                }
                String previous = c.current;
                if (!startTrack(c, song)) {
                    error(conn, action, number, "bad_request", "Cannot decode " + song);
                    return;
                }
                if (previous != null) {
                    c.history.addLast(previous);
                }
                message = "Event " + event + ": playing " + title(song) + " on channel " + number;
            }
        }
        broadcastState(c);
        reply(conn, action, number, message);
    }

    private String songlist(String jam, int number) {
        if (number == 0) {
            List<String> songs = songs();
            return songs.isEmpty() ? "The library is empty"
                    : "Library (" + songs.size() + " songs): " + String.join(", ", songs);
        }
        Channel c = scopes.getOrDefault(jam, Map.of()).get(number);
        if (c == null || c.current == null) {
            return "Channel " + number + " is idle";
        }
        return "Channel " + number + ": playing " + c.current + "; queue: "
                + (c.queue.isEmpty() ? "empty" : String.join(", ", c.queue));
    }

    private String status(String jam) {
        List<String> lines = new ArrayList<>();
        for (Channel c : scopes.getOrDefault(jam, Map.of()).values()) {
            if (c.current != null) {
                lines.add("Channel " + c.number + ": " + title(c.current) + " " + time(c.sent * 1000 / c.sampleRate)
                        + "/" + time(c.frames * 1000 / c.sampleRate) + (c.paused ? " (paused)" : "")
                        + (c.loop ? " (loop)" : "") + (c.queue.isEmpty() ? "" : ", " + c.queue.size() + " queued"));
            }
        }
        return lines.isEmpty() ? "Nothing is playing" : String.join("; ", lines);
    }

    private static String time(long ms) {
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    private static void reply(WebSocket conn, String action, int number, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "reply");
        o.addProperty("action", action);
        o.addProperty("channel", number);
        o.addProperty("message", message);
        send(conn, GSON.toJson(o));
    }

    private static void error(WebSocket conn, String action, int number, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "error");
        o.addProperty("action", action);
        o.addProperty("channel", number);
        o.addProperty("code", code);
        o.addProperty("message", message);
        send(conn, GSON.toJson(o));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    // ---- HTTP ----

    private void handleHttp(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        synchronized (this) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
            boolean authorized = tokens.containsKey(token);
            JsonObject in = readJson(ex);
            if (method.equals("GET") && path.equals("/api/songs")) {
                JsonArray songs = new JsonArray();
                for (String f : songs()) {
                    JsonObject s = new JsonObject();
                    s.addProperty("filename", f);
                    s.addProperty("title", title(f));
                    songs.add(s);
                }
                body = songs;
            } else if (method.equals("GET") && path.equals("/api/version")) {
                body = obj("version", latestVersion);
            } else if (method.equals("POST") && path.equals("/api/tokens")) {
                String name = str(in, "name").trim();
                if (name.isEmpty()) {
                    status = 400;
                    body = obj("error", "Missing username");
                } else {
                    String newToken = HexFormat.of().formatHex(randomBytes(16));
                    tokens.put(newToken, name);
                    body = obj("token", newToken);
                    ((JsonObject) body).addProperty("name", name);
                }
            } else if (method.equals("GET") && path.startsWith("/api/jams/")) {
                String code = path.substring("/api/jams/".length()).toLowerCase(Locale.ROOT);
                if (jams.containsKey(code)) {
                    body = jam(ex, code, authorized && jams.get(code).equals(token));
                } else {
                    status = 404;
                    body = obj("error", "Jam not found");
                }
            } else if (!authorized && (path.equals("/api/tokens/validate") || path.startsWith("/api/playlists")
                    || path.equals("/api/jams"))) {
                status = 401;
                body = obj("error", "Unauthorized");
            } else if (method.equals("GET") && path.equals("/api/tokens/validate")) {
                body = obj("name", tokens.get(token));
            } else if (method.equals("POST") && path.equals("/api/jams")) {
                String code;
                do {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 5; i++) {
                        sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
                    }
                    code = sb.toString();
                } while (jams.containsKey(code));
                jams.put(code, token);
                body = jam(ex, code, true);
            } else if (method.equals("GET") && path.equals("/api/playlists")) {
                JsonArray list = new JsonArray();
                for (Playlist p : playlists.values()) {
                    if (p.ownerToken.equals(token)) {
                        list.add(playlist(p));
                    }
                }
                body = list;
            } else if (method.equals("POST") && path.equals("/api/playlists")) {
                Playlist p = new Playlist();
                p.id = "p" + nextPlaylistId++;
                p.ownerToken = token;
                fill(p, in);
                playlists.put(p.id, p);
                body = playlist(p);
            } else if ((method.equals("PUT") || method.equals("DELETE")) && path.startsWith("/api/playlists/")) {
                Playlist p = playlists.get(path.substring("/api/playlists/".length()));
                if (p == null || !p.ownerToken.equals(token)) {
                    status = 404;
                    body = obj("error", "Playlist not found");
                } else if (method.equals("PUT")) {
                    fill(p, in);
                    body = playlist(p);
                } else {
                    playlists.remove(p.id);
                    body = new JsonObject();
                }
            } else {
                status = 404;
                body = obj("error", "Not found");
            }
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private JsonObject jam(HttpExchange ex, String code, boolean owner) {
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonObject o = obj("code", code);
        o.addProperty("url", "http://" + (host == null ? "127.0.0.1:" + httpPort : host) + "/jam/" + code);
        o.addProperty("owner", owner);
        return o;
    }

    private void fill(Playlist p, JsonObject in) {
        String title = str(in, "title").trim();
        p.title = title.isEmpty() ? "Playlist " + p.id : title;
        p.songs = new ArrayList<>();
        if (in.has("songs") && in.get("songs").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("songs")) {
                if (e.isJsonPrimitive()) {
                    p.songs.add(e.getAsString());
                }
            }
        }
    }

    private JsonObject playlist(Playlist p) {
        JsonObject o = obj("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("count", p.songs.size());
        o.addProperty("ownerName", tokens.get(p.ownerToken));
        JsonArray songs = new JsonArray();
        p.songs.forEach(songs::add);
        o.add("songs", songs);
        return o;
    }
}
