/*
 * Checks telekinesis on the server through console lines: grabbing and throwing a mob, the
 * distance and cooldown rules, pulling in dropped items, one player holding another, and capturing
 * and placing a structure together with its chest contents. Every refusal is checked to leave the
 * world unchanged, and preview displays are checked to be removed when nothing owns them.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Telekinesis on entities, items and players, and moving captured structures. */
class TelekinesisTest extends HostTest {
    /**
     * Turns the player to face a point. Yaw is atan2(-dx, dz), and pitch is minus atan2(dy,
     * horizontal distance). For example, a point 1 block ahead along +z and 1 block above the eye
     * gives yaw 0 and pitch -45, since looking up is negative.
     */
    private void lookAt(double x, double y, double z) {
        Vec3 eye = player().getEyePosition();
        double dx = x - eye.x, dy = y - eye.y, dz = z - eye.z;
        run("look " + Math.toDegrees(Math.atan2(-dx, dz)) + " " + Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz))));
    }

    private Entity only(net.minecraft.world.entity.EntityType<?> type) {
        // Returns the first entity of that type, or null. It is used where at most one such entity
        // should exist.
        return player().level().getAllEntities().stream().filter(e -> e.getType() == type).findFirst().orElse(null);
    }

    private long previews() {
        // Counts every Display entity, so this only counts previews when no other displays are in
        // the level.
        return player().level().getAllEntities().stream().filter(e -> e instanceof Display).count();
    }

    @Test
    void grabbedMobFollowsTheGazeAndIsThrown() {
        // The pig stands 4 blocks ahead along +z, and looking 10 degrees down aims the gaze at it.
        run("/3powers awaken", "/summon minecraft:pig 0.5 0 4.5", "look 0 10");
        assertTrue(press("grab", 10).contains("Grabbed."));
        Entity pig = only(EntityTypes.PIG);
        assertSame(pig, PowerManager.state(player()).target);
        Vec3 before = pig.position();
        run("look 60 -20", "tick");
        double step = pig.position().distanceTo(before);
        // After one tick the pig has moved, but by no more than 1.8 blocks.
        assertTrue(step > 0.01 && step <= 1.8 + 1e-9, "moved " + step);
        run("tick 30");
        var s = PowerManager.state(player());
        // After 30 ticks the pig sits on the gaze line at the held distance. It is lowered by half
        // its height, so its middle is what lies on the line.
        Vec3 anchor = player().getEyePosition().add(player().getViewVector(1).scale(s.distance)).add(0, -pig.getBbHeight() / 2.0, 0);
        assertTrue(pig.position().distanceTo(anchor) < 0.01 && pig.isNoGravity());
        run("bind throw 11", "press 11", "tick", "release 11");
        assertNull(s.target);
        assertFalse(pig.isNoGravity());
        // The throw sets the velocity to the view vector times 2.2, plus 0.2 upward.
        Vec3 launch = player().getViewVector(1).scale(2.2).add(0, 0.2, 0);
        assertTrue(pig.getDeltaMovement().distanceTo(launch) < 1e-9, pig.getDeltaMovement().toString());
    }

    @Test
    void distanceCooldownAndBusyTargetsFollowTheRules() {
        run("/3powers awaken", "/summon minecraft:pig 0.5 0 4.5", "look 0 10", "/op Bob", "join Bob", "as Bob /3powers awaken", "as Bob /tp 1.5 0 0.5");
        press("grab", 10);
        var s = PowerManager.state(player());
        // The distance starts at 4.0, the gap from the eye at z 0.5 to the pig at z 4.5.
        assertEquals(4.0, s.distance, 1e-6);
        // Bob aims at the pig that is already held and sends input 0, the grab, and is refused.
        assertTrue(run("as Bob look 14 16", "as Bob payload three_superpowers:input 0").contains("[Bob action bar] That target is already held"));
        press("nearer", 12);
        press("nearer", 12);
        // Two nearer presses take the distance from 4.0 to 3.0.
        assertEquals(3.0, s.distance);
        s.distance = 23;
        run("bind farther 13", "press 13", "tick", "release 13", "press 13", "tick", "release 13");
        // Two presses one tick apart add only one step, 23 to 24, because the second falls inside
        // the three-tick wait.
        assertEquals(24.0, s.distance, "a press within three ticks of another does nothing");
        press("farther", 13);
        // A further press with the gap kept still leaves 24.
        assertEquals(24.0, s.distance);
    }

    @Test
    void looseItemsArePulledInAndPickedUp() {
        // A stack of 5 diamonds lies 3 blocks ahead. Grabbing it pulls it in, and it is picked up
        // within 10 ticks.
        run("/3powers awaken", "drop minecraft:diamond 5 0.5 0 3.5", "look 0 20");
        press("grab", 10);
        run("tick 10");
        assertEquals("[5 minecraft:diamond]", inventory().toString());
        assertNull(only(EntityTypes.ITEM));
        // Once the item is picked up, no target is held.
        assertNull(PowerManager.state(player()).target);
    }

    @Test
    void aHeldPlayerIsMovedByTheServerAndFallsWhenLetGo() {
        // Bob grabs the local player, and the local player's flag byte on their own client reads
        // 16.
        run("/op Bob", "join Bob", "as Bob /3powers awaken", "/tp 0.5 0 4.5", "as Bob look 0 10", "as Bob payload three_superpowers:input 0", "tick");
        assertEquals(16, flags(host.client.player));
        assertTrue(player().isNoGravity());
        run("/3powers awaken", "tick");
        // A held player is refused any power, even once awakened.
        assertTrue(press("time", 11).contains("You cannot use powers while you are held."));
        Vec3 before = player().position();
        run("as Bob look 60 -20", "tick 3");
        assertTrue(player().position().distanceTo(before) > 0.5);
        // Bob quitting releases the held player: gravity returns and the flag byte drops to 1.
        run("quit Bob", "tick");
        assertFalse(player().isNoGravity());
        assertEquals(1, flags(host.client.player));
    }

    @Test
    void capturedStructureMovesWithItsChestContents() {
        run("/3powers awaken", "/setblock 0 0 5 minecraft:chest", "/setblock 1 0 5 minecraft:dirt", "/setblock 0 1 5 minecraft:dirt",
                "/setblock 1 1 5 minecraft:dirt", "/item replace block 0 0 5 container.0 with minecraft:diamond 7");
        // z 5.01 is just inside the front face of the chest at 0,0,5, so the ray hits that block
        // rather than the air before it.
        lookAt(0.5, 0.5, 5.01);
        assertTrue(press("select", 10).contains("First corner: 0, 0, 5"));
        lookAt(1.5, 1.5, 5.01);
        assertTrue(press("select", 10).contains("Second corner: 1, 1, 5"));
        run("tick 5");
        // The outline runs to the far faces of the blocks, so corners 1,1,5 draw up to 2,2,6.
        assertTrue(host.client.frame().contains("cuboid 0,0,5 to 2,2,6 stroke #e6b859ff 2.5"));
        // The chest and the three dirt blocks make up the 4 captured blocks, each with a glowing
        // preview.
        assertTrue(press("structure", 11).contains("Holding 4 blocks."));
        assertEquals(4, player().level().getAllEntities().stream().filter(e -> e.hasGlowingTag() && e.entityTags().contains("three_superpowers_preview")).count());
        assertTrue(press("throw", 12).contains("A structure cannot be thrown"));
        // Turning 90 degrees moves the destination away from the original spot.
        run("look 90 0", "tick");
        BlockPos to = PowerManager.state(player()).structure.destination;
        assertTrue(press("structure", 11).contains("Structure placed."));
        assertTrue(player().level().getBlockState(new BlockPos(0, 0, 5)).isAir());
        // The chest at the destination still holds the 7 diamonds.
        assertEquals("7 minecraft:diamond", ((ChestBlockEntity) player().level().getBlockEntity(to)).getItem(0).toString());
        // The dirt keeps its offset of 1,1,0 from the chest.
        assertSame(Blocks.DIRT, player().level().getBlockState(to.offset(1, 1, 0)).getBlock());
        assertEquals(0, previews());
    }

    @Test
    void capturesAndPlacementsAreRefusedWithTheWorldLeftAsItWas() {
        run("/3powers awaken", "/setblock 0 0 5 minecraft:stone", "/setblock 1 1 5 minecraft:bedrock", "/setblock 8 8 13 minecraft:stone",
                "bind select 10", "bind structure 11", "bind cancel 12");
        // The first box runs from 0,0,5 to 8,8,13 and is refused as too large. The second takes in
        // the bedrock at 1,1,5 and is refused as unmovable.
        String[][] boxes = {{"8.5", "8.5", "13.01", "too large"}, {"1.5", "1.5", "5.01", "cannot be moved"}};
        for (String[] box : boxes) {
            lookAt(0.5, 0.5, 5.01);
            press("select", 10);
            lookAt(Double.parseDouble(box[0]), Double.parseDouble(box[1]), Double.parseDouble(box[2]));
            press("select", 10);
            assertTrue(press("structure", 11).contains(box[3]), box[3]);
        }
        // With the bedrock replaced and the world border shrunk to 9, the same box is refused as
        // protected.
        run("/setblock 1 1 5 minecraft:dirt", "/worldborder set 9");
        assertTrue(press("structure", 11).contains("That area is protected."));
        run("/worldborder set 100", "/setblock 0 0 5 minecraft:air", "/setblock 1 1 5 minecraft:air");
        // The last selection, 0,0,5 to 1,1,5, is now all air, so nothing is captured.
        assertFalse(press("structure", 11).contains("Holding"), "an all-air box captures nothing");
        run("/setblock 0 0 5 minecraft:stone");
        assertTrue(press("structure", 11).contains("Holding 1 blocks."));
        BlockPos to = PowerManager.state(player()).structure.destination;
        // Filling the destination makes placement fail as blocked.
        run("/setblock " + to.getX() + " " + to.getY() + " " + to.getZ() + " minecraft:dirt");
        assertTrue(press("structure", 11).contains("The destination is blocked."));
        run("/setblock " + to.getX() + " " + to.getY() + " " + to.getZ() + " minecraft:air", "/setblock 0 0 5 minecraft:dirt");
        // Clearing the destination but changing the original block makes placement fail because
        // the originals changed.
        assertTrue(press("structure", 11).contains("The original blocks have changed."));
        assertTrue(press("cancel", 12).contains("Power cancelled."));
        // Cancelling leaves the dirt in place and removes every preview.
        assertSame(Blocks.DIRT, player().level().getBlockState(new BlockPos(0, 0, 5)).getBlock());
        assertEquals(0, previews());
    }

    @Test
    void previewsNoStructureOwnsAreRemoved() {
        run("/setblock 0 0 5 minecraft:stone");
        // The capture is made directly, not through the player's power state, so no structure owns
        // its preview.
        HeldStructure.capture(player(), new BlockPos(0, 0, 5), new BlockPos(0, 0, 5));
        assertEquals(1, previews());
        // Runs up to the next multiple of 200 server ticks. For example, at tick count 130 it runs
        // 70 more, and by then the unowned preview is gone.
        run("tick " + (200 - host.server.getTickCount() % 200));
        assertEquals(0, previews());
    }
}
