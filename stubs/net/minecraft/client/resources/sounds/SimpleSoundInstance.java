// Stand-in for Minecraft's SimpleSoundInstance: a sound with a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) implements SoundInstance {
    public static SimpleSoundInstance forUI(SoundEvent sound, float volume, float pitch) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
