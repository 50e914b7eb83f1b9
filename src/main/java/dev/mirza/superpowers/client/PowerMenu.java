/*
 * Keeps the client's list of selectable powers, turns the menu key into tap-to-use or
 * hold-to-open-the-wheel, persists the chosen power and the quiet-HUD flag to a properties file,
 * and draws the selection and banners on the HUD. tick runs every client tick: it first counts
 * ticks until configure loads the file and migrates old key layouts, then measures how long the
 * menu key is held. Powers must be registered before configure runs so that the stored id can be
 * matched to an index. selected, flashTicks and quiet are shared with the wheel screen, which
 * calls choose and use.
 */
package dev.mirza.superpowers.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mirza.superpowers.ThreeSuperpowers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Power selector: tap the menu key to use the selected power, hold it to open the wheel. */
public final class PowerMenu {
    /**
     * A power is a set of callbacks that are read again on every tick or frame: unlocked gates use
     * and the HUD, active drives highlights and the active icon row, cooldown fills a bar, and use
     * performs the power.
     */
    public record Power(String id, String name, int color, Supplier<ItemStack> icon,
                        BooleanSupplier unlocked, BooleanSupplier active, IntSupplier cooldown,
                        Runnable use) {}

    /**
     * List order defines slot numbers; selected is an index into this list, so it is persisted by
     * id instead.
     */
    public static final List<Power> POWERS = new ArrayList<>();
    /**
     * Default menu binding, also the first fallback tried on a conflict and the value sanitizeKeys
     * restores.
     */
    public static final int MENU_KEY = 21;
    /** Ticks the menu key must be held before the wheel opens. */
    private static final int HOLD_DELAY = 5;
    public static KeyMapping key;
    /**
     * Index into POWERS, wrapped into range by choose and restored from the saved id by configure.
     */
    public static int selected;
    /**
     * Counts down once per tick; while positive the name banner shows, for 65 ticks after choosing
     * and 50 after using.
     */
    public static int flashTicks;
    public static boolean quiet;

    /**
     * Key mappings paired with their old default key codes; during migration a mapping still on
     * that code is unbound.
     */
    private static final Map<KeyMapping, Integer> LEGACY = new LinkedHashMap<>();
    private static final String CONTROLS_VERSION = "3";
    private static final int LEGACY_MENU_KEY = 82;
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("superpowers-controls.properties");
    /**
     * Shared between load and save, so properties read from the file are written back along with
     * the three keys that save sets.
     */
    private static final Properties SETTINGS = new Properties();
    /**
     * Ticks the menu key has been held; reset when the wheel opens, when the key is released, or
     * when input is blocked.
     */
    private static int held;
    /**
     * Counts ticks only until configure has run.
     */
    private static int ticks;
    private static boolean configured;

    /**
     * Any power with the same id is removed first, so re-registering moves it to the end of the
     * list instead of duplicating it.
     */
    public static void register(Power power) {
        POWERS.removeIf(old -> old.id().equals(power.id()));
        POWERS.add(power);
    }

    public static void legacy(KeyMapping mapping, int keyCode) {
        LEGACY.put(mapping, keyCode);
    }

    public static boolean hasPowers() {
        return POWERS.stream().anyMatch(power -> power.unlocked().getAsBoolean());
    }

    public static String keyName() {
        return key == null ? "?" : key.getTranslatedKeyMessage().getString();
    }

    /**
     * Wraps any slot into range, e.g. slot -1 with 3 powers gives 2; POWERS must be non-empty,
     * since floorMod by a zero size throws. Saving at once keeps the choice across restarts.
     */
    public static void choose(int slot) {
        selected = Math.floorMod(slot, POWERS.size());
        flashTicks = 65;
        save();
    }

    public static void use() {
        if (POWERS.isEmpty()) {
            return;
        }
        // A locked selection does nothing and shows no banner.
        Power power = POWERS.get(selected);
        if (power.unlocked().getAsBoolean()) {
            power.use().run();
            flashTicks = 50;
        }
    }

    /**
     * The selection is stored as the power's id, so it still matches if registration order
     * changes; any I/O failure is only logged.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG.getParent());
            try (OutputStream out = Files.newOutputStream(CONFIG)) {
                SETTINGS.setProperty("controlsVersion", CONTROLS_VERSION);
                SETTINGS.setProperty("quietHud", Boolean.toString(quiet));
                if (!POWERS.isEmpty()) {
                    SETTINGS.setProperty("selected", POWERS.get(selected).id());
                }
                SETTINGS.store(out, "Superpowers: tap to use, hold to choose");
            }
        } catch (Exception e) {
            ThreeSuperpowers.LOG.warn("Cannot save power menu preferences", e);
        }
    }

    /**
     * Loads saved preferences and, when the stored controlsVersion differs from the current one
     * (including when no file exists), runs a one-time key migration before restoring quiet and
     * selected. resetMapping follows the key changes so key lookups match the new bindings, and a
     * migration saves both the game options and this file so that it does not run again.
     */
    private static void configure(Minecraft minecraft) {
        try {
            if (Files.exists(CONFIG)) {
                try (InputStream in = Files.newInputStream(CONFIG)) {
                    SETTINGS.load(in);
                }
            }
        } catch (Exception e) {
            ThreeSuperpowers.LOG.warn("Cannot read power menu preferences", e);
        }
        boolean migrate = !CONTROLS_VERSION.equals(SETTINGS.getProperty("controlsVersion"));
        if (migrate) {
            // Replace the old split layout once. Custom bindings are left untouched after this layout migration.
            for (Map.Entry<KeyMapping, Integer> legacy : LEGACY.entrySet()) {
                // Compares saved binding names, so a mapping counts as still on its old default
                // only when it is bound to exactly that keyboard key.
                if (legacy.getKey().saveString().equals(InputConstants.Type.KEYBOARD.getOrCreate(legacy.getValue()).getName())) {
                    legacy.getKey().setKey(InputConstants.UNKNOWN);
                }
            }
            // Move the menu key off its old default.
            if (key.saveString().equals(InputConstants.Type.KEYBOARD.getOrCreate(LEGACY_MENU_KEY).getName())) {
                key.setKey(InputConstants.Type.KEYBOARD.getOrCreate(MENU_KEY));
            }
            // Forces the menu and power keys back into the valid code range after these rebinds.
            SuperpowersClient.sanitizeKeys();
        }
        if (migrate && conflicts(minecraft, key)) {
            // Try fallback keys until one is free; unbind the menu key if none is.
            for (int fallback : new int[]{MENU_KEY, 10, 25, 5, 6, 27}) {
                key.setKey(InputConstants.Type.KEYBOARD.getOrCreate(fallback));
                if (!conflicts(minecraft, key)) {
                    break;
                }
            }
            if (conflicts(minecraft, key)) {
                key.setKey(InputConstants.UNKNOWN);
            }
        }
        quiet = Boolean.parseBoolean(SETTINGS.getProperty("quietHud", "false"));
        // If the saved id matches no registered power, selected keeps its previous value.
        for (int i = 0; i < POWERS.size(); i++) {
            if (POWERS.get(i).id().equals(SETTINGS.getProperty("selected"))) {
                selected = i;
            }
        }
        KeyMapping.resetMapping();
        if (migrate) {
            minecraft.options.save();
            save();
        }
        configured = true;
    }

    private static boolean conflicts(Minecraft minecraft, KeyMapping candidate) {
        if (candidate.isUnbound()) {
            return false;
        }
        for (KeyMapping other : minecraft.options.keyMappings) {
            if (other != candidate && candidate.same(other)) {
                return true;
            }
        }
        return false;
    }

    public static void tick(Minecraft minecraft) {
        SuperpowersClient.sanitizeKeys();
        // configure runs once, on the 21st call, and never again after configured is set.
        if (!configured && ++ticks > 20) {
            configure(minecraft);
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
        if (key == null) {
            return;
        }
        // Drains queued presses so they do not pile up; only isDown is used to tell taps from
        // holds.
        while (key.consumeClick()) {
        }
        // No player or level, an open screen, or no unlocked power cancels any hold in progress.
        if (minecraft.player == null || minecraft.level == null || minecraft.gui.screen() != null || !hasPowers()) {
            held = 0;
            return;
        }
        if (key.isDown()) {
            // On ticks 1 to 4 of a hold the counter only grows; on tick 5 the wheel opens and the
            // counter resets, and the wheel itself handles the release.
            if (++held == HOLD_DELAY) {
                held = 0;
                minecraft.gui.setScreen(new PowerMenuScreen());
            }
        } else if (held > 0) {
            held = 0;
            use();
        }
    }

    public static void hud(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.gui.hud.isHidden() || minecraft.gui.screen() != null || !hasPowers()) {
            return;
        }
        // This local name shadows the field, so the field is read through the class name.
        Power selected = POWERS.get(PowerMenu.selected);
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int active = (int) POWERS.stream().filter(power -> power.active().getAsBoolean()).count();
        if (!quiet) {
            int x = width / 2 + 100;
            int y = height - 24;
            graphics.fill(x - 1, y - 1, x + 20, y + 20, 0x90_0F1218);
            graphics.item(selected.icon().get(), x + 2, y + 2);
            // The strip under the icon takes the power's color when active and grey otherwise;
            // OR-ing in 0xFF000000 makes it opaque.
            graphics.fill(x, y + 18, x + 19, y + 19, selected.active().getAsBoolean() ? 0xFF00_0000 | selected.color() : 0xFF68_717B);
            if (selected.cooldown().getAsInt() > 0) {
                // The bar is scaled so that a cooldown of 45 or more fills all 19 pixels; e.g. a
                // cooldown of 20 gives 20*19/45 = 8 pixels.
                graphics.fill(x, y + 16, x + Math.min(19, selected.cooldown().getAsInt() * 19 / 45), y + 18, 0xAAFF_FFFF);
            }
        }
        if (flashTicks > 0) {
            // Banner width is the name width plus 54, capped at 240.
            int bannerWidth = Math.min(240, minecraft.font.width(Component.translatable(selected.name())) + 54);
            int bannerX = (width - bannerWidth) / 2;
            int bannerY = height - 66;
            graphics.fill(bannerX - 5, bannerY - 5, bannerX + bannerWidth + 5, bannerY + 25, 0xB8_12161D);
            graphics.centeredText(minecraft.font, Component.translatable(selected.name()), width / 2, bannerY, 0xFF00_0000 | selected.color());
            graphics.centeredText(minecraft.font, Component.translatable("powers.menu.hint", keyName()), width / 2, bannerY + 12, 0xFFC1_C6CD);
        }
        if (active > 0 && !quiet) {
            // Icons are 18 wide, so starting active*9 left of center centers the row; e.g. 2
            // active icons on a 400-wide GUI span x 182 to 218.
            int shownX = width / 2 - active * 9;
            int shownY = height - 77;
            for (Power power : POWERS) {
                if (power.active().getAsBoolean()) {
                    graphics.item(power.icon().get(), shownX, shownY);
                    shownX += 18;
                }
            }
        }
    }
}
