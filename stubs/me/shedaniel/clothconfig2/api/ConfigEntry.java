// Stand-in for a Cloth Config list entry: one labelled value that a widget edits until Save.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public final class ConfigEntry<T> {
    private final Component label;
    private final WidgetFactory<T> widgetFactory;
    private T value;
    private T defaultValue;
    private T min;
    private T max;
    private Consumer<T> saveConsumer;
    private String error;

    ConfigEntry(Component label, T value, WidgetFactory<T> widgetFactory) {
        this.label = label;
        this.value = value;
        this.widgetFactory = widgetFactory;
    }

    public Component getLabel() {
        return label;
    }

    public T getValue() {
        return value;
    }

    /**
     * A valid value from the widget; it clears the error.
     */
    public void setValue(T value) {
        this.value = value;
        this.error = null;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    /**
     * Why the text in the widget is not a valid value, or null when it is. Save waits for none.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    void setMin(T min) {
        this.min = min;
    }

    void setMax(T max) {
        this.max = max;
    }

    void setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
    }

    AbstractWidget createWidget(Font font, int x, int y, int width) {
        return widgetFactory.create(this, font, x, y, width);
    }

    void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }

    @FunctionalInterface
    interface WidgetFactory<T> {
        AbstractWidget create(ConfigEntry<T> entry, Font font, int x, int y, int width);
    }
}
