// Stand-in for FML's FMLClientSetupEvent: setup that only a client runs.
package net.neoforged.fml.event.lifecycle;

public final class FMLClientSetupEvent extends ParallelDispatchEvent {
}
