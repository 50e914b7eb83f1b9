// Stand-in for Minecraft's options: every key binding, kept in options.txt in the game folder.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

public class Options {
    /**
     * Only these twelve vanilla bindings exist, each on a fixed key code; the game's options hold
     * many more, such as attack, use and chat.
     */
    public final KeyMapping keyUp = key("forward", 26, KeyMapping.Category.MOVEMENT), keyLeft = key("left", 4, KeyMapping.Category.MOVEMENT),
            keyDown = key("back", 22, KeyMapping.Category.MOVEMENT), keyRight = key("right", 7, KeyMapping.Category.MOVEMENT),
            keyJump = key("jump", 44, KeyMapping.Category.MOVEMENT), keyShift = key("sneak", 225, KeyMapping.Category.MOVEMENT),
            keySprint = key("sprint", 224, KeyMapping.Category.MOVEMENT), keyInventory = key("inventory", 8, KeyMapping.Category.INVENTORY),
            keyDrop = key("drop", 20, KeyMapping.Category.INVENTORY), keySwapOffhand = key("swapOffhand", 9, KeyMapping.Category.INVENTORY),
            keySaveHotbar = key("saveToolbarActivator", 6, KeyMapping.Category.INVENTORY),
            keyLoadHotbar = key("loadToolbarActivator", 27, KeyMapping.Category.INVENTORY);
    public final KeyMapping[] keyMappings;
    private final Path file;

    public Options(Path gameDir) {
        List<KeyMapping> all = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyInventory,
                keyDrop, keySwapOffhand, keySaveHotbar, keyLoadHotbar));
        all.addAll(KeyMappingHelper.MODDED);
        keyMappings = all.toArray(KeyMapping[]::new);
        file = gameDir.resolve("options.txt");
        load();
    }

    private static KeyMapping key(String name, int code, KeyMapping.Category category) {
        return new KeyMapping("key." + name, InputConstants.Type.KEYBOARD, code, category);
    }

    /** Lines key_<mapping>:<key name>; unknown mappings are ignored. */
    public void load() {
        try {
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) {
                int colon = line.lastIndexOf(':');
                for (KeyMapping m : keyMappings)
                    if (colon > 0 && line.substring(0, colon).equals("key_" + m.getName())) m.setKey(InputConstants.getKey(line.substring(colon + 1)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        KeyMapping.resetMapping();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        // Only key lines are written, and they replace the whole file, whereas the game's
        // options.txt also stores every other setting.
        for (KeyMapping m : keyMappings) lines.add("key_" + m.getName() + ":" + m.saveString());
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
