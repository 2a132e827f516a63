// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath and gives
// the config folder, the mods and their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, JsonObject> entrypoints = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
                    mods.put(id, new ModContainer(new ModMetadata(id, new Version(version))));
                    entrypoints.put(id, json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The folder "config" under the working directory, unless the system property
     * fabric.configDir names another one.
     */
    public Path getConfigDir() {
        String dir = System.getProperty("fabric.configDir");
        return Path.of(dir == null || dir.isBlank() ? "config" : dir).toAbsolutePath();
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /**
     * Only mods with a fabric.mod.json on the classpath are listed here; Fabric Loader also lists
     * built-in mods such as minecraft and java.
     */
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    /**
     * Creates a new instance of every class listed under the key in the mods' "entrypoints".
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (JsonObject modEntrypoints : entrypoints.values()) {
            if (!modEntrypoints.has(key)) {
                continue;
            }
            for (JsonElement className : modEntrypoints.getAsJsonArray(key)) {
                try {
                    // Only a plain class name with a no-argument constructor works here; the
                    // object form with "value" and "adapter" and "Class::member" references, which
                    // Fabric Loader accepts, fail.
                    Class<?> entrypointClass = Class.forName(className.getAsString());
                    instances.add(type.cast(entrypointClass.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, e);
                }
            }
        }
        return instances;
    }
}
