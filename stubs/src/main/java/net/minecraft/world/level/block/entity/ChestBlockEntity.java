// Stand-in for Minecraft's chest contents: 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ChestBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super("minecraft:chest", pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    @Override
    protected void saveAdditional(ValueOutput out) {
        CompoundTag all = new CompoundTag();
        // Stacks go into a compound keyed by slot number rather than Minecraft's list of stacks
        // that each carry a Slot byte, so this data and real chest data do not read each other.
        for (int i = 0; i < items.length; i++) if (!items[i].isEmpty()) all.put(String.valueOf(i), items[i].save());
        out.put("Items", all);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        Arrays.fill(items, ItemStack.EMPTY);
        CompoundTag all = in.tag().getCompoundOrEmpty("Items");
        for (String slot : all.keySet()) items[Integer.parseInt(slot)] = ItemStack.parse(all.getCompoundOrEmpty(slot));
    }

    @Override
    public String toString() {
        return Arrays.stream(items).filter(s -> !s.isEmpty()).toList().toString();
    }
}
