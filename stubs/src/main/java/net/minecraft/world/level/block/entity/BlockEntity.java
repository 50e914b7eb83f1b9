// Stand-in for Minecraft's block entity: extra data of a block, saved with its type and position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    private final String type;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEntity(String type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getBlockPos() { return pos; }
    public BlockState getBlockState() { return state; }

    public CompoundTag saveWithFullMetadata(RegistryAccess access) {
        ValueOutput out = new ValueOutput();
        out.putString("id", type);
        out.putInt("x", pos.getX()); out.putInt("y", pos.getY()); out.putInt("z", pos.getZ());
        saveAdditional(out);
        return out.buildResult();
    }

    public void loadWithComponents(ValueInput in) { loadAdditional(in); }

    /** Chunks are never written to disk here, so there is nothing to mark. */
    public void setChanged() {}

    protected void saveAdditional(ValueOutput out) {}

    protected void loadAdditional(ValueInput in) {}
}
