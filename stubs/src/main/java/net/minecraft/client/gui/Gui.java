// Stand-in for Minecraft's in-game GUI: the open screen and the HUD's hidden state (F1).
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int WIDTH = 480, HEIGHT = 270;
    private final Minecraft minecraft;
    private Screen screen;
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() { return screen; }

    /** Opening a screen releases every held key, as the game does. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(minecraft, WIDTH, HEIGHT);
        }
    }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
