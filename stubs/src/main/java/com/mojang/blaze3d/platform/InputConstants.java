// Stand-in for Minecraft's input keys: keyboard codes (USB HID usage ids) and mouse buttons, with their names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Map<Integer, String> NAMED = Map.ofEntries(Map.entry(40, "enter"), Map.entry(41, "escape"),
            Map.entry(44, "space"), Map.entry(56, "slash"), Map.entry(58, "f1"), Map.entry(79, "right"), Map.entry(80, "left"),
            Map.entry(81, "down"), Map.entry(82, "up"), Map.entry(224, "left.control"), Map.entry(225, "left.shift"));
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {}

    public enum Type {
        KEYBOARD, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int code) { return keys.computeIfAbsent(code, c -> new Key(this, c)); }
    }

    /** The key a saved name stands for; an unknown name is no key. */
    public static Key getKey(String name) {
        for (Type type : Type.values())
            for (int code = -1; code < 512; code++) if (type.getOrCreate(code).getName().equals(name)) return type.getOrCreate(code);
        return UNKNOWN;
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }

        /** Letters a..z are 4..29, digits 1..9 and 0 are 30..39. */
        public String getName() {
            if (type == Type.MOUSE) return "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : value + 1);
            if (value < 0) return "key.keyboard.unknown";
            // The codes here are USB HID usage ids, whereas the game's keyboard codes are GLFW key
            // codes, so the same number names a different key.
            if (value >= 4 && value <= 29) return "key.keyboard." + (char) ('a' + value - 4);
            if (value >= 30 && value <= 39) return "key.keyboard." + (value - 29) % 10;
            return "key.keyboard." + NAMED.getOrDefault(value, String.valueOf(value));
        }

        public Component getDisplayName() {
            String name = getName().substring(getName().lastIndexOf('.') + 1);
            return type == Type.KEYBOARD && value >= 4 && value <= 39 ? Component.literal(name.toUpperCase()) : Component.translatable(getName());
        }

        @Override
        public String toString() { return getName(); }
    }
}
