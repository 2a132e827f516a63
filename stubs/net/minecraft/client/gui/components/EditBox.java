// Stand-in for Minecraft's EditBox: a one-line text field; typing appends and Backspace deletes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    /**
     * Cuts the text to the maximum length; a changed value is passed to the responder.
     */
    public void setValue(String text) {
        String newValue = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (newValue.equals(value)) {
            return;
        }
        value = newValue;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Shown in grey while the field is empty.
     */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean charTyped(char c) {
        if (!active || !editable || Character.isISOControl(c)) {
            return false;
        }
        // Typed text always goes at the end here, and Backspace only removes the last character.
        // The game's field edits at a movable cursor, supports selection, arrow keys and Delete,
        // and rejects characters not allowed in chat.
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (!active || !editable || keyCode != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (!value.isEmpty()) {
            context.text(font, Component.literal(value), x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        } else if (hint != null) {
            context.text(font, hint, x + 4, textY, 0xFF808080, false);
        }
    }
}
