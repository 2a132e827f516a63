// Stand-in for Cloth Config's field builders: set a field's default, bounds and save consumer, then build it.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

public final class FieldBuilder<T> {
    private final ConfigEntry<T> entry;

    FieldBuilder(ConfigEntry<T> entry) {
        this.entry = entry;
    }

    /**
     * The value the entry's Reset button puts back.
     */
    public FieldBuilder<T> setDefaultValue(T value) {
        entry.setDefaultValue(value);
        return this;
    }

    public FieldBuilder<T> setMin(T min) {
        entry.setMin(min);
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        entry.setMax(max);
        return this;
    }

    /**
     * Gets the edited value when Save is pressed.
     */
    public FieldBuilder<T> setSaveConsumer(Consumer<T> consumer) {
        entry.setSaveConsumer(consumer);
        return this;
    }

    public ConfigEntry<T> build() {
        return entry;
    }
}
