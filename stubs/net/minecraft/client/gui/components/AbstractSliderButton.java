// Stand-in for Minecraft's AbstractSliderButton: a slider whose value (0 to 1) follows where it is clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;

    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * The handle's centre moves to the click: the left end is 0 and the right end is 1.
     */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        double newValue = Math.max(0.0, Math.min(1.0, (mouseX - (x + HANDLE_WIDTH / 2.0)) / (width - HANDLE_WIDTH)));
        if (newValue != value) {
            value = newValue;
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        int handleX = x + (int) Math.round(value * (width - HANDLE_WIDTH));
        context.fill(handleX, y, handleX + HANDLE_WIDTH, y + height, 0xFFC0C0C0);
    }
}
