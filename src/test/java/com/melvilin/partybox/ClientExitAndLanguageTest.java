/*
 * Checks that quitting the game drops the stream and writes the config file, and that the library
 * screen follows the game language.
 */
package com.melvilin.partybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ClientExitAndLanguageTest {
    @Test
    void quittingShutsTheStreamAndSavesTheConfig() throws Exception {
        TestGame.reset();
        // Changed only in memory, so the file can contain 123 only if quitting saved the config.
        PartyBoxClient.CONFIG.hudX = 123;
        try {
            TestGame.run("quit");
            assertFalse(TestGame.client().isConnected());
            assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("partybox.json")).contains("\"hudX\": 123"));
        } finally {
            PartyBoxClient.CONFIG.hudX = -1;
        }
    }

    @Test
    void aSpanishGameLanguageGivesSpanishScreens() throws Exception {
        TestGame.reset();
        // The game language is switched for this test only and restored in finally.
        TestGame.game().options.languageCode = "es_mx";
        try {
            TestGame.run("key P");
            assertEquals("Biblioteca PartyBox", TestGame.game().gui.screen().getTitle().getString());
            TestGame.click("Canal");
            assertTrue(TestGame.screen().contains("Cerrar"), TestGame.screen());
        } finally {
            TestGame.game().options.languageCode = "en_us";
        }
    }
}
