// Stand-in (stubs/) for Minecraft's Registry: ids to values, each id registered once.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's frozen registries, entries can be added at any time; getKey finds a value by
 * identity with a linear scan.
 */
public class Registry<T> {
    private final ResourceLocation key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceLocation key) {
        this.key = key;
    }

    public ResourceLocation key() { return key; }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        entries.put(id, value);
        return value;
    }

    public T get(ResourceLocation id) { return entries.get(id); }

    public boolean containsKey(ResourceLocation id) { return entries.containsKey(id); }

    public ResourceLocation getKey(Object value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public Set<ResourceLocation> keySet() { return entries.keySet(); }

    /** A holder that resolves this id in this registry, as vanilla's registered constants do. */
    public Holder<T> register(String vanillaPath, T value) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(vanillaPath);
        register(id, value);
        return () -> get(id);
    }
}
