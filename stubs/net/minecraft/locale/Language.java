// Stand-in for Minecraft 1.21.1's Language: the client's en_us text table, filled from mod lang files.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class Language {
    private static final Language INSTANCE = new Language();
    // Lang files may use %d or %.2f; the game reads every such placeholder as %s.
    private static final Pattern UNSUPPORTED = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    private Language() {}

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    /** Adds assets/<namespace>/lang/en_us.json from the classpath; a missing file adds nothing. */
    public static void loadNamespace(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> INSTANCE.entries.put(e.getKey(),
                    UNSUPPORTED.matcher(e.getValue().getAsString()).replaceAll("%$1s")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
