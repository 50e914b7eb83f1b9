/*
 * Draws a grid of the registered powers and lets the player pick one with the mouse, with keys, or
 * by releasing the menu key, passing the result back through PowerMenu.choose and PowerMenu.use.
 * PowerMenu.tick opens it once the menu key has been held, so hover starts on the current
 * selection, and the screen ends through finish or a direct close. When the hovered power has id
 * base_0, an extra row of tool buttons sends input ops to the server; scrolling always sends an
 * op. The layout helpers are recomputed from the current size on each call, so drawing and click
 * tests agree.
 */
package dev.mirza.superpowers.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Hold-open wheel. Releasing the menu key chooses the hovered power; clicking it or pressing Enter also uses it. */
public final class PowerMenuScreen extends Screen {
    /**
     * Cell pitch in pixels; each drawn cell is CELL - 2 wide, leaving a 2-pixel gap.
     */
    private static final int CELL = 34;
    /**
     * Starts on the current selection, then follows the mouse during drawing and the step keys.
     */
    private int hover = PowerMenu.selected;

    public PowerMenuScreen() {
        super(Component.translatable("powers.menu.title"));
    }

    /**
     * Returning false keeps the game running behind the wheel.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * At most five columns; fewer powers give a single, narrower row.
     */
    private int cols() {
        return Math.min(5, PowerMenu.POWERS.size());
    }

    private boolean structureTools() {
        return !PowerMenu.POWERS.isEmpty() && PowerMenu.POWERS.get(hover).id().equals("base_0");
    }

    private int left() {
        return (this.width - cols() * CELL) / 2;
    }

    /**
     * Places the grid a little above the middle, but never closer than 20 pixels to the top.
     */
    private int top() {
        return Math.max(20, this.height / 2 - 62);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Ceiling division, e.g. 7 powers in 5 columns gives (7+4)/5 = 2 rows.
        int rows = (PowerMenu.POWERS.size() + cols() - 1) / cols();
        int x0 = left();
        int y0 = top();
        int wheelBottom = y0 + rows * CELL;
        boolean tools = structureTools();
        // The panel extends further below the grid when the tool row is shown.
        graphics.fill(x0 - 12, y0 - 22, x0 + cols() * CELL + 12, wheelBottom + (tools ? 100 : 66), 0xE0_181C23);
        graphics.fill(x0 - 12, y0 - 22, x0 + cols() * CELL + 12, y0 - 21, 0xFF5D_6773);
        graphics.centeredText(this.font, this.title, this.width / 2, y0 - 14, 0xFFD5_DBE2);
        for (int i = 0; i < PowerMenu.POWERS.size(); i++) {
            int x = x0 + i % cols() * CELL;
            int y = y0 + i / cols() * CELL;
            PowerMenu.Power power = PowerMenu.POWERS.get(i);
            // Hover is taken from the mouse while drawing, so it stays put when the pointer leaves
            // the grid.
            if (mouseX >= x && mouseX < x + CELL - 2 && mouseY >= y && mouseY < y + CELL - 2) {
                hover = i;
            }
            boolean ready = power.unlocked().getAsBoolean();
            boolean hovered = hover == i;
            graphics.fill(x, y, x + CELL - 2, y + CELL - 2, hovered ? 0xFF3A_424D : 0xFF25_2B34);
            if (hovered) {
                graphics.fill(x, y + CELL - 4, x + CELL - 2, y + CELL - 2, 0xFF00_0000 | power.color());
            }
            graphics.item(power.icon().get(), x + 8, y + 6);
            // Locked powers get a dark overlay but can still be hovered and chosen.
            if (!ready) {
                graphics.fill(x, y, x + CELL - 2, y + CELL - 2, 0xB0_181C23);
            }
            if (power.active().getAsBoolean()) {
                graphics.fill(x + 25, y + 4, x + 28, y + 7, 0xFF00_0000 | power.color());
            }
        }
        PowerMenu.Power power = PowerMenu.POWERS.get(hover);
        graphics.centeredText(this.font, Component.translatable(power.name()), this.width / 2, wheelBottom + 8, 0xFF00_0000 | power.color());
        String status = !power.unlocked().getAsBoolean() ? "powers.menu.locked" : power.active().getAsBoolean() ? "powers.menu.active" : "powers.menu.ready";
        graphics.centeredText(this.font, Component.translatable(status), this.width / 2, wheelBottom + 20, 0xFFB5_BDC6);
        if (tools) {
            String[] labels = {"select", "structure", "throw", "cancel"};
            for (int i = 0; i < labels.length; i++) {
                // Four 40-wide buttons at a 42-pixel pitch start 82 left of center, so the row
                // spans from 82 left to 84 right of center.
                int x = this.width / 2 - 82 + i * 42;
                int y = wheelBottom + 37;
                boolean toolHover = mouseX >= x && mouseX < x + 40 && mouseY >= y && mouseY < y + 19;
                graphics.fill(x, y, x + 40, y + 19, toolHover ? 0xFF45_4E5B : 0xFF2B_323D);
                graphics.centeredText(this.font, Component.translatable("powers.menu." + labels[i]), x + 20, y + 6, 0xFFD2_D8E0);
            }
        }
        int hintOffset = tools ? 64 : 38;
        graphics.centeredText(this.font, Component.translatable("powers.menu.release", PowerMenu.keyName()), this.width / 2, wheelBottom + hintOffset, 0xFFB5_BDC6);
        graphics.centeredText(this.font, Component.translatable(tools ? "powers.menu.scroll" : PowerMenu.quiet ? "powers.menu.hud_off" : "powers.menu.hud_on"), this.width / 2, wheelBottom + hintOffset + 13, 0xFF92_9DA9);
        if (tools) {
            graphics.centeredText(this.font, Component.translatable(PowerMenu.quiet ? "powers.menu.hud_off" : "powers.menu.hud_on"), this.width / 2, wheelBottom + hintOffset + 26, 0xFF92_9DA9);
        }
    }

    /**
     * Commits hover as the selection, which also saves it, and closes the screen before use is
     * called.
     */
    private void finish(boolean use) {
        PowerMenu.choose(hover);
        this.minecraft.gui.setScreen(null);
        if (use) {
            PowerMenu.use();
        }
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        // Releasing the menu key chooses without using.
        if (PowerMenu.key.matches(event)) {
            finish(false);
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Key 41 closes without changing the selection.
        if (key == 41) {
            this.minecraft.gui.setScreen(null);
            return true;
        }
        // Key 40 chooses and also uses.
        if (key == 40) {
            finish(true);
            return true;
        }
        // Key 11 toggles the quiet HUD and saves it at once.
        if (key == 11) {
            PowerMenu.quiet = !PowerMenu.quiet;
            PowerMenu.save();
            return true;
        }
        // Keys 79 and 80 step one cell, and 81 and 82 step a whole row, wrapping over the list;
        // e.g. with 7 powers in 5 columns, hover 4 plus a row gives 9 mod 7 = 2.
        int delta = key == 79 ? 1 : key == 80 ? -1
                : key == 81 ? cols() : key == 82 ? -cols() : 0;
        if (delta != 0) {
            hover = Math.floorMod(hover + delta, PowerMenu.POWERS.size());
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Only the primary button acts; other buttons are not passed to the superclass.
        if (event.button() != 0) {
            return false;
        }
        int rows = (PowerMenu.POWERS.size() + cols() - 1) / cols();
        int wheelBottom = top() + rows * CELL;
        if (structureTools() && mouseY >= wheelBottom + 37 && mouseY < wheelBottom + 56) {
            // The cast truncates toward zero, so a point just left of the row would also give
            // index 0; the separate mouseX check excludes it.
            int index = (int) (mouseX - (this.width / 2 - 82)) / 42;
            if (mouseX >= this.width / 2 - 82 && index >= 0 && index < 4) {
                // Each op equals the index of the same-named key in SuperpowersClient, so these
                // buttons act like the select, structure, throw and cancel keys.
                int[] ops = {3, 4, 5, 8};
                SuperpowersClient.send(ops[index]);
                this.minecraft.gui.setScreen(null);
                return true;
            }
        }
        // Any click inside the grid rectangle, even on an empty trailing cell or a gap, chooses
        // and uses the current hover.
        if (mouseX >= left() && mouseX < left() + cols() * CELL && mouseY >= top() && mouseY < wheelBottom) {
            finish(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Handles a menu key that is bound to a mouse button.
        if (PowerMenu.key.matchesMouse(event)) {
            finish(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Scrolling up sends op 7 (nearer) and any other scroll sends 6 (farther), matching the
        // key indices with those names, whichever power is hovered.
        SuperpowersClient.send(vertical > 0 ? 7 : 6);
        return true;
    }
}
