// Stand-in for Minecraft's save-data reader over a compound tag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/**
 * A class over one tag; Minecraft's ValueInput is an interface.
 */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    public CompoundTag tag() { return tag; }
}
