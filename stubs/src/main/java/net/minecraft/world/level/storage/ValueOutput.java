// Stand-in for Minecraft's save-data writer into a compound tag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/**
 * Writes one tag; Minecraft's ValueOutput is an interface.
 */
public class ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    public void putInt(String key, int v) { tag.putInt(key, v); }
    public void putDouble(String key, double v) { tag.putDouble(key, v); }
    public void putString(String key, String v) { tag.putString(key, v); }
    public void putBoolean(String key, boolean v) { tag.putBoolean(key, v); }
    public void put(String key, CompoundTag v) { tag.put(key, v); }
    public CompoundTag buildResult() { return tag; }
}
