/*
 * Lifts a box of blocks into glowing block display previews, moves those previews to follow a
 * center point, then writes the blocks and their block entity data at the new spot. capture builds
 * the instance and spawns its displays. update must run to set the destination, and commit or
 * discard ends the move by removing the displays. cells and displays share indices, because
 * displays are created in cell order.
 */
package dev.mirza.superpowers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HeldStructure {
    /**
     * Upper bound on width*height*depth, with air positions counted.
     */
    public static final int MAX_VOLUME = 512;
    public static final String PREVIEW_TAG = "three_superpowers_preview";

    public record Cell(BlockPos source, BlockPos offset, BlockState state, CompoundTag data) {}

    public final ServerLevel world;
    public final BlockPos origin;
    public BlockPos destination;
    public final int width, height, depth;
    public final List<Cell> cells = new ArrayList<>();
    public final List<Display.BlockDisplay> displays = new ArrayList<>();

    public HeldStructure(ServerLevel world, BlockPos a, BlockPos b) {
        this.world = world;
        // Origin is the minimum corner and the sizes are inclusive spans. For example, corners
        // (2,5,1) and (0,5,3) give origin (0,5,1) and a 3x1x3 box.
        this.origin = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        this.destination = origin;
        this.width = Math.abs(a.getX() - b.getX()) + 1;
        this.height = Math.abs(a.getY() - b.getY()) + 1;
        this.depth = Math.abs(a.getZ() - b.getZ()) + 1;
    }

    public static HeldStructure capture(ServerPlayer player, BlockPos a, BlockPos b) {
        ServerLevel world = player.level();
        HeldStructure move = new HeldStructure(world, a, b);
        // Both corners must lie within 48 blocks of the player.
        if ((long) move.width * move.height * move.depth > MAX_VOLUME
                || a.distSqr(player.blockPosition()) > 2304 || b.distSqr(player.blockPosition()) > 2304) {
            PowerManager.message(player, "powers.selection_large");
            return null;
        }
        // Any unloaded, protected or out-of-bounds position aborts the whole capture; air is
        // skipped and never stored.
        for (BlockPos mutable : BlockPos.betweenClosed(move.origin,
                move.origin.offset(move.width - 1, move.height - 1, move.depth - 1))) {
            // The iterator reuses one mutable position, so each position is copied before a Cell
            // keeps it.
            BlockPos pos = mutable.immutable();
            if (!world.hasChunkAt(pos) || !world.mayInteract(player, pos)
                    || !world.getWorldBorder().isWithinBounds(pos) || !world.isInWorldBounds(pos)) {
                PowerManager.message(player, "powers.protected");
                return null;
            }
            BlockState state = world.getBlockState(pos);
            if (state.isAir()) continue;
            if (!movable(state, world, pos)) {
                PowerManager.message(player, "powers.immovable");
                return null;
            }
            BlockEntity entity = world.getBlockEntity(pos);
            // The offset is relative to origin, so a cell can be replayed at any destination.
            // Block entity data is snapshotted so commit can compare it and restore it.
            move.cells.add(new Cell(pos, pos.subtract(move.origin), state,
                    entity == null ? null : entity.saveWithFullMetadata(world.registryAccess())));
        }
        // A box that is all air returns null with no message and spawns no displays.
        if (move.cells.isEmpty()) return null;
        for (Cell cell : move.cells) {
            Display.BlockDisplay display = new Display.BlockDisplay(EntityTypes.BLOCK_DISPLAY, world);
            display.setBlockState(cell.state);
            // Position changes are interpolated over 3 ticks, so dragging the preview looks
            // smooth.
            display.setPosRotInterpolationDuration(3);
            display.setNoGravity(true);
            display.setPermanentlyInvulnerable(true);
            display.setGlowingTag(true);
            display.addTag(PREVIEW_TAG);
            display.setPos(Vec3.atLowerCornerOf(cell.source));
            world.addFreshEntity(display);
            move.displays.add(display);
        }
        return move;
    }

    public static boolean movable(BlockState state, ServerLevel world, BlockPos pos) {
        // Rejects unbreakable blocks (negative destroy speed), portals, piston parts, structure
        // void and any block holding fluid.
        return state.getDestroySpeed(world, pos) >= 0
                && !state.is(Blocks.NETHER_PORTAL)
                && !state.is(Blocks.END_PORTAL)
                && !state.is(Blocks.MOVING_PISTON)
                && !state.is(Blocks.PISTON_HEAD)
                && !state.is(Blocks.STRUCTURE_VOID)
                && state.getFluidState().isEmpty();
    }

    public void update(Vec3 center) {
        // Centers the box on center. For example, width 3 at x 10.0 gives x 8.5, so the
        // destination x is 8 while the displays sit unsnapped at 8.5.
        destination = BlockPos.containing(center.x - width / 2.0, center.y - height / 2.0, center.z - depth / 2.0);
        Vec3 anchor = new Vec3(center.x - width / 2.0, center.y - height / 2.0, center.z - depth / 2.0);
        // Depends on displays matching cells index for index.
        for (int i = 0; i < cells.size(); i++) displays.get(i).setPos(anchor.add(Vec3.atLowerCornerOf(cells.get(i).offset)));
    }

    public boolean commit(ServerPlayer player) {
        // Source positions count as free destinations because they are cleared before placing,
        // which lets a box move onto part of itself.
        Set<BlockPos> sources = new HashSet<>();
        for (Cell c : cells) sources.add(c.source);
        // Every cell is checked before any block changes, so a failure leaves the world untouched.
        for (Cell c : cells) {
            // State is compared by identity, which works because block states are shared
            // instances.
            if (!world.hasChunkAt(c.source) || !world.mayInteract(player, c.source)
                    || world.getBlockState(c.source) != c.state) {
                PowerManager.message(player, "powers.source_changed");
                return false;
            }
            BlockEntity current = world.getBlockEntity(c.source);
            CompoundTag currentNbt = current == null ? null : current.saveWithFullMetadata(world.registryAccess());
            if (!Objects.equals(c.data, currentNbt)) {
                PowerManager.message(player, "powers.source_changed");
                return false;
            }
            BlockPos to = destination.offset(c.offset);
            if (!world.isInWorldBounds(to) || !world.hasChunkAt(to) || !world.getWorldBorder().isWithinBounds(to)
                    || !world.mayInteract(player, to) || (!sources.contains(to) && !world.getBlockState(to).isAir())) {
                PowerManager.message(player, "powers.destination_blocked");
                return false;
            }
            // Any living entity in the target block space, unless it is a spectator, blocks the
            // move.
            if (!world.getEntities((Entity) null, new AABB(to),
                    e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()).isEmpty()) {
                PowerManager.message(player, "powers.destination_blocked");
                return false;
            }
        }
        // Flags 50: notify clients, known shape, suppress drops.
        for (Cell c : cells) world.removeBlockEntity(c.source);
        // All sources are cleared before any destination is set, so where a source and a
        // destination overlap, the newly placed block is not wiped afterward.
        for (Cell c : cells) world.setBlock(c.source, Blocks.AIR.defaultBlockState(), 50);
        for (Cell c : cells) world.setBlock(destination.offset(c.offset), c.state, 50);
        for (Cell c : cells) {
            BlockPos to = destination.offset(c.offset);
            BlockEntity entity = world.getBlockEntity(to);
            if (entity != null && c.data != null) {
                // The saved data holds the source coordinates, so a copy gets x, y and z rewritten
                // to the destination before it is loaded.
                CompoundTag data = c.data.copy();
                data.putInt("x", to.getX());
                data.putInt("y", to.getY());
                data.putInt("z", to.getZ());
                entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), data));
                entity.setChanged();
                // Flag 2 resends the block to clients so they see the loaded data.
                world.sendBlockUpdated(to, c.state, c.state, 2);
            }
        }
        // Neighbor updates run only after every block is placed, at both the old and the new
        // positions.
        for (Cell c : cells) {
            world.updateNeighborsAt(c.source, c.state.getBlock());
            world.updateNeighborsAt(destination.offset(c.offset), c.state.getBlock());
        }
        // Displays are removed only on success; on failure they remain and the move stays open.
        discard();
        return true;
    }

    public void discard() {
        displays.forEach(Entity::discard);
        displays.clear();
    }
}
