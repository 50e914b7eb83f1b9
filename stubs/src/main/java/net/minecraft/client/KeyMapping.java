// Stand-in for Minecraft's key mapping: a named action bound to one key, with its down state and queued clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.category = category;
        key = type.getOrCreate(code);
        ALL.add(this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    public record Category(Identifier id) {
        public static final List<Category> ALL = new ArrayList<>();
        /**
         * Only these two categories are registered, while the game registers several more, so
         * anything listing Category.ALL sees just these.
         */
        public static final Category MOVEMENT = register(Identifier.parse("movement")), INVENTORY = register(Identifier.parse("inventory"));

        public static Category register(Identifier id) {
            Category category = new Category(id);
            ALL.add(category);
            return category;
        }

        public Component label() { return Component.translatable("key.category." + id.namespace() + "." + id.path()); }
    }

    /** The lookup from key to mappings follows setKey only once rebuilt here. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping m : ALL) MAP.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.down = down;
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) m.down = false;
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public String saveString() { return key.getName(); }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }
    public boolean same(KeyMapping other) { return key == other.key; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
    public boolean matches(KeyEvent event) { return key.getType() == InputConstants.Type.KEYBOARD && key.getValue() == event.key(); }
    public boolean matchesMouse(MouseButtonEvent event) { return key.getType() == InputConstants.Type.MOUSE && key.getValue() == event.button(); }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
