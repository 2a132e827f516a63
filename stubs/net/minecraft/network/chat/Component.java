// Stand-in for Minecraft's Component: a piece of text, plain or translated, with styled siblings.
package net.minecraft.network.chat;

public interface Component {
    /**
     * The plain text of this component and its siblings, translated for the current language.
     */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /**
     * Resolved when read, from assets/<mod id>/lang/<language>.json, falling back to en_us and then
     * to the key itself. %s and %1$s take the args, a Component arg by its text.
     */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
