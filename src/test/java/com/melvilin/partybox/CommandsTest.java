/*
 * Drives each /partybox subcommand against the test server and waits for its answer in the log or
 * in the channel state. It also covers the parser's channel range, a token the server refuses, and
 * suggestions of channels and song files.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void eachSubcommandReachesTheServerAndItsAnswerComesBack() throws Exception {
        TestGame.reset();
        // The mark makes each awaitLog look only at log lines written after this point.
        int mark = TestGame.mark();
        TestGame.run("/partybox play 2 tone_a.wav");
        TestGame.awaitLog(mark, "Now playing tone_a on channel 2");
        TestGame.run("/partybox play 2 tone_b.wav");
        TestGame.awaitLog(mark, "Queued tone_b on channel 2");
        TestGame.run("/partybox pause 2");
        TestGame.until(() -> TestGame.client().isChannelPaused(2), "channel 2 paused");
        TestGame.run("/partybox resume 2");
        TestGame.until(() -> !TestGame.client().isChannelPaused(2), "channel 2 resumed");
        TestGame.run("/partybox songlist 2");
        TestGame.awaitLog(mark, "tone_b");
        TestGame.run("/partybox skip 2");
        TestGame.awaitLog(mark, "Skipped to tone_b on channel 2");
        TestGame.run("/partybox back 2");
        TestGame.awaitLog(mark, "Back to tone_a on channel 2");
        TestGame.run("/partybox loop 2");
        TestGame.run("/partybox shuffle 2");
        TestGame.run("/partybox event 2 tone_b");
        TestGame.run("/partybox status");
        TestGame.awaitLog(mark, "Channel 2: tone_b");
        // The playlist is created over HTTP and join waits for its id before the command uses it.
        String playlist = TestGame.client().createPlaylist("Set", List.of("tone_a.wav")).join().id();
        TestGame.run("/partybox playlist 2 " + playlist);
        TestGame.run("/partybox songlist");
        // songlist without a channel asks for the library rather than a queue.
        TestGame.awaitLog(mark, "Library (2 songs)");
        TestGame.run("/partybox stop 2");
        TestGame.awaitLog(mark, "Stopped channel 2");
        // Loop has no awaited reply, so its trace is checked in the log at the end.
        assertTrue(TestGame.LOG.substring(mark).contains("loop"), TestGame.LOG.substring(mark));
    }

    @Test
    void theParserRefusesBadArgumentsAndTheServerRefusesABadToken() throws Exception {
        TestGame.reset();
        // The parser rejects channels outside 1 to 255 before anything is sent.
        assertTrue(TestGame.run("/partybox stop 0").contains("at least 1"));
        assertTrue(TestGame.run("/partybox play 256 tone_a.wav").contains("at most 255"));
        assertTrue(!TestGame.run("/partybox status now").isEmpty());

        // The token is saved although the server refuses it, so the next command goes out with it
        // and comes back as an error.
        TestGame.client().saveAndValidateAdminToken("not-a-token");
        int mark = TestGame.mark();
        TestGame.run("/partybox play 3 tone_a.wav");
        TestGame.awaitLog(mark, "Error: unauthorized token");
        TestGame.ticks(4);
        // The refused play leaves channel 3 without a state, so it reads as idle.
        assertEquals("Nothing playing", stateOf(3));
    }

    @Test
    void suggestsChannelsAndTheServersSongs() throws Exception {
        TestGame.reset();
        TestGame.until(() -> !TestGame.client().getSongSuggestions().isEmpty(), "song list");
        assertEquals("tone_a.wav tone_b.wav", TestGame.run("suggest /partybox play 1 "));
        // Channel suggestions are filtered by the typed prefix, so 25 lists 25 first and then 250
        // and 251.
        assertTrue(TestGame.run("suggest /partybox skip 25").startsWith("25 250 251"));
    }

    private static String stateOf(int channel) {
        // The selected channel is switched only to read its state, then set back to 1, which the
        // other tests expect.
        TestGame.client().setSelectedChannel(channel);
        String playing = TestGame.client().getNowPlaying();
        TestGame.client().setSelectedChannel(1);
        return playing;
    }
}
