// Stand-in for Minecraft 1.21.1's MutableComponent: a literal or translatable text with a colour and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    // The game's placeholders: %s, %1$s and %%; anything else leaves the text unformatted.
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;   // null for a literal
    private final String text;  // null for a translatable
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting formatting;

    MutableComponent(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args.clone();
    }

    /** The translation key, or null for a literal. */

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Replaces any format set earlier. The game's Style merges each applied format, so bold
        // and then red keeps both.
        this.formatting = formatting;
        return this;
    }

    @Override
    public String getString() {
        var out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        String format = Language.getInstance().getOrDefault(key);
        var out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int at = 0, next = 0;
        while (m.find()) {
            out.append(format, at, m.start());
            at = m.end();
            if (m.group().equals("%%")) {
                out.append('%');
                continue;
            }
            if (!m.group(2).equals("s")) return format;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return format;
            out.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
        }
        return out.append(format, at, format.length()).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.key, key) && Objects.equals(c.text, text)
                && Arrays.equals(c.args, args) && c.formatting == formatting && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(key, text, Arrays.hashCode(args), formatting, siblings); }

    @Override
    public String toString() {
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (formatting == null ? "" : "[" + formatting.getName() + "]") + (siblings.isEmpty() ? "" : siblings);
    }
}
