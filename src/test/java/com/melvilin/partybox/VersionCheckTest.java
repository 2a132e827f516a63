/*
 * Checks that VersionCheckService writes a newer-version notice to the log only after a world is
 * joined, and only once. It also checks that it stays silent when the server reports the mod's own
 * version. The first test starts a second server reporting 1.10.0 and points the client config at
 * it. Its finally block restores the URL and stops that server. Both tests take a log mark and
 * search only the text after it.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import partyboxserver.PartyBoxServer;

class VersionCheckTest {
    private static final String NOTICE = "is available (you have 1.0.0)";

    @Test
    void aNewerVersionIsAnnouncedOnceAfterJoining() throws Exception {
        TestGame.reset();
        PartyBoxServer newer = PartyBoxServer.start(TestGame.songs, 18766, 18765, "1.10.0");
        String url = PartyBoxClient.CONFIG.serverUrl;
        try {
            PartyBoxClient.CONFIG.serverUrl = "ws://127.0.0.1:18765";
            VersionCheckService service = new VersionCheckService();
            int mark = TestGame.mark();
            service.checkOnce();
            // Twenty ticks, about a second, give the check time to answer before the test asserts
            // that nothing was printed yet.
            TestGame.ticks(20);
            assertFalse(TestGame.LOG.substring(mark).contains(NOTICE), "held back until joining");
            service.onJoinWorld();
            // service.tick runs inside the condition, so the service is ticked between game ticks
            // while the test waits.
            TestGame.until(() -> { service.tick(); return TestGame.LOG.indexOf(NOTICE, mark) >= 0; }, "notice");
            service.onLeaveWorld();
            // Leaving and rejoining must not announce the same version again.
            service.onJoinWorld();
            for (int i = 0; i < 20; i++) {
                service.tick();
            }
            TestGame.ticks(2);
            // The first occurrence after the mark equals the last occurrence overall only if the
            // notice appeared exactly once.
            assertEquals(TestGame.LOG.indexOf(NOTICE, mark), TestGame.LOG.lastIndexOf(NOTICE), "announced once");
        } finally {
            PartyBoxClient.CONFIG.serverUrl = url;
            newer.stop();
        }
    }

    @Test
    void theModsOwnVersionIsNotAnnounced() throws Exception {
        TestGame.reset();
        VersionCheckService service = new VersionCheckService();
        int mark = TestGame.mark();
        service.checkOnce();
        service.onJoinWorld();
        for (int i = 0; i < 40; i++) {
            service.tick();
            TestGame.ticks(1);
        }
        assertFalse(TestGame.LOG.substring(mark).contains("is available"));
    }
}
