/*
 * Holds the site addresses the GUI links to and opens them with the platform URI handler;
 * dashboardLoginUrl adds a URL-encoded token query to the login address when a token is given.
 */
package com.melvilin.partybox.gui;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Util;

final class PartyBoxLinks {
    static final String SONGS_URL = "https://partybox.example/";
    static final String LOGIN_URL = "https://partybox.example/login";
    static final String GENERATE_TOKEN_URL = "https://partybox.example/login/#generate-token";
    static final String EVENTS_URL = "https://partybox.example/editor";

    private PartyBoxLinks() {
    }

    static void open(String url) {
        Util.getPlatform().openUri(URI.create(url));
    }

    static String dashboardLoginUrl(String token) {
        String clean = token == null ? "" : token.trim();
        // A null or whitespace-only token yields the plain login address with no query.
        if (clean.isEmpty()) return LOGIN_URL;
        return LOGIN_URL + "?token=" + URLEncoder.encode(clean, StandardCharsets.UTF_8);
    }
}
