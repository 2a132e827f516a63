// Stand-in for Minecraft's client class Minecraft: the window, screens, input, sound, player and the client thread's work queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public final class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public LocalPlayer player;

    private final Window window;
    private final SoundManager soundManager;
    private final User user;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /**
     * Opens the window and the sound device. There is one client per program.
     */
    public Minecraft(User user) {
        instance = this;
        this.user = user;
        this.window = new Window("Minecraft");
        this.soundManager = new SoundManager();
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
    }

    /**
     * The client, or null before the host has made it.
     */
    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public User getUser() {
        return user;
    }

    /**
     * Queues work for the client thread, from any thread; it runs at the start of the next tick.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Host side: runs the work queued so far (work queued meanwhile waits for the next tick).
     */
    public void runQueuedTasks() {
        for (int count = tasks.size(); count > 0; count--) {
            tasks.poll().run();
        }
    }

    /**
     * Host side: closes the sound device and the window.
     */
    public void close() {
        soundManager.close();
        window.close();
    }
}
