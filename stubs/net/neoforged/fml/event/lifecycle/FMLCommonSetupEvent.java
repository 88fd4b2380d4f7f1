// Stand-in for FML's FMLCommonSetupEvent: setup that both sides run.
package net.neoforged.fml.event.lifecycle;

public final class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
