/*
 * A shared harness that starts one PartyBoxServer and one game client per JVM, and gives tests
 * helpers to drive them. The server plays two generated WAV tones. The client is launched through
 * Main.start after a partybox.json config pointing at that server has been written. Everything
 * written to System.err is copied into LOG. Tests take a mark and then wait, with awaitLog or
 * until, for text that appears after it. All waiting works by ticking the game through Main.tick
 * with 50 ms sleeps. reset calls start, so a test can begin with reset alone.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.fail;

import com.melvilin.partybox.audio.AudioStreamClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

import partyboxserver.PartyBoxServer;

/**
 * One game for all tests: the server stand-in on two WAV files, and the client started the way
 * the start main does it, with a config that points at that server.
 */
public final class TestGame {
    /**
     * Holds everything printed to System.err since start. StringBuffer is synchronized, so writes
     * from several threads append without corrupting it.
     */
    static final StringBuffer LOG = new StringBuffer();
    /**
     * The temporary folder of WAV files; once it is non-null it also serves as the flag that start
     * has already run.
     */
    static Path songs;
    /**
     * Cached by useToken so the admin token is generated only once per run.
     */
    private static String token;

    private TestGame() {
    }

    static synchronized void start() throws Exception {
        // Later calls return at once, so every test may call start; synchronized keeps two callers
        // from starting everything twice.
        if (songs != null) {
            return;
        }
        PrintStream err = System.err;
        // Single-byte writes are appended as one char each, array writes are decoded with the
        // default charset, and either way the bytes also reach the old stderr; autoflush is on.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                LOG.append((char) b);
                err.write(b);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                LOG.append(new String(bytes, offset, length));
                err.write(bytes, offset, length);
            }
        }, true));
        songs = Files.createTempDirectory("songs");
        writeTone(songs.resolve("tone_a.wav"), 440);
        writeTone(songs.resolve("tone_b.wav"), 660);
        // Version 1.0.0 is the one VersionCheckTest expects the mod to have; the config below
        // points the client at port 8765.
        PartyBoxServer.start(songs, 8765, 8080, "1.0.0");
        Path config = FabricLoader.getInstance().getConfigDir().resolve("partybox.json");
        Files.createDirectories(config.getParent());
        // Written before Main.start so the client reads this server URL, channel and jam settings
        // when it starts.
        Files.writeString(config, "{\"serverUrl\": \"ws://127.0.0.1:8765\", \"selectedChannel\": 0,"
                + " \"activeJamCode\": \"gone1\", \"sharedListeningEnabled\": true}");
        Main.start();
        // Blocks, ticking, for at most ten seconds until the stream client reports connected.
        until(() -> client().isConnected(), "connected");
    }

    /**
     * Twenty seconds of a 16-bit mono sine.
     */
    private static void writeTone(Path path, int frequency) throws Exception {
        float rate = 22050;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // rate * 20 gives 441000 samples, twenty seconds at 22050 Hz.
        for (int i = 0; i < rate * 20; i++) {
            // An amplitude of 8000 stays well inside the 16-bit range, so the cast never wraps.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * frequency * i / rate));
            // ByteArrayOutputStream.write keeps only the low 8 bits, so the low byte goes first
            // and sample >> 8 supplies the high byte: little-endian, matching bigEndian false
            // below.
            pcm.write(sample);
            pcm.write(sample >> 8);
        }
        byte[] bytes = pcm.toByteArray();
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        // The frame count is bytes.length / 2 because each mono 16-bit frame is two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / 2),
                AudioFileFormat.Type.WAVE, new File(path.toString()));
    }

    static AudioStreamClient client() {
        return PartyBoxClient.STREAM_CLIENT;
    }

    static Minecraft game() {
        return Minecraft.getInstance();
    }

    /**
     * Ticks the game at 20 Hz until the condition holds, failing after ten seconds.
     */
    static void until(BooleanSupplier condition, String what) {
        // The deadline is checked before each tick, so a condition gets roughly 200 ticks of 50
        // ms.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws, ending the loop; the message adds the last frame's text to show
                // what was on screen.
                fail("Timed out waiting for: " + what + "\nScreen:\n" + Main.lastFrame().describe());
            }
            ticks(1);
        }
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Main.tick();
            try {
                // The sleep gives 20 ticks a second of real time, so work on other threads can
                // progress between ticks.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Where the log stands now, for awaitLog.
     */
    static int mark() {
        // Pass this to awaitLog so only text logged after this point counts.
        return LOG.length();
    }

    static void awaitLog(int from, String text) {
        // indexOf starting at the mark ignores matches logged earlier.
        until(() -> LOG.indexOf(text, from) >= 0, "log line: " + text);
    }

    static String run(String line) {
        String output = Main.run(line);
        // One tick lets the game act on the command before the caller inspects anything.
        ticks(1);
        return output;
    }

    static String screen() {
        return Main.lastFrame().describe();
    }

    /**
     * Clicks the middle of the first text on screen that reads exactly this label.
     */
    static void click(String label) {
        GuiGraphicsExtractor.Text text = Main.lastFrame().texts().stream()
                .filter(candidate -> candidate.text().equals(label))
                .findFirst()
                .orElseThrow(() -> new AssertionError("No '" + label + "' on screen:\n" + screen()));
        // The click point assumes 6 px per character and an 8 px line: 'Play' drawn at (100, 50)
        // is clicked at (112, 54).
        run("click " + (text.x() + label.length() * 3) + " " + (text.y() + 4));
    }

    /**
     * A valid token of the player's, generated once through the mod.
     */
    static void useToken() {
        if (token == null) {
            // join blocks until the server answers, and throws if generation failed.
            token = client().generateAdminToken("Tester").join().token();
        }
        // This runs on every call, so a token changed or cleared by an earlier test is restored.
        client().saveAndValidateAdminToken(token);
    }

    static void closeScreen() {
        game().gui.setScreen(null);
        ticks(1);
    }

    /**
     * Back to the shared starting point: token set, no jam, channel 1 selected and stopped.
     */
    static void reset() throws Exception {
        start();
        closeScreen();
        client().setEnabled(true);
        if (!client().isConnected()) {
            // Reconnects when an earlier test dropped the connection or disabled the client.
            client().connect();
            until(() -> client().isConnected(), "connected");
        }
        useToken();
        if (client().isJamActive()) {
            client().leaveJam();
        }
        client().setSelectedChannel(1);
        client().sendStopCommand(1);
        // Waits until the server confirms the stop: the channel is not paused and now-playing
        // reads "Nothing playing".
        until(() -> !client().isChannelPaused(1) && "Nothing playing".equals(client().getNowPlaying()), "channel 1 idle");
    }
}
