/*
 * Starts the host in a separate JVM with a temporary game directory, feeds it console lines on
 * stdin and returns everything it printed. Files written by one start are read by the next, so
 * migration and remembered settings can be checked across real restarts.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Whole starts of the host in their own process, as the README's start command runs it. */
class RestartTest {
    @TempDir
    Path game;

    private String start(String... lines) throws Exception {
        // Reuses the -javaagent argument this test JVM was started with, so the child is set up
        // the same way; orElseThrow fails if there is none.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        // The child runs the same Java binary and class path. fabric.gameDir points it at the
        // temporary directory, so options.txt and config are read and written there.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent, "-Dfabric.gameDir=" + game,
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main").redirectErrorStream(true).start();
        p.getOutputStream().write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        // Closing stdin marks the end of input; each run's lines end with stop, so the process
        // exits.
        p.getOutputStream().close();
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    @Test
    void firstStartMigratesOldControlsOnceAndLaterStartsKeepThem() throws Exception {
        // Seeds old bindings: grab and menu on the up arrow, vanilla drop on R, and time on T.
        Files.writeString(game.resolve("options.txt"), "key_key.three_superpowers.grab:key.keyboard.up\nkey_key.three_superpowers.menu:key.keyboard.up\n"
                + "key_key.drop:key.keyboard.r\nkey_key.three_superpowers.time:key.keyboard.t\n");
        String first = start("tick 22", "keys", "stop");
        assertTrue(first.contains("3 superpowers ready: Minecraft 26.3 / Fabric"), first);
        assertTrue(first.contains("grab (Telekinesis: Grab / Release) = Not Bound"), "an old default is unbound");
        assertTrue(first.contains("time (Time Slow) = T"), "a binding the user chose is kept");
        // The menu key leaves the up arrow, and R is taken by drop, so it lands on G.
        assertTrue(first.contains("hold to choose)) = G"), "the menu key leaves the old default, and R is taken, so it falls back to G");
        Path controls = game.resolve("config/superpowers-controls.properties");
        // controlsVersion=3 in the config file marks the migration as done.
        assertTrue(Files.readString(controls).contains("controlsVersion=3"));

        Files.writeString(controls, Files.readString(controls).replace("quietHud=false", "quietHud=true").replace("base_0", "base_2"));
        // The up arrow is bound to grab again. Because the config already holds version 3, the
        // second start keeps this binding.
        Files.writeString(game.resolve("options.txt"), Files.readString(game.resolve("options.txt")) + "key_key.three_superpowers.grab:key.keyboard.up\n");
        String second = start("tick 22", "keys", "/3powers awaken", "press 10", "tick 2", "release 10", "tick", "frame", "stop");
        assertTrue(second.contains("grab (Telekinesis: Grab / Release) = Up Arrow"), second);
        assertTrue(second.contains("Time slows around you."), "the remembered selection is used");
        assertFalse(second.contains("fill 339,245"), "the quiet HUD is remembered");
    }

    @Test
    void creativeTabIsLeftOutWhenTheCoreModIsLoaded() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        // A jar holding only a fabric.mod.json with that id is enough for the loader to see the
        // core mod as present.
        try (var jar = new JarOutputStream(Files.newOutputStream(game.resolve("mods/core.jar")))) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"id\": \"seven_superpowers_core\"}".getBytes(StandardCharsets.UTF_8));
        }
        String out = start("tabs", "/3powers kit", "state", "stop");
        // The tab list lacks the mod's own tab, but kit still hands out its items.
        assertFalse(out.contains("3 superpowers (three_superpowers:powers)"), out);
        assertTrue(out.contains("16 three_superpowers:mind_crystal"), "the items are there all the same");
    }
}
