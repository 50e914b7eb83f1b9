// Stand-in for Minecraft's client: options, GUI, the local player and level, input routing and the client tick.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gizmos.Gizmos;

public class Minecraft {
    private static Minecraft instance;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    private final List<String> tickGizmos = new ArrayList<>();
    public double mouseX, mouseY;

    public Minecraft(Path gameDir) {
        instance = this;
        options = new Options(gameDir);
    }

    public static Minecraft getInstance() { return instance; }
    public ClientPacketListener getConnection() { return connection; }
    public Gizmos.TemporaryCollection collectPerTickGizmos() { return Gizmos.collectInto(tickGizmos); }

    public ClientPacketListener connect() {
        connection = new ClientPacketListener(this);
        return connection;
    }

    public void disconnect() {
        if (connection == null) return;
        for (var l : ClientPlayConnectionEvents.DISCONNECT.handlers()) l.onPlayDisconnect(connection, this);
        gui.setScreen(null);
        connection = null;
        player = null;
        level = null;
    }

    /** A pause screen stops the world; the menu screen does not. */
    public boolean isPaused() { return gui.screen() != null && gui.screen().isPauseScreen(); }

    public void tick() {
        tickGizmos.clear();
        for (var l : ClientTickEvents.START_CLIENT_TICK.handlers()) l.onTick(this);
        if (player != null && !isPaused()) player.aiStep();
        if (level != null && !isPaused()) level.tickEntities();
        for (var l : ClientTickEvents.END_CLIENT_TICK.handlers()) l.onTick(this);
    }

    /** One frame: the HUD elements, the open screen over them, then this tick's gizmos. */
    public List<String> frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        // The time argument is always 0 here, whereas the game passes the partial tick of the
        // frame being rendered.
        for (var element : HudElementRegistry.ELEMENTS.values()) element.extractRenderState(graphics, 0);
        if (gui.screen() != null) gui.screen().extractRenderState(graphics, (int) mouseX, (int) mouseY, 0);
        List<String> drawn = new ArrayList<>(graphics.drawn);
        drawn.addAll(tickGizmos);
        return drawn;
    }

    /** An open screen takes key presses; otherwise they reach the key mappings (F1 hides the HUD). */
    public void press(InputConstants.Key key) {
        boolean mouse = key.getType() == InputConstants.Type.MOUSE;
        if (gui.screen() != null) {
            // The double-click flag is always false, so a screen never sees a double click; the
            // game sets it for a quick second click.
            if (mouse) gui.screen().mouseClicked(new MouseButtonEvent(mouseX, mouseY, key.getValue()), false);
            else gui.screen().keyPressed(new KeyEvent(key.getValue()));
            return;
        }
        if (!mouse && key.getValue() == 58) gui.hud.hidden = !gui.hud.hidden;
        KeyMapping.set(key, true);
        KeyMapping.click(key);
    }

    public void release(InputConstants.Key key) {
        KeyMapping.set(key, false);
        if (gui.screen() == null) return;
        if (key.getType() == InputConstants.Type.MOUSE) gui.screen().mouseReleased(new MouseButtonEvent(mouseX, mouseY, key.getValue()));
        else gui.screen().keyReleased(new KeyEvent(key.getValue()));
    }

    public void scroll(double amount) {
        // Horizontal scroll is always 0, and scrolling with no screen open does nothing, where the
        // game would change the selected hotbar slot.
        if (gui.screen() != null) gui.screen().mouseScrolled(mouseX, mouseY, 0, amount);
    }
}
