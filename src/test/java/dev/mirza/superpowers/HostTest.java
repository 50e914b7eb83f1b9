package dev.mirza.superpowers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Starts the host as the start command does, with every power key unbound, and keeps what console lines print. */
abstract class HostTest {
    protected Main host;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void start() {
        Main.out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        host = new Main();
        KeyMapping.releaseAll();
        for (String key : new String[]{"grab", "flight", "time", "select", "structure", "throw", "farther", "nearer", "cancel"})
            host.run("bind " + key + " none");
        host.run("bind menu 21");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Runs the lines and returns what they printed. */
    protected String run(String... lines) {
        printed.reset();
        for (String line : lines) host.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Binds the power key to a code, presses it for one tick and lets go. */
    protected String press(String key, int code) {
        return run("bind " + key + " " + code, "press " + code, "tick", "release " + code, "tick 3");
    }

    protected ServerPlayer player() {
        return host.player(Main.LOCAL);
    }

    protected static boolean awakened(Player player) {
        return ((PlayerPower) player).powers$isAwakened();
    }

    protected static int flags(Player player) {
        return ((PlayerPower) player).powers$getFlags();
    }

    protected List<String> inventory() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 36; i++) if (!player().getInventory().getItem(i).isEmpty()) items.add(player().getInventory().getItem(i).toString());
        return items;
    }
}
