// Stand-in for Minecraft's GUI draw list: what a frame draws, as text lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int width, height;
    public final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d #%08x", x0, y0, x1, y1, color));
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add("item " + stack.getItem() + " at " + x + "," + y);
    }

    /**
     * The font goes unused in this stub, while the game measures the text with it to centre it.
     */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        drawn.add(String.format("text \"%s\" centred at %d,%d #%08x", text.getString(), x, y, color));
    }
}
