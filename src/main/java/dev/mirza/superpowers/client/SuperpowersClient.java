/*
 * Sets up the client side: registers the menu key and nine power keys, adds the three base powers
 * to PowerMenu, receives world and flight state from the server, and draws the HUD and a selection
 * box. Each key's index in KEYS is the op number that send transmits, and the wheel screen reuses
 * the same numbers. Static fields hold server-synced state that is read by the HUD, the box
 * renderer and skip, which decides which entities sit out ticks while time is slowed.
 * Start-of-tick work drives PowerMenu; end-of-tick work drains key presses, steps flight control
 * and draws the box.
 */
package dev.mirza.superpowers.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mirza.superpowers.FlightControl;
import dev.mirza.superpowers.PlayerPower;
import dev.mirza.superpowers.PowerManager;
import dev.mirza.superpowers.PowerPackets;
import dev.mirza.superpowers.ThreeSuperpowers;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class SuperpowersClient implements ClientModInitializer {
    /** Synced from the server, cleared on disconnect. */
    public static boolean worldSlow, caster;
    /**
     * realTicks counts every client tick from start-up and is not reset on disconnect.
     */
    public static int realTicks, blockCount;
    /**
     * Selection corners: a null first corner hides the box, and a null second corner shows a
     * single block.
     */
    public static BlockPos cornerOne, cornerTwo;
    public static double distance;
    private static final FlightControl.ClientState FLIGHT = new FlightControl.ClientState();
    /**
     * Index i is both the key's slot in the name arrays and the op sent for it.
     */
    private static final KeyMapping[] KEYS = new KeyMapping[9];

    public static void send(int op) {
        // Only send when the server accepts the input channel.
        if (ClientPlayNetworking.canSend(PowerPackets.Input.TYPE)) ClientPlayNetworking.send(new PowerPackets.Input(op));
    }

    /** Translated current binding of one of the three base power keys. */
    public static String powerKeyLabel(int power) {
        // Only indices 0 to 2 are base power keys; any other index, or a key not yet registered,
        // gives "?".
        return power >= 0 && power < 3 && KEYS[power] != null ? KEYS[power].getTranslatedKeyMessage().getString() : "?";
    }

    public static int flags(Player player) {
        return ((PlayerPower) player).powers$getFlags();
    }

    /** While time is slowed, affected entities only tick on every fifth real tick. */
    public static boolean skipClock() {
        return worldSlow && realTicks % PowerManager.SLOW_FACTOR != 0;
    }

    public static boolean skip(Entity entity) {
        // Display entities, players with either bit of 0x14 set (which includes the flag base
        // power 2 reports as active), and the local player while flagged as caster always tick.
        if (entity instanceof Display) return false;
        if (entity instanceof Player player && (flags(player) & 0x14) != 0) return false;
        if (entity == Minecraft.getInstance().player && caster) return false;
        return skipClock();
    }

    /** Rebinds any of our keys whose code falls outside the valid range. */
    public static void sanitizeKeys() {
        // The menu key falls back to its default, and the power keys fall back to unbound.
        sanitize(PowerMenu.key, PowerMenu.MENU_KEY);
        for (KeyMapping mapping : KEYS) sanitize(mapping, InputConstants.UNKNOWN.getValue());
    }

    private static void sanitize(KeyMapping mapping, int fallback) {
        if (mapping == null) return;
        int code = KeyMappingHelper.getBoundKeyOf(mapping).getValue();
        // Any code outside 0 to 511 is replaced by the fallback; this also runs every tick through
        // PowerMenu.tick.
        if (code < 0 || code >= 512) mapping.setKey(InputConstants.Type.KEYBOARD.getOrCreate(fallback));
    }

    @Override
    public void onInitializeClient() {
        String[] names = {"grab", "flight", "time", "select", "structure", "throw", "farther", "nearer", "cancel"};
        // Old default codes of the nine keys, passed to PowerMenu only so that migration can
        // unbind keys still on those defaults.
        int[] defaults = {82, 71, 86, 90, 88, 67, 266, 267, 66};
        KeyMapping.Category category = KeyMapping.Category.register(ThreeSuperpowers.id("powers"));
        PowerMenu.key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.three_superpowers.menu", InputConstants.Type.KEYBOARD, PowerMenu.MENU_KEY, category));

        for (int i = 0; i < KEYS.length; i++) {
            // Every power key is registered unbound.
            KEYS[i] = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    "key.three_superpowers." + names[i], InputConstants.Type.KEYBOARD,
                    InputConstants.UNKNOWN.getValue(), category));
            PowerMenu.legacy(KEYS[i], defaults[i]);
        }
        sanitizeKeys();

        String[] labels = {"powers.hud_mind", "powers.hud_flight", "powers.hud_time"};
        // Active-state flag and accent color per base power.
        int[] activeFlag = {8, 2, 4};
        int[] colors = {0xB49ACD, 0x87BFCB, 0xD7BC7F};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Each base power is unlocked when flag bit 1 is set, reads its active state from its
            // own flag, has no cooldown, and is used by sending its index, the same op as its key.
            PowerMenu.register(new PowerMenu.Power("base_" + i, labels[i], colors[i], () -> new ItemStack(
                    index == 0 ? ThreeSuperpowers.MIND_TOTEM : index == 1 ? ThreeSuperpowers.SKY_TOTEM : ThreeSuperpowers.TIME_TOTEM),
                    () -> Minecraft.getInstance().player != null && (flags(Minecraft.getInstance().player) & 1) != 0,
                    () -> Minecraft.getInstance().player != null && (flags(Minecraft.getInstance().player) & activeFlag[index]) != 0,
                    () -> 0, () -> send(index)));
        }

        ClientPlayNetworking.registerGlobalReceiver(PowerPackets.World.TYPE,
                (packet, context) -> {
                    // A world packet overwrites all the synced world fields at once.
                    worldSlow = packet.slow(); caster = packet.caster(); blockCount = packet.count();
                    distance = packet.distance(); cornerOne = packet.first(); cornerTwo = packet.second();
                });
        ClientPlayNetworking.registerGlobalReceiver(PowerPackets.Flight.TYPE,
                (packet, context) -> FLIGHT.receive(context.player().getAbilities(), packet.active(),
                        packet.permitted(), packet.flying(), packet.speed()));
        // Clears slow time, caster, block count, the selection corners and flight state; distance
        // and realTicks keep their values.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            worldSlow = false; caster = false; blockCount = 0; cornerOne = null; cornerTwo = null;
            FLIGHT.reset();
        });
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            realTicks++;
            // realTicks is incremented before the menu ticks, so everything later in this tick
            // sees the new count.
            PowerMenu.tick(client);
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) return;
            // Each queued click sends one op, so two clicks in one tick send twice; clicks are
            // drained even while a screen is open, so they do not fire after it closes.
            for (int i = 0; i < KEYS.length; i++) while (KEYS[i].consumeClick()) {
                // Power keys are ignored while a screen is open.
                if (client.gui.screen() == null) send(i);
            }
            // A true result from flight control clears fall distance for that tick.
            if (FLIGHT.tick(client.player.getAbilities(), client.options.keySprint.isDown(),
                    client.player.isCreative())) client.player.fallDistance = 0;
        });
        HudElementRegistry.addLast(ThreeSuperpowers.id("hud"), (graphics, delta) -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null || minecraft.gui.hud.isHidden()) return;
            int screenWidth = graphics.guiWidth();
            // The notice shows while time is slowed and this client is not flagged as caster.
            if (worldSlow && !caster) graphics.centeredText(minecraft.font,
                    Component.translatable("powers.time_affected"), screenWidth / 2, 12, 0xFFFF_D879);
            PowerMenu.hud(graphics);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (cornerOne == null || client.level == null) return;
            BlockPos high = cornerTwo == null ? cornerOne : cornerTwo;
            // Takes the min and max on each axis and adds 1 to each max so whole blocks are
            // enclosed; e.g. corners (0,64,0) and (2,63,5) give a box from (0,63,0) to (3,65,6).
            AABB box = new AABB(
                    Math.min(cornerOne.getX(), high.getX()), Math.min(cornerOne.getY(), high.getY()), Math.min(cornerOne.getZ(), high.getZ()),
                    Math.max(cornerOne.getX(), high.getX()) + 1, Math.max(cornerOne.getY(), high.getY()) + 1, Math.max(cornerOne.getZ(), high.getZ()) + 1);
            // The box is submitted again at every tick end inside the per-tick gizmo collection,
            // and stops being submitted once cornerOne is null or the level is gone.
            try (Gizmos.TemporaryCollection ignored = client.collectPerTickGizmos()) {
                Gizmos.cuboid(box, GizmoStyle.stroke(0xE6B8_59FF, 2.5F));
            }
        });
    }
}
