/*
 * Holds PartyBox client settings and reads and writes them as pretty-printed JSON in the Fabric
 * config directory. load reads the file or falls back to defaults, and both load and save pass
 * through normalize, which replaces nulls and blanks and clamps ranges. Other code reads and edits
 * the public fields directly and calls save to persist them.
 */
package com.melvilin.partybox.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

public class PartyBoxConfig {
	public static final int MAX_CHANNELS = 255;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("partybox.json");
	private static final String DEFAULT_SERVER_URL = "wss://partybox.example/ws";

	public String serverUrl = DEFAULT_SERVER_URL;
	public String adminToken = "";
	public String activeJamCode = "";
	public String defaultSound = "judas.ogg";

	public boolean enabled = true;
	/**
	 * Boxed so an explicit JSON null can be told apart and reset to true by normalize.
	 */
	public Boolean actionbarPlayer = true;
	public int selectedChannel = 1;
	public boolean hearAll = false;
	public boolean sharedListeningEnabled = false;
	public float masterVolume = 0.50F;
	public Boolean hudOverlay = true;
	public int hudX = -1;
	public int hudY = -1;

	public static PartyBoxConfig load() {
		// A missing, unreadable or malformed file, or a JSON null, falls back to defaults, which are
		// written out at once.
		if (Files.exists(CONFIG_PATH)) {
			try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
				PartyBoxConfig config = GSON.fromJson(reader, PartyBoxConfig.class);
				if (config != null) {
					config.normalize();
					return config;
				}
			} catch (IOException | JsonParseException ignored) { }
		}

		PartyBoxConfig config = new PartyBoxConfig();
		// Writing the defaults at once creates the file, or overwrites a malformed one.
		config.save();
		return config;
	}

	public void save() {
		// Normalizing first means the written file never holds nulls or out-of-range values.
		normalize();

		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException e) {
			LoggerFactory.getLogger("PartyBox").warn("Could not save {}", CONFIG_PATH, e);
		}
	}

	public void normalize() {
		if (serverUrl == null || serverUrl.isBlank()) serverUrl = DEFAULT_SERVER_URL;
		if (adminToken == null) adminToken = "";
		if (activeJamCode == null) activeJamCode = "";
		else activeJamCode = activeJamCode.trim().toLowerCase();

		if (defaultSound == null || defaultSound.isBlank()) defaultSound = "judas.ogg";
		if (actionbarPlayer == null) actionbarPlayer = true;
		if (hudOverlay == null) hudOverlay = true;
		selectedChannel = clampChannel(selectedChannel);
		// Shared listening cannot stay on without a jam code.
		if (activeJamCode.isBlank()) sharedListeningEnabled = false;

		masterVolume = Math.max(0.0F, Math.min(1.0F, masterVolume));
		// Anything below -1 is raised to -1, the default.
		hudX = Math.max(-1, hudX);
		hudY = Math.max(-1, hudY);
	}

	public boolean hasAdminToken() { return adminToken != null && !adminToken.isBlank(); }

	public static int clampChannel(int channel) {
		// Example: 0 becomes 1 and 300 becomes MAX_CHANNELS, 255.
		return Math.max(1, Math.min(MAX_CHANNELS, channel));
	}
}
