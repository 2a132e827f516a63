// Stand-in for Minecraft's client main class: starts the game with its mods, ticks it at 20 Hz and takes commands from stdin.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

/**
 * The game's Main parses options and then hands over to the client's own loop. This class drives
 * the client itself: it ticks at a fixed 20 Hz on the calling thread, draws one frame per tick,
 * and reads typed lines from stdin as its only input.
 */
public final class Main {
    private static final String USAGE = "Commands: /<command> | key <NAME> | print | click <x> <y> | scroll <x> <y> <amount>"
            + " | type <text> | suggest /<partial command> | modmenu | leave | join | quit";
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource();

    private static Minecraft client;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static List<ModMenuApi> modMenuEntrypoints = List.of();
    private static GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();
    private static boolean stopped;

    private Main() {
    }

    /**
     * Opens the window and sound, loads the mods' entrypoints, runs the client ones, registers the
     * client commands and joins a world. Takes --username NAME (default Player) and --lang CODE
     * (default en_us). Later calls do nothing.
     */
    public static void start(String... args) {
        if (client != null) {
            return;
        }
        // Only --username and --lang are read here, and neither is required. The game's own Main
        // requires launcher options such as --version, which this method ignores.
        String username = "Player";
        String language = "en_us";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) {
                username = args[++i];
            } else if (args[i].equals("--lang")) {
                language = args[++i];
            }
        }
        client = new Minecraft(new User(username));
        client.options.languageCode = language;
        List<ClientModInitializer> clientEntrypoints = FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class);
        modMenuEntrypoints = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        clientEntrypoints.forEach(ClientModInitializer::onInitializeClient);
        dispatcher = new CommandDispatcher<>();
        // Commands are registered once, into one dispatcher kept for the whole run, with a null
        // registry context. Fabric API builds them again for each world joined, with a real
        // context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        join();
    }

    /**
     * One client tick: window events, the queued client-thread work, END_CLIENT_TICK, then a frame.
     */
    public static void tick() {
        GLFW.glfwPollEvents();
        client.runQueuedTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // A frame is drawn exactly once per tick here. The game draws frames separately from its
        // 20 Hz ticks, as often as the frame rate allows.
        lastFrame = client.gui.extractFrame();
    }

    /**
     * What the last tick drew: the open screen, or the HUD when none is open.
     */
    public static GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    /**
     * Does what one typed line says and returns the text to print (empty when there is none).
     */
    public static String run(String line) {
        String text = line.stripLeading();
        if (text.startsWith("/")) {
            return command(text.substring(1));
        }
        int space = text.indexOf(' ');
        String word = space < 0 ? text.strip() : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1);
        String[] numbers = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
        Screen screen = client.gui.screen();
        try {
            switch (word) {
                case "key" -> {
                    int keyCode = InputConstants.keyCode(rest.strip().toUpperCase(Locale.ROOT));
                    if (keyCode < 0) {
                        return "Unknown key: " + rest.strip();
                    }
                    client.keyboardHandler.keyPress(keyCode);
                }
                case "print" -> {
                    return print(screen);
                }
                case "click" -> {
                    if (screen == null) {
                        return "No screen is open.";
                    }
                    client.mouseHandler.click(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]), 0);
                }
                case "scroll" -> {
                    if (screen == null) {
                        return "No screen is open.";
                    }
                    client.mouseHandler.scroll(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]), 0.0, Double.parseDouble(numbers[2]));
                }
                case "type" -> rest.chars().forEach(c -> client.keyboardHandler.charTyped((char) c));
                case "suggest" -> {
                    String input = rest.startsWith("/") ? rest.substring(1) : rest;
                    return String.join(" ", dispatcher.getCompletionSuggestions(input, SOURCE).join().getList());
                }
                case "modmenu" -> {
                    for (ModMenuApi entrypoint : modMenuEntrypoints) {
                        client.gui.setScreen(entrypoint.getModConfigScreenFactory().create(screen));
                    }
                }
                case "leave" -> {
                    if (client.player == null) {
                        return "Not in a world.";
                    }
                    // Fabric API passes the connection's packet listener here. This stub passes
                    // null, so disconnect listeners can rely only on the client argument.
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
                    client.player = null;
                }
                case "join" -> {
                    if (client.player != null) {
                        return "Already in a world.";
                    }
                    join();
                }
                case "quit" -> {
                    ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
                    stopped = true;
                }
                default -> {
                    return USAGE;
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return USAGE;
        }
        return "";
    }

    /**
     * Starts the game, then ticks at 20 Hz on this thread, running one line from stdin after each
     * tick, until quit or the end of input.
     */
    public static void main(String[] args) throws InterruptedException {
        start(args);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println("Cannot read stdin: " + e);
            }
            lines.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (!stopped) {
            tick();
            String line = lines.poll();
            if (line != null) {
                String output = run(line);
                if (!output.isEmpty()) {
                    System.out.println(output);
                }
            }
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } else {
                nextTick = System.nanoTime();
            }
        }
        client.close();
        System.exit(0);
    }

    private static void join() {
        client.player = new LocalPlayer();
        // Fabric API passes the connection's packet listener and packet sender here. This stub
        // passes null for both, so join listeners can rely only on the client argument.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
    }

    private static String command(String input) {
        try {
            dispatcher.execute(input, SOURCE);
            return "";
        } catch (CommandSyntaxException e) {
            return e.getMessage();
        }
    }

    private static String print(Screen screen) {
        String header = screen == null ? "HUD" : "Screen: " + screen.getTitle().getString();
        String actionBar = client.player == null || client.player.getOverlayMessage() == null
                ? "" : "Action bar: " + client.player.getOverlayMessage().getString();
        return (header + System.lineSeparator() + lastFrame.describe() + actionBar).stripTrailing();
    }
}
