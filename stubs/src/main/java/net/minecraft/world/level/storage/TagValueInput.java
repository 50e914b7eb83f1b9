// Stand-in for Minecraft's tag-backed save-data reader.
package net.minecraft.world.level.storage;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput {
    private TagValueInput() {}

    public static ValueInput create(ProblemReporter reporter, RegistryAccess access, CompoundTag tag) {
        // The reporter and registry access are ignored here.
        return new ValueInput(tag);
    }
}
