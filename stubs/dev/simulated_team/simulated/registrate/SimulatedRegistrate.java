// Stand-in for Simulated's SimulatedRegistrate: a creative section and the items added to it,
// recorded so the host can list them.
package dev.simulated_team.simulated.registrate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class SimulatedRegistrate {
    private static final List<SimulatedRegistrate> SECTIONS = new ArrayList<>();
    private final ResourceLocation id;
    private final String modId;
    private final List<ResourceLocation> items = new ArrayList<>();

    public SimulatedRegistrate(ResourceLocation id, String modId) {
        this.id = id;
        this.modId = modId;
        SECTIONS.add(this);
    }

    public void addExtraItem(ResourceLocation item) {
        items.add(item);
    }

    public ResourceLocation id() {
        return id;
    }

    public List<ResourceLocation> items() {
        return List.copyOf(items);
    }

    public static List<SimulatedRegistrate> sections() {
        return List.copyOf(SECTIONS);
    }
}
