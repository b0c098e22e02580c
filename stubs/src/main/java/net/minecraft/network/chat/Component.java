// Stand-in (stubs/) for Minecraft's text component: translatable keys resolve from the
// assets/<ns>/lang/en_us.json files on the class path, as the game's language does.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Only en_us text is loaded, once on the first translatable getString, and kept for the run; there
 * are no arguments or styling.
 */
public class Component {
    private static Map<String, String> language;
    private final String text;
    private final String key;

    private Component(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key) {
        return new Component(null, key);
    }

    public String getString() {
        return key == null ? text : language().getOrDefault(key, key);
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String ns : namespaces(loader)) {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                        // Namespaces go in sorted order, so on a duplicate key a later namespace's
                        // file wins.
                        language.putAll(entries);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return language;
    }

    /** The namespaces of the mods on the class path, read from their mods.toml files. */
    private static Iterable<String> namespaces(ClassLoader loader) throws IOException {
        java.util.Set<String> ids = new java.util.TreeSet<>();
        ids.add("minecraft");
        ids.addAll(standin.Loader.modIds(loader));
        return ids;
    }

    @Override
    public String toString() { return getString(); }
}
