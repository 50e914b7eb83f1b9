// Stand-in for Minecraft's resource and data packs: JSON files read from the class path.
package net.minecraft.server.packs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClassPathPack {
    private ClassPathPack() {}

    /** Every root/<namespace>/folder/<path>.json of every pack, in id order, keyed namespace:path; a key may come twice. */
    public static List<Map.Entry<String, JsonElement>> read(String root, String folder) {
        List<Map.Entry<String, JsonElement>> found = new ArrayList<>();
        try {
            Enumeration<URL> roots = ClassLoader.getSystemClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection jar = (JarURLConnection) url.openConnection();
                    jar.setUseCaches(false);
                    try (JarFile file = jar.getJarFile()) {
                        for (var e : (Iterable<java.util.jar.JarEntry>) file.stream()::iterator)
                            if (!e.isDirectory()) add(found, e.getName(), root, folder, file.getInputStream(e));
                    }
                } else {
                    Path base = Path.of(url.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve(root))) {
                        for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                            add(found, base.relativize(p).toString().replace('\\', '/'), root, folder, Files.newInputStream(p));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // The sort is stable, so files with the same key stay in class path order, while in
        // Minecraft the top pack's file replaces the others, except for tags, which merge.
        found.sort(Map.Entry.comparingByKey());
        return found;
    }

    private static void add(List<Map.Entry<String, JsonElement>> found, String name, String root, String folder, InputStream in) throws IOException {
        try (in) {
            String[] parts = name.split("/", 3);
            String prefix = folder + "/";
            if (parts.length < 3 || !parts[0].equals(root) || !parts[2].startsWith(prefix) || !name.endsWith(".json")) return;
            String path = parts[2].substring(prefix.length(), parts[2].length() - 5);
            found.add(Map.entry(parts[1] + ":" + path, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))));
        }
    }
}
