// Stand-in for Minecraft's ChatFormatting: text colors and the bold and italic formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_BLUE(0x0000AA),
    DARK_PURPLE(0xAA00AA),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    BOLD(null),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /**
     * The RGB color, or null for a format such as BOLD.
     */
    public Integer getColor() {
        return color;
    }
}
