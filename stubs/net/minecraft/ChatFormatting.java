// Stand-in for Minecraft 1.21.1's ChatFormatting: the text colour codes the mod uses.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    /**
     * Only GRAY is defined in this stub, unlike Minecraft's ChatFormatting, which also has the
     * other colours and styles.
     */
    GRAY('7');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    /** The lower-case name used in JSON text, e.g. "gray". */
    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /** The section-sign code, as the game prints it. */
    @Override
    public String toString() { return "\u00a7" + code; }
}
