/*
 * Gives Mod Menu a Cloth Config screen that edits the shared client config. Each entry starts from
 * the current field value, and its save consumer writes the edited value straight back into
 * PartyBoxClient.CONFIG. The saving runnable then calls save, which normalizes and writes the
 * file, and hands the config to the stream client when one exists so the change takes effect
 * without a restart.
 */
package com.melvilin.partybox.config;

import com.melvilin.partybox.PartyBoxClient;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PartyBoxModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		// Mod Menu calls this factory with the screen to return to.
		return PartyBoxModMenuIntegration::createConfigScreen;
	}

	private static Screen createConfigScreen(Screen parent) {
		// This is the same shared object the rest of the client reads, not a copy, so save
		// consumers edit live settings.
		PartyBoxConfig config = PartyBoxClient.CONFIG;
		ConfigBuilder builder = ConfigBuilder.create()
				.setParentScreen(parent)
				.setTitle(Component.translatable("text.partybox.title"))
				.setSavingRunnable(() -> {
					config.save();
					// The stream client may not exist yet, in which case only the file is updated.
					if (PartyBoxClient.STREAM_CLIENT != null) PartyBoxClient.STREAM_CLIENT.reloadConfig(config);
				});

		ConfigEntryBuilder entries = builder.entryBuilder();
		ConfigCategory general = builder.getOrCreateCategory(Component.translatable("text.partybox.title"));

		general.addEntry(entries.startBooleanToggle(Component.translatable("text.partybox.enabled"), config.enabled)
				.setDefaultValue(true)
				.setSaveConsumer(value -> config.enabled = value)
				.build());

		// The default is the same URL as DEFAULT_SERVER_URL in PartyBoxConfig.
		general.addEntry(entries.startStrField(Component.translatable("text.partybox.server_url"), config.serverUrl)
				.setDefaultValue("wss://partybox.example/ws")
				.setSaveConsumer(value -> config.serverUrl = value)
				.build());

		general.addEntry(entries.startStrField(Component.translatable("text.partybox.admin_token"), config.adminToken)
				.setDefaultValue("")
				.setSaveConsumer(value -> config.adminToken = value)
				.build());

		// The slider range 1 to MAX_CHANNELS matches clampChannel, so normalize never changes a
		// slider value.
		general.addEntry(entries.startIntSlider(Component.translatable("text.partybox.selected_channel"), config.selectedChannel, 1, PartyBoxConfig.MAX_CHANNELS)
				.setDefaultValue(1)
				.setSaveConsumer(value -> config.selectedChannel = value)
				.build());

		general.addEntry(entries.startBooleanToggle(Component.translatable("text.partybox.hear_all"), config.hearAll)
				.setDefaultValue(false)
				.setSaveConsumer(value -> config.hearAll = value)
				.build());

		// A null value shows as off here, whereas the HUD toggle below shows null as on.
		general.addEntry(entries.startBooleanToggle(Component.translatable("text.partybox.actionbar_player"), Boolean.TRUE.equals(config.actionbarPlayer))
				.setDefaultValue(true)
				.setSaveConsumer(value -> config.actionbarPlayer = value)
				.build());

		general.addEntry(entries.startBooleanToggle(Component.literal("HUD Now Playing Overlay"), !Boolean.FALSE.equals(config.hudOverlay))
				.setDefaultValue(true)
				.setSaveConsumer(value -> config.hudOverlay = value)
				.build());

		// Values outside 0 to 1 are rejected by the field; normalize also clamps masterVolume
		// again on save.
		general.addEntry(entries.startFloatField(Component.translatable("text.partybox.volume"), config.masterVolume)
				.setDefaultValue(0.5F)
				.setMin(0.0F)
				.setMax(1.0F)
				.setSaveConsumer(value -> config.masterVolume = value)
				.build());

		return builder.build();
	}
}
