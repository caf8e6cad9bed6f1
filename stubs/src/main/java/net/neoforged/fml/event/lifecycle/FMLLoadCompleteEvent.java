// Stand-in for FML's FMLLoadCompleteEvent: the last mod-bus loading event.
package net.neoforged.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
