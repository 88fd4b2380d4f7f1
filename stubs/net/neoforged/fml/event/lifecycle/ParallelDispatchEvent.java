// Stand-in for FML's ParallelDispatchEvent: a setup event whose enqueued work runs on the main
// thread after every listener.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns nothing, unlike FML, whose enqueueWork returns a CompletableFuture for the queued
     * work.
     */
    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Called by the loader once the event has been posted. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
