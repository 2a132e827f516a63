/*
 * Builds PartyBox status messages as translated, coloured components with a "[PartyBox]: " prefix
 * and writes their plain text to the log. Every path ends in sendText, which suppresses a message
 * when the same key was sent within its cooldown. Only info has a nonzero cooldown; the other
 * methods pass zero, and their key records only the time of the last send.
 */
package com.melvilin.partybox.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PartyBoxChat {
	private static final Logger LOGGER = LoggerFactory.getLogger("PartyBox");

	/**
	 * Last send time per key; entries are never removed, so one is kept for each distinct key.
	 */
	private static final Map<String, Long> LAST_MESSAGE_AT = new HashMap<>();
	private static final long DEFAULT_COOLDOWN_MS = 1500L;

	private PartyBoxChat() { }

	public static void info(String translationKey, Object... args) {
		// The key leaves out the arguments, so the same translation with different arguments is
		// still held back for 1.5 seconds.
		send("info:" + translationKey, DEFAULT_COOLDOWN_MS, translationKey, args);
	}

	public static void important(String translationKey, Object... args) {
		send("important:" + translationKey + ":" + Arrays.toString(args), 0L, translationKey, args);
	}

	public static void error(String translationKey, Object... args) {
		sendText("error:" + translationKey + ":" + Arrays.toString(args), 0L, Component.translatable(translationKey, args).withStyle(ChatFormatting.RED));
	}

	public static void warning(String translationKey, Object... args) {
		sendText("warning:" + translationKey + ":" + Arrays.toString(args), 0L, Component.translatable(translationKey, args).withStyle(ChatFormatting.YELLOW));
	}

	public static void warningText(String key, Component details) {
		sendText("warning-text:" + key, 0L, details);
	}

	public static void snapshot(int channel, boolean connected, boolean hearAll, int volumePercent, String signal) {
		// Arguments follow the order of the translation's placeholders: channel, connection state,
		// signal, volume and listening mode.
		important(
			"chat.partybox.menu_status",
			channel,
			connected
				? Component.translatable("chat.partybox.connected")
				: Component.translatable("chat.partybox.disconnected"),
			signal,
			volumePercent,
			hearAll
				? Component.translatable("chat.partybox.hear_all")
				: Component.translatable("chat.partybox.hear_selected")
		);
	}

	public static void queueStatus(int channel, Component details) {
		sendText("queue:" + channel, 0L, details);
	}

	private static void send(String key, long cooldownMs, String translationKey, Object... args) {
		sendText(key, cooldownMs, Component.translatable(translationKey, args).withStyle(ChatFormatting.WHITE));
	}

	private static void sendText(String key, long cooldownMs, Component details) {
		long now = System.currentTimeMillis();
		Long last = LAST_MESSAGE_AT.get(key);
		// Example: last sent at 1000 ms, now 2000 ms, gap 1000 is under 1500, so the message is
		// dropped and the stored time is not updated.
		if (last != null && now - last < cooldownMs) return;
		LAST_MESSAGE_AT.put(key, now);

		MutableComponent message = Component.literal("[PartyBox]: ")
				.withStyle(ChatFormatting.AQUA)
				.append(details);
		// getString flattens the component to plain text, so the colours apply only to the
		// component, not to the log line.
		LOGGER.info(message.getString());
	}
}
