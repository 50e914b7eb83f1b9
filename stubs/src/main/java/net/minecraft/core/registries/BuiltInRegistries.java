// Stand-in for Minecraft's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * Unknown ids give null from getValue here, whereas Minecraft's item, block and entity type
     * registries fall back to a default entry.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<SoundEvent> SOUND_EVENT = create("sound_event");
    public static final Registry<MobEffect> MOB_EFFECT = create("mob_effect");
    public static final Registry<Potion> POTION = create("potion");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create("entity_type");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create("creative_mode_tab");

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(String name) {
        return new Registry<>(ResourceKey.createRegistryKey(Identifier.parse(name)));
    }
}
