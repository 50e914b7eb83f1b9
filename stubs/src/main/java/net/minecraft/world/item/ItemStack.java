// Stand-in for Minecraft's item stack: item, count and components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        components = item == null ? new HashMap<>() : new HashMap<>(item.components());
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public ItemStack split(int n) {
        ItemStack part = copy();
        part.count = Math.min(n, count);
        shrink(part.count);
        return part;
    }

    public ItemStack copy() {
        // Minecraft returns EMPTY itself when copying an empty stack, but here an empty stack
        // still yields a new stack with the same item and count.
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** Item id, count and potion; other components come back from the item's defaults. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getItem().toString());
        tag.putInt("count", getCount());
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        if (potion != null && potion.potion().isPresent()) tag.putString("potion", potion.potion().get().id().toString());
        return tag;
    }

    public static ItemStack parse(CompoundTag tag) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("id", "air"))), tag.getIntOr("count", 1));
        String potion = tag.getStringOr("potion", null);
        if (potion != null) stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(BuiltInRegistries.POTION.get(Identifier.parse(potion)))));
        return stack;
    }

    @Override
    public String toString() {
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        return getCount() + " " + getItem() + (potion != null && potion.potion().isPresent() ? "[" + potion.potion().get().id() + "]" : "");
    }
}
