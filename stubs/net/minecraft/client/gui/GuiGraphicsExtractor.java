// Stand-in for Minecraft's GuiGraphicsExtractor: records what a frame draws (texts, fills, images) so it can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class GuiGraphicsExtractor {
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        fills.add(new Fill(x1, y1, x2, y2, colorTop));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text.getString(), x, y, color));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * Centered on x; the text is recorded at its left edge.
     */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Clipping changes pixels only; every text drawn is recorded whole.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void blit(Identifier pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        images.add(new Image(texture, x, y, width, height));
    }

    public List<Text> texts() {
        return List.copyOf(texts);
    }

    public List<Fill> fills() {
        return List.copyOf(fills);
    }

    public List<Image> images() {
        return List.copyOf(images);
    }

    /**
     * One line per text or image in reading order (top to bottom, then left to right), each with
     * its x,y position. Blank texts are left out.
     */
    public String describe() {
        List<Text> items = new ArrayList<>();
        for (Text text : texts) {
            if (!text.text().isBlank()) {
                items.add(text);
            }
        }
        for (Image image : images) {
            items.add(new Text("[image " + image.texture() + "]", image.x(), image.y(), 0));
        }
        items.sort(Comparator.comparingInt(Text::y).thenComparingInt(Text::x));
        StringBuilder out = new StringBuilder();
        for (Text item : items) {
            out.append(String.format("%4d,%-4d %s%n", item.x(), item.y(), item.text()));
        }
        return out.toString();
    }

    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Image(Identifier texture, int x, int y, int width, int height) {
    }
}
