// Stand-in for Minecraft's CycleButton: a button that steps through a list of values, showing "label: value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final Function<T, Component> valueText;
    private final List<T> values;
    private final OnValueChange<T> listener;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, Function<T, Component> valueText,
            List<T> values, T value, OnValueChange<T> listener) {
        super(x, y, width, height, label);
        this.label = label;
        this.valueText = valueText;
        this.values = values;
        this.value = value;
        this.listener = listener;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText, T initialValue) {
        return new Builder<>(valueText, initialValue);
    }

    public T getValue() {
        return value;
    }

    /**
     * Moves to the next value, wrapping at the end, and tells the listener.
     */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        // This always steps forward. The game's cycle button steps backward when Shift is held. It
        // also cycles on a mouse scroll, which this stub ignores.
        value = values.get((values.indexOf(value) + 1) % values.size());
        updateMessage();
        listener.onValueChange(this, value);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (!active || (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE)) {
            return false;
        }
        onClick(x, y);
        return true;
    }

    private void updateMessage() {
        setMessage(label.copy().append(Component.literal(": ")).append(valueText.apply(value)));
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueText;
        private final T initialValue;
        /**
         * The list starts empty, so create builds a button even when no values were given. The
         * game's builder throws in create when no values were set.
         */
        private List<T> values = List.of();

        private Builder(Function<T, Component> valueText, T initialValue) {
            this.valueText = valueText;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(List.of(values));
        }

        public Builder<T> withValues(List<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> listener) {
            return new CycleButton<>(x, y, width, height, label, valueText, values, initialValue, listener);
        }
    }
}
