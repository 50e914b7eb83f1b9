// Stand-in for Minecraft's compound tag: named values compared by content.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int v) { values.put(key, v); }
    public void putString(String key, String v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void put(String key, CompoundTag v) { values.put(key, v); }

    /**
     * Only a value stored with the same type is returned, whereas Minecraft converts any numeric
     * tag, so a stored double would still give an int there.
     */
    public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer v ? v : fallback; }
    public double getDoubleOr(String key, double fallback) { return values.get(key) instanceof Double v ? v : fallback; }
    public String getStringOr(String key, String fallback) { return values.get(key) instanceof String v ? v : fallback; }
    public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean v ? v : fallback; }
    public CompoundTag getCompoundOrEmpty(String key) { return values.get(key) instanceof CompoundTag v ? v : new CompoundTag(); }
    public Set<String> keySet() { return values.keySet(); }

    /** Nested compounds are copied too, so the copy shares nothing mutable. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && values.equals(t.values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
