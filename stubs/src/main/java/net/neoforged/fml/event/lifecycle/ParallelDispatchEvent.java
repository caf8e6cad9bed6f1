// Stand-in for FML's ParallelDispatchEvent: a setup event whose enqueued work the loader runs afterwards on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(() -> { try { runnable.run(); f.complete(null); } catch (Throwable t) { f.completeExceptionally(t); } });
        return f;
    }

    /**
     * Queued work runs only when this is called, whereas FML runs it itself after dispatch.
     */
    public void runEnqueuedWork() {
        List<Runnable> todo;
        synchronized (this) { todo = new ArrayList<>(work); work.clear(); }
        todo.forEach(Runnable::run);
    }
}
