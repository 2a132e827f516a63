// Stand-in for Minecraft's Style: the color and bold/italic flags of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false);

    private final Integer color;
    private final boolean bold;
    private final boolean italic;

    private Style(Integer color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style withColor(int color) {
        return new Style(color, bold, italic);
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, italic);
    }

    Style applyFormat(ChatFormatting format) {
        if (format.getColor() != null) {
            return withColor(format.getColor());
        }
        return format == ChatFormatting.BOLD ? withBold(true) : new Style(color, bold, true);
    }

    /**
     * Returns the raw RGB as an Integer, null when unset; Minecraft's Style returns a TextColor
     * here.
     */
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }
}
