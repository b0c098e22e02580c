// Stand-in (stubs/) for Minecraft's compound NBT tag: named values with the game's defaults
// (0, false, "") for missing keys.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keys are kept sorted, and toString prints a Java map rather than the game's SNBT text; only the
 * value types with put methods here can be stored.
 */
public class CompoundTag {
    private final Map<String, Object> values = new TreeMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putFloat(String key, float value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public void put(String key, CompoundTag value) { values.put(key, value); }

    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b ? b : getInt(key) != 0; }

    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }

    public float getFloat(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public boolean contains(String key) { return values.containsKey(key); }

    public void remove(String key) { values.remove(key); }

    public boolean isEmpty() { return values.isEmpty(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
