/*
 * Plays a test tone through the game's real OpenAL device and finds the playing source by its
 * gain, so the master volume doubles as a marker. It covers sample rate, playback progress, a
 * second track on the same channel, volume changes and the hear-all rule for other channels.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

class AudioTest {
    @Test
    void theSelectedChannelsPcmPlaysThroughOpenAlAtTheMasterVolume() throws Exception {
        TestGame.reset();
        // Without an audio device no source would ever play, so the test stops here with a hint.
        assertTrue(TestGame.game().getSoundManager().hasAudioDevice(), "OpenAL device (run with ALSOFT_DRIVERS=null)");
        TestGame.client().setMasterVolume(0.5F);
        TestGame.run("/partybox play 1 tone_a.wav");
        TestGame.until(() -> playingSource(0.5F) != 0, "a source playing at gain 0.5");
        int source = playingSource(0.5F);
        // The queued buffers hold the file's 22050 Hz samples, and the source moves through them.
        assertTrue(AL10.alGetBufferi(AL10.alGetSourcei(source, AL10.AL_BUFFER), AL10.AL_FREQUENCY) == 22050);
        TestGame.until(() -> AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED) > 0
                || AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET) > 0, "samples played");
        // Another track on the same channel starts a new generation, which plays as well.
        TestGame.run("/partybox event 1 tone_b");
        TestGame.ticks(30);
        TestGame.until(() -> playingSource(0.5F) != 0, "the next track playing");
        // A volume change reaches the player that is already live, so the same source is expected
        // to play at 0.2.
        TestGame.client().setMasterVolume(0.2F);
        TestGame.until(() -> playingSource(0.2F) != 0, "gain follows the master volume");
        TestGame.run("/partybox stop 1");
    }

    @Test
    void anotherChannelIsHeardOnlyWithHearAll() throws Exception {
        TestGame.reset();
        TestGame.client().setMasterVolume(0.5F);
        TestGame.run("/partybox play 4 tone_b.wav");
        TestGame.ticks(30);
        // The selected channel is 1, so packets for channel 4 are dropped and nothing plays at
        // gain 0.5.
        assertTrue(playingSource(0.5F) == 0, "channel 4 is not heard on channel 1");
        // hearAll is read on every packet and tick, so setting the field directly is enough;
        // finally restores it.
        PartyBoxClient.CONFIG.hearAll = true;
        try {
            TestGame.until(() -> playingSource(0.5F) != 0, "channel 4 heard with hear-all");
        } finally {
            PartyBoxClient.CONFIG.hearAll = false;
            TestGame.run("/partybox stop 4");
        }
    }

    private static int playingSource(float gain) {
        // Source ids from 1 to 255 are probed; 0 means none is playing at the given gain.
        for (int id = 1; id < 256; id++) {
            if (AL10.alIsSource(id) && AL10.alGetSourcei(id, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING
                    && Math.abs(AL10.alGetSourcef(id, AL10.AL_GAIN) - gain) < 0.001F) {
                return id;
            }
        }
        return 0;
    }
}
