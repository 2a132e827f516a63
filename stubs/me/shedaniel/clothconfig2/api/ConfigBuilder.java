// Stand-in for Cloth Config's ConfigBuilder: collects a config screen's title, categories and saving action.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A final class in this stub, where Cloth Config declares ConfigBuilder as an interface whose
 * create() returns its own implementation.
 */
public final class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Screen parent;
    private Component title = Component.literal("Config");
    private Runnable savingRunnable;

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    /**
     * Runs after every entry's save consumer when Save is pressed.
     */
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name.getString(), key -> new ConfigCategory(name));
    }

    public Screen build() {
        return new ConfigScreen(title, parent, List.copyOf(categories.values()), savingRunnable);
    }
}
