// Stand-in for Minecraft's item: id, stack size, default components, food and pickaxe tier.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class Item {
    final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public String getDescriptionId() {
        var id = properties.id.identifier();
        return (properties.blockPrefix ? "block." : "item.") + id.namespace() + "." + id.path();
    }

    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public Rarity rarity() { return properties.rarity; }
    public int pickaxeTier() { return properties.pickaxeTier; }
    Map<DataComponentType<?>, Object> components() { return properties.components; }

    /** Drinking applies the potion's effects and leaves a glass bottle; eating feeds; creative keeps the item. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        // Only a player gets effects or food here, and any other user gets the stack back
        // unchanged, whereas in Minecraft potion effects also reach other living entities.
        if (!(user instanceof Player player) || potion == null && properties.nutrition == 0) return stack;
        for (MobEffectInstance e : potion == null ? List.<MobEffectInstance>of() : potion.potion().map(h -> h.value().getEffects()).orElse(List.of())) {
            if (e.getEffect().value().isInstantenous())
                e.getEffect().value().applyInstantaneousEffect((ServerLevel) level, player, player, player, e.getAmplifier(), 1.0);
            else player.addEffect(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier(), e.isAmbient(), true, true));
        }
        player.getFoodData().eat(properties.nutrition, properties.saturation);
        if (player.getAbilities().instabuild) return stack;
        stack.shrink(1);
        if (potion == null) return stack;
        if (stack.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
        player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE));
        return stack;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64, nutrition, pickaxeTier;
        private float saturation;
        private Rarity rarity = Rarity.COMMON;
        private boolean blockPrefix;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties useBlockDescriptionPrefix() { blockPrefix = true; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
        public Properties food(int nutrition, float saturation) { this.nutrition = nutrition; this.saturation = saturation; return this; }

        /** Tier 1 stone, 2 iron, 3 diamond. */
        public Properties pickaxe(int tier) { pickaxeTier = tier; return stacksTo(1); }
    }
}
