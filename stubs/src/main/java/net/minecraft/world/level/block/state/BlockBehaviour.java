// Stand-in for Minecraft's block behaviour and its builder of properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public ResourceKey<Block> id;
        public float destroyTime, explosionResistance;
        public boolean requiresTool, air, liquid;
        public ToIntFunction<BlockState> light = s -> 0;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.destroyTime = from.destroyTime; p.explosionResistance = from.explosionResistance;
            p.requiresTool = from.requiresTool; p.air = from.air; p.liquid = from.liquid; p.light = from.light;
            return p;
        }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        /**
         * Stores the resistance as given, where Minecraft clamps a negative value up to zero.
         */
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties air() { air = true; return this; }
        public Properties liquid() { liquid = true; return this; }
    }
}
