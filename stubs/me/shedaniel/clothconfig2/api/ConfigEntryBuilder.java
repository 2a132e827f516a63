// Stand-in for Cloth Config's ConfigEntryBuilder: starts a toggle, text field, int slider or float field.
package me.shedaniel.clothconfig2.api;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    /**
     * A button showing Yes or No; a click flips it.
     */
    public FieldBuilder<Boolean> startBooleanToggle(Component label, boolean value) {
        return new FieldBuilder<>(new ConfigEntry<>(label, value, (entry, font, x, y, width) ->
                Button.builder(yesNo(entry.getValue()), button -> {
                    entry.setValue(!entry.getValue());
                    button.setMessage(yesNo(entry.getValue()));
                }).bounds(x, y, width, 20).build()));
    }

    public FieldBuilder<String> startStrField(Component label, String value) {
        return new FieldBuilder<>(new ConfigEntry<>(label, value, (entry, font, x, y, width) -> {
            EditBox box = new EditBox(font, x, y, width, 20, entry.getLabel());
            // Text longer than 1024 characters is cut off in this stub, while Cloth Config's own
            // text fields allow much longer text.
            box.setMaxLength(1024);
            box.setValue(entry.getValue());
            box.setResponder(entry::setValue);
            return box;
        }));
    }

    /**
     * A slider over the whole numbers from min to max, showing the number.
     */
    public FieldBuilder<Integer> startIntSlider(Component label, int value, int min, int max) {
        FieldBuilder<Integer> builder = new FieldBuilder<>(new ConfigEntry<>(label, value, (entry, font, x, y, width) ->
                new AbstractSliderButton(x, y, width, 20, Component.empty(), (double) (entry.getValue() - min) / (max - min)) {
                    {
                        updateMessage();
                    }

                    @Override
                    protected void updateMessage() {
                        setMessage(Component.literal(Integer.toString(entry.getValue())));
                    }

                    @Override
                    protected void applyValue() {
                        entry.setValue(min + (int) Math.round(this.value * (max - min)));
                    }
                }));
        return builder.setMin(min).setMax(max);
    }

    /**
     * A text field that takes a number within the bounds set with setMin and setMax.
     */
    public FieldBuilder<Float> startFloatField(Component label, float value) {
        return new FieldBuilder<>(new ConfigEntry<>(label, value, (entry, font, x, y, width) -> {
            EditBox box = new EditBox(font, x, y, width, 20, entry.getLabel());
            box.setValue(Float.toString(entry.getValue()));
            entry.setError(null);
            box.setResponder(text -> {
                try {
                    float number = Float.parseFloat(text.trim());
                    if (entry.getMin() != null && number < entry.getMin()) {
                        entry.setError("Must be at least " + entry.getMin());
                    } else if (entry.getMax() != null && number > entry.getMax()) {
                        entry.setError("Must be at most " + entry.getMax());
                    } else {
                        entry.setValue(number);
                    }
                } catch (NumberFormatException e) {
                    entry.setError("Not a number");
                }
            });
            return box;
        }));
    }

    private static Component yesNo(boolean value) {
        return Component.literal(value ? "Yes" : "No");
    }
}
