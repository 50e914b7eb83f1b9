// Stand-in for Minecraft's text component: a literal or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.ClassPathPack;

public class Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;
    private final boolean literal;
    private ChatFormatting style;

    private Component(String text, Object[] args, boolean literal) {
        this.text = text;
        this.args = args;
        this.literal = literal;
    }

    public static Component literal(String text) { return new Component(text, new Object[0], true); }
    public static Component translatable(String key, Object... args) { return new Component(key, args, false); }

    /**
     * A second call replaces the earlier formatting here, unlike Minecraft, where withStyle adds
     * the format to the existing style, so bold then red keeps both.
     */
    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public ChatFormatting style() { return style; }

    /** Translates from every en_us.json on the class path; an unknown key shows as itself. */
    public String getString() {
        if (literal) return text;
        String pattern = language().getOrDefault(text, text);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(Locale.ROOT, pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    public static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (var file : ClassPathPack.read("assets", "lang"))
                if (file.getKey().endsWith(":en_us")) file.getValue().getAsJsonObject().entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
        }
        return language;
    }

    @Override
    public String toString() { return getString(); }
}
