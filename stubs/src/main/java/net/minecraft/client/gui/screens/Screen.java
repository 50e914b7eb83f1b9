// Stand-in for Minecraft's screen: input handlers and the draw call; Escape closes by default.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
    }

    public Component getTitle() { return title; }
    public boolean isPauseScreen() { return true; }
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    public boolean keyPressed(KeyEvent event) {
        // Apart from closing, no key is handled; the game's screen also moves focus with Tab and
        // the arrow keys.
        if (event.key() != 41) return false;
        minecraft.gui.setScreen(null);
        return true;
    }

    public boolean keyReleased(KeyEvent event) { return false; }
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) { return false; }
    public boolean mouseReleased(MouseButtonEvent event) { return false; }
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
}
