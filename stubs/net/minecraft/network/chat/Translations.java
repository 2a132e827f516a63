// Stand-in for Minecraft's language tables: loads the mods' assets/<mod id>/lang/<language>.json files.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;

final class Translations {
    private static final Map<String, Map<String, String>> TABLES = new ConcurrentHashMap<>();

    private Translations() {
    }

    /**
     * Translates the key for the game's current language and fills in %s, %1$s and %%.
     */
    static String format(String key, Object[] args) {
        String template = table(language()).getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < template.length() && Character.isDigit(template.charAt(end))) {
                end++;
            }
            if (template.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (end == i + 1 && template.charAt(end) == 's') {
                out.append(argText(args, next++));
                i = end;
            } else if (end > i + 1 && template.startsWith("$s", end)) {
                out.append(argText(args, Integer.parseInt(template.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argText(Object[] args, int index) {
        // An index past the args gives empty text here, while Minecraft shows the untranslated
        // template when an argument is missing.
        if (index < 0 || index >= args.length) {
            return "";
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    private static String language() {
        Minecraft client = Minecraft.getInstance();
        String code = client == null || client.options.languageCode == null ? "en_us" : client.options.languageCode;
        return code.toLowerCase(Locale.ROOT);
    }

    /**
     * The en_us table with the language's own entries on top of it.
     */
    private static Map<String, String> table(String language) {
        Map<String, String> table = TABLES.get(language);
        if (table == null) {
            table = new HashMap<>(language.equals("en_us") ? Map.of() : table("en_us"));
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                load(table, "assets/" + mod.getMetadata().getId() + "/lang/" + language + ".json");
            }
            TABLES.put(language, table);
        }
        return table;
    }

    private static void load(Map<String, String> table, String resource) {
        try {
            // Lang files are read only from the classpath here, with later copies winning, while
            // Minecraft reads them through its resource manager, so resource packs can override
            // entries there.
            Enumeration<URL> files = Translations.class.getClassLoader().getResources(resource);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
                    if (entries != null) {
                        table.putAll(entries);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }
}
