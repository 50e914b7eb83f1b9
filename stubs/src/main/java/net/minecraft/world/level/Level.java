// Stand-in for Minecraft's level: sparse blocks over a flat floor under y 0, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    private final ResourceKey<Level> dimension;
    private final BlockState floor;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        floor = (dimension == NETHER ? Blocks.NETHERRACK : dimension == END ? Blocks.END_STONE : Blocks.STONE).defaultBlockState();
    }

    public static ResourceKey<Level> key(String name) {
        return ResourceKey.create(ResourceKey.<Level>createRegistryKey(Identifier.parse("dimension")), Identifier.parse(name));
    }

    public abstract boolean isClientSide();
    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
    public WorldBorder getWorldBorder() { return border; }

    /** Every chunk stays loaded. */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    /**
     * Every dimension uses the overworld's range here, whereas in Minecraft the nether and end
     * span y 0 to 255.
     */
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320; }

    /** Bedrock at y -64, the dimension's floor block up to y -1, air above, unless set otherwise. */
    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        // Outside the height range this gives plain air, where Minecraft returns void air.
        if (!isInWorldBounds(pos) || pos.getY() >= 0) return Blocks.AIR.defaultBlockState();
        return pos.getY() == -64 ? Blocks.BEDROCK.defaultBlockState() : floor;
    }

    /** A new kind of block replaces the block entity; no block drops anything here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity entity = state.getBlock().newBlockEntity(pos, state);
            if (entity != null) blockEntities.put(pos, entity);
        }
        // Reports success even when the position already held this state, where Minecraft returns
        // false for an unchanged block.
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos); }

    /** Clients keep no blocks here, so there is no one to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    /** No block here reacts to its neighbours. */
    public void updateNeighborsAt(BlockPos pos, Block block) {}

    public boolean mayInteract(Entity entity, BlockPos pos) { return border.isWithinBounds(pos); }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public List<Player> players() {
        // Minecraft lists the level's players directly, but this scan finds only players whose box
        // meets a span of ±3e7 in x and z and ±1e4 in y.
        return getEntitiesOfClass(Player.class, new AABB(-3e7, -1e4, -3e7, 3e7, 1e4, 3e7), p -> true);
    }
}
