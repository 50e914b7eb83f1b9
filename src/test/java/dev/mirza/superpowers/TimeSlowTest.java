/*
 * Checks time slow on the server, and how clients show it. On the server, living entities within
 * reach of the caster get slowness and mining fatigue, and the caster and entities farther away do
 * not. On the client, slowed entity copies tick only every fifth tick. The casting player, any
 * other slowing player and block displays keep full ticks, and other clients see a banner.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Time slow: effects around the caster on the server, slowed entity copies and the HUD on clients. */
class TimeSlowTest extends HostTest {
    private List<Entity> pigs() {
        return player().level().getAllEntities().stream().filter(e -> e.getType() == EntityTypes.PIG).toList();
    }

    private int clientTicks(Entity e) {
        // Reads the tick count of the client's copy of an entity, looked up by the server entity's
        // id.
        return host.client.level.getEntity(e.getId()).tickCount;
    }

    @Test
    void livingEntitiesWithinTwentyBlocksButTheCasterAreSlowed() {
        // One pig is placed just inside the reach and one just outside, along the z axis.
        run("/3powers awaken", "/summon minecraft:pig 0.5 0 20.4", "/summon minecraft:pig 0.5 0 21.6");
        String out = press("time", 10);
        assertTrue(out.contains("[sound] three_superpowers:time_warp") && out.contains("Time slows around you."), out);
        run("tick 8");
        List<MobEffectInstance> near = List.copyOf(((LivingEntity) pigs().get(0)).getActiveEffects());
        // The near pig has slowness at amplifier 3 as an ambient effect, then mining fatigue at
        // amplifier 1.
        assertTrue(near.get(0).getEffect() == MobEffects.SLOWNESS && near.get(0).getAmplifier() == 3 && near.get(0).isAmbient());
        assertTrue(near.get(1).getEffect() == MobEffects.MINING_FATIGUE && near.get(1).getAmplifier() == 1);
        // The far pig and the caster have no effects.
        assertTrue(((LivingEntity) pigs().get(1)).getActiveEffects().isEmpty());
        assertTrue(player().getActiveEffects().isEmpty());
        assertTrue(player().level().particles.get("dust #ffb82e") >= 8);
        // The banner is shown only to other players, not to the caster's own client.
        assertFalse(String.join("\n", host.client.frame()).contains("Time is slowed"), "the caster is not told");
        assertTrue(press("time", 10).contains("[sound] three_superpowers:release"));
        run("tick 13");
        // After the release sound, the near pig's effects are gone within 13 ticks.
        assertTrue(((LivingEntity) pigs().get(0)).getActiveEffects().isEmpty());
    }

    @Test
    void clientCopiesTickEveryFifthTickButDisplaysSlowingPlayersAndTheCaster() {
        run("/op Bob", "join Bob", "as Bob /3powers awaken", "/3powers awaken", "/summon minecraft:pig 0.5 0 5.5", "/setblock 0 0 3 minecraft:stone");
        // Capturing one stone block creates a block display on the client to compare against the
        // other entities.
        HeldStructure.capture(player(), new BlockPos(0, 0, 3), new BlockPos(0, 0, 3));
        run("tick");
        Entity pig = pigs().get(0), bob = host.player("Bob"), display = host.client.level.getAllEntities().stream()
                .filter(e -> e.getType() == EntityTypes.BLOCK_DISPLAY).findFirst().orElseThrow();
        // Bob casts through input 2, and the local client shows the banner.
        run("as Bob payload three_superpowers:input 2", "tick 5");
        assertTrue(String.join("\n", host.client.frame()).contains("text \"Time is slowed\" centred at 240,12"));
        int[] before = {clientTicks(pig), clientTicks(bob), clientTicks(player()), display.tickCount};
        run("tick 20");
        // In 20 ticks the pig and the local player, who is not casting, tick only 4 times on the
        // client: once every fifth tick.
        assertEquals(4, clientTicks(pig) - before[0]);
        assertEquals(4, clientTicks(player()) - before[2]);
        // Bob, the slowing player, and the block display both tick all 20 times.
        assertEquals(20, clientTicks(bob) - before[1]);
        assertEquals(20, display.tickCount - before[3]);
        // Bob stops and the local player casts, so now the local player ticks fully and Bob is
        // slowed to 4.
        run("as Bob payload three_superpowers:input 2");
        press("time", 11);
        run("tick 5");
        before = new int[]{clientTicks(pig), clientTicks(bob), clientTicks(player())};
        run("tick 20");
        assertEquals(4, clientTicks(pig) - before[0]);
        assertEquals(4, clientTicks(bob) - before[1]);
        assertEquals(20, clientTicks(player()) - before[2]);
    }
}
