/*
 * Checks that the mod's blocks, items, sounds, effect, potions and payload types are registered
 * under its id once the host starts. It also checks that /3powers help is open to anyone, while
 * awaken and kit need operator rights.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

class LoadAndCommandsTest extends HostTest {
    @Test
    void everythingIsRegisteredUnderTheModId() {
        // assertSame checks identity: each ore's registered item must be the very object its block
        // returns as its item.
        for (String ore : List.of("mind_ore", "deepslate_mind_ore", "sky_ore", "time_ore"))
            assertSame(BuiltInRegistries.ITEM.getValue(ThreeSuperpowers.id(ore)), BuiltInRegistries.BLOCK.getValue(ThreeSuperpowers.id(ore)).asItem());
        for (String item : List.of("mind_crystal", "sky_crystal", "time_crystal", "telekinesis_totem", "flight_totem", "time_totem", "combined_totem"))
            assertNotNull(BuiltInRegistries.ITEM.getValue(ThreeSuperpowers.id(item)), item);
        for (String sound : List.of("telekinesis", "flight", "time_warp", "awaken", "release"))
            assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(ThreeSuperpowers.id(sound)), sound);
        // The awakening effect must be instantaneous.
        assertTrue(BuiltInRegistries.MOB_EFFECT.getValue(ThreeSuperpowers.id("awakening")).isInstantenous());
        for (String potion : List.of("mind_essence", "sky_essence", "three_superpowers"))
            assertNotNull(BuiltInRegistries.POTION.getValue(ThreeSuperpowers.id(potion)), potion);
        // Each payload is registered for the direction it travels: input goes from client to
        // server, and flight and world go from server to client.
        assertTrue(PayloadTypeRegistry.serverboundPlay().has(PowerPackets.Input.TYPE.id()));
        assertTrue(PayloadTypeRegistry.clientboundPlay().has(PowerPackets.Flight.TYPE.id()));
        assertTrue(PayloadTypeRegistry.clientboundPlay().has(PowerPackets.World.TYPE.id()));
    }

    @Test
    void helpIsForAnyoneAwakenAndKitForGamemasters() {
        // Without operator rights, help still answers, kit is an unknown command, and awaken
        // leaves the player as they were.
        run("/deop");
        assertTrue(run("/3powers help").contains("[Player chat] 3 superpowers: drink the Potion of Three Superpowers to awaken."));
        assertTrue(run("/3powers awaken", "/3powers kit").contains("error: Unknown or incomplete command: 3powers kit"));
        assertFalse(awakened(player()));
        // An empty list shows that kit gave nothing.
        assertEquals(List.of(), inventory());

        // With operator rights restored, awaken and kit both work.
        run("/op");
        assertTrue(run("/3powers awaken").contains("[Player chat] Your powers awaken"));
        assertTrue(awakened(player()));
        run("/3powers kit");
        // inventory() reads slots 0 to 35 in order, so the list also checks the order of the kit's
        // stacks, not only what they are.
        assertEquals(List.of("16 three_superpowers:mind_crystal", "16 three_superpowers:sky_crystal", "16 three_superpowers:time_crystal",
                "1 three_superpowers:telekinesis_totem", "1 three_superpowers:flight_totem", "1 three_superpowers:time_totem",
                "1 three_superpowers:combined_totem", "1 minecraft:crafting_table", "1 minecraft:brewing_stand", "8 minecraft:blaze_powder",
                "64 minecraft:golden_carrot", "1 minecraft:potion[minecraft:awkward]", "1 minecraft:potion[three_superpowers:three_superpowers]"), inventory());
    }
}
