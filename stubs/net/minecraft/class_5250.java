// Stand-in for Minecraft 1.21.1's MutableText (net.minecraft.class_5250), intermediary names; literal/translatable text, siblings, en_us lang (no style is kept: nothing reads it).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.UnaryOperator;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null, null);
    }

    static class_5250 translatable(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        // The updater is never called and no style is kept, unlike Minecraft, where styled
        // replaces the text's style with the updater's result.
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : resolve());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String resolve() {
        String format = Translations.get(key);
        if (format == null) return key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            int index = -1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            if (j > i + 1 && j < format.length() && format.charAt(j) == '$') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
            }
            char conv = j < format.length() ? format.charAt(j) : 0;
            if (conv == '%') {
                out.append('%');
            } else if (conv == 's' || conv == 'd') {
                int at = index >= 0 ? index : next++;
                out.append(argString(at));
            } else {
                out.append(c);
                continue;
            }
            i = j;
        }
        return out.toString();
    }

    private String argString(int index) {
        if (args == null || index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof class_2561 t ? t.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** The en_us translation map of every namespace on the class path, loaded once. */
    private static final class Translations {
        private static volatile Map<String, String> map;

        static String get(String key) {
            Map<String, String> m = map;
            if (m == null) {
                synchronized (Translations.class) {
                    if (map == null) map = load();
                    m = map;
                }
            }
            return m.get(key);
        }

        /**
         * Only en_us files found directly on the class path are read, unlike Minecraft, whose
         * language strings come from the loaded resource packs and the chosen language.
         */
        private static Map<String, String> load() {
            Map<String, String> out = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = class_5250.class.getClassLoader();
            TreeSet<String> namespaces = new TreeSet<>(List.of("minecraft"));
            try {
                Enumeration<URL> roots = cl.getResources("assets");
                while (roots.hasMoreElements()) collectNamespaces(roots.nextElement(), namespaces);
            } catch (Exception ignored) {
                // unreadable class-path roots contribute no namespaces
            }
            for (String ns : namespaces) {
                try {
                    Enumeration<URL> files = cl.getResources("assets/" + ns + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (InputStream in = files.nextElement().openStream()) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                                if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // a malformed language file adds no entries
                }
            }
            return out;
        }

        private static void collectNamespaces(URL root, TreeSet<String> namespaces) throws Exception {
            if ("file".equals(root.getProtocol())) {
                try (Stream<Path> children = Files.list(Paths.get(root.toURI()))) {
                    children.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
                }
            } else {
                URLConnection connection = root.openConnection();
                if (connection instanceof JarURLConnection jar) {
                    jar.setUseCaches(false);
                    try (JarFile file = jar.getJarFile()) {
                        file.stream().map(e -> e.getName().split("/"))
                                .filter(parts -> parts.length >= 2 && parts[0].equals("assets"))
                                .forEach(parts -> namespaces.add(parts[1]));
                    }
                }
            }
        }
    }
}
