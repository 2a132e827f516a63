// Stand-in for Cloth Config's config screen: one row per entry (label, editing widget, Reset), then Cancel and Save.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Unlike Cloth Config's tabbed, scrolling screen, this stub stacks every category on one page with
 * no scrolling, so rows below the screen's bottom are not shown.
 */
final class ConfigScreen extends Screen {
    private static final int ROW_HEIGHT = 24;

    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private final List<Row> rows = new ArrayList<>();
    private Button saveButton;

    ConfigScreen(Component title, Screen parent, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void init() {
        rows.clear();
        int labelX = width / 2 - 210;
        int widgetX = width / 2 - 10;
        int resetX = widgetX + 166;
        int y = 32;
        for (ConfigCategory category : categories) {
            rows.add(new Row(category.getName(), labelX, y + 2, null));
            y += 16;
            for (ConfigEntry<?> entry : category.getEntries()) {
                rows.add(new Row(entry.getLabel(), labelX, y + 6, entry));
                addRenderableWidget(entry.createWidget(font, widgetX, y, 160));
                if (entry.getDefaultValue() != null) {
                    addRenderableWidget(Button.builder(Component.literal("Reset"), button -> reset(entry))
                            .bounds(resetX, y, 50, 20).build());
                }
                y += ROW_HEIGHT;
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(width / 2 - 154, height - 28, 150, 20).build());
        saveButton = addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(width / 2 + 4, height - 28, 150, 20).build());
    }

    private <T> void reset(ConfigEntry<T> entry) {
        entry.setValue(entry.getDefaultValue());
        // Rebuilding the whole screen remakes every widget from its entry's value, so a float
        // field holding text that is not a valid number loses that text and its error too; Cloth
        // Config resets only the one entry.
        init(minecraft, width, height);
    }

    /**
     * Every entry's save consumer, then the saving runnable, then back to the parent screen.
     */
    private void save() {
        if (hasErrors()) {
            return;
        }
        for (ConfigCategory category : categories) {
            for (ConfigEntry<?> entry : category.getEntries()) {
                entry.save();
            }
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
        minecraft.gui.setScreen(parent);
    }

    private boolean hasErrors() {
        for (Row row : rows) {
            if (row.entry() != null && row.entry().getError() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    /**
     * Save is greyed out while a field holds an invalid value; this is checked before each input
     * and each frame.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        saveButton.active = !hasErrors();
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        saveButton.active = !hasErrors();
        return super.keyPressed(keyCode);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        saveButton.active = !hasErrors();
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        for (Row row : rows) {
            context.text(font, row.text(), row.x(), row.y(), row.entry() == null ? 0xFFFFFF55 : 0xFFFFFFFF, true);
            if (row.entry() != null && row.entry().getError() != null) {
                context.text(font, Component.literal(row.entry().getError()), width / 2 + 212, row.y(), 0xFFFF5555, true);
            }
        }
    }

    private record Row(Component text, int x, int y, ConfigEntry<?> entry) {
    }
}
