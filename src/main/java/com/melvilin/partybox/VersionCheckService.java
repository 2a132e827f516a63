package com.melvilin.partybox;

import com.google.gson.JsonParser;
import com.melvilin.partybox.gui.PartyBoxChat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Asks the server once for the latest mod version and announces a newer one once, while the
 * player is in a world. A failed check says nothing.
 */
public class VersionCheckService {
    private volatile String newerVersion;
    private boolean checked;
    private boolean inWorld;
    private boolean announced;

    public void checkOnce() {
        if (checked) {
            return;
        }
        checked = true;
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(PartyBoxClient.STREAM_CLIENT.httpBaseUrl() + "/api/version"))
                    .timeout(Duration.ofSeconds(10))
                    .build();
        } catch (IllegalArgumentException ignored) {
            return;
        }
        // The answer arrives off the client thread and is compared there; tick announces a newer one.
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    if (response.statusCode() == 200) {
                        String latest = JsonParser.parseString(response.body()).getAsJsonObject().get("version").getAsString();
                        if (isNewer(latest, currentVersion())) {
                            newerVersion = latest;
                        }
                    }
                })
                .exceptionally(error -> null);
    }

    public void onJoinWorld() {
        inWorld = true;
    }

    public void onLeaveWorld() {
        inWorld = false;
    }

    public void tick() {
        String newer = newerVersion;
        if (!inWorld || announced || newer == null) {
            return;
        }
        announced = true;
        PartyBoxChat.important("chat.partybox.update_available", newer, currentVersion());
    }

    /**
     * The mod's own version from its metadata, or 0.0.0 when the mod container is not found.
     */
    public static String currentVersion() {
        return FabricLoader.getInstance().getModContainer(PartyBoxClient.MOD_ID)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("0.0.0");
    }

    /**
     * Compares the numbers of two versions part by part, so 1.10.0 is newer than 1.9.2 and a
     * missing part counts as 0.
     */
    private static boolean isNewer(String latest, String current) {
        String[] latestParts = latest.split("[.+-]");
        String[] currentParts = current.split("[.+-]");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int latestPart = i < latestParts.length ? number(latestParts[i]) : 0;
            int currentPart = i < currentParts.length ? number(currentParts[i]) : 0;
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
