/*
 * Builds a client spec holding the wheel-shape toggle and a server spec holding the per-hitch team
 * cap in one static initializer, exposing each value handle as a static field.
 */
package dev.obrifen.harness;

import net.neoforged.neoforge.common.ModConfigSpec;

final class HarnessConfig {
    /**
     * Upper end of the max_team_size range, whose default is 8 and minimum 1, so a configured
     * value never exceeds it.
     */
    static final int TEAM_LIMIT = 12;
    static final ModConfigSpec CLIENT_SPEC;
    static final ModConfigSpec SERVER_SPEC;
    static final ModConfigSpec.BooleanValue BLOCKY_WHEELS;
    static final ModConfigSpec.IntValue MAX_TEAM_SIZE;

    static {
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        BLOCKY_WHEELS = client.comment("Use eight-sided wheels with eight spokes. Set to false for twelve sides and six spokes.")
                .define("blocky_wheels", true);
        CLIENT_SPEC = client.build();

        ModConfigSpec.Builder server = new ModConfigSpec.Builder();
        MAX_TEAM_SIZE = server.comment("Maximum animals that can be attached to a hitch. Existing teams stay linked if this is reduced.")
                .defineInRange("max_team_size", 8, 1, TEAM_LIMIT);
        SERVER_SPEC = server.build();
    }

    private HarnessConfig() {
    }
}
