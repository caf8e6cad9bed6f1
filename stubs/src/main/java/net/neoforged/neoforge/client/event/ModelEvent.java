// Stand-in for NeoForge's ModelEvent: model loading events on the mod bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public void register(ModelResourceLocation model) { Minecraft.getInstance().getModelManager().register(model); }
    }
}
