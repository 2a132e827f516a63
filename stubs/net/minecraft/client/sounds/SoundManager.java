// Stand-in for Minecraft's SoundManager: owns the OpenAL device and context; game sounds are only recorded.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public final class SoundManager {
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();
    private long device;
    private long context;

    /**
     * Opens the default OpenAL device and makes a context current, so the mod's OpenAL sources
     * play. When no device opens, the game goes on without sound.
     */
    public SoundManager() {
        try {
            device = ALC10.alcOpenDevice((ByteBuffer) null);
        } catch (RuntimeException | LinkageError e) {
            System.err.println("OpenAL is not available: " + e);
            device = 0L;
        }
        if (device == 0L) {
            System.err.println("No OpenAL device opened; running without sound.");
            return;
        }
        ALCCapabilities deviceCapabilities = ALC.createCapabilities(device);
        context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(deviceCapabilities);
    }

    public boolean hasAudioDevice() {
        return device != 0L;
    }

    /**
     * Game sounds make no noise here; they are kept so a run can tell which ones played.
     */
    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public List<SoundInstance> played() {
        return List.copyOf(played);
    }

    public void close() {
        if (device == 0L) {
            return;
        }
        ALC10.alcMakeContextCurrent(0L);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
        device = 0L;
    }
}
