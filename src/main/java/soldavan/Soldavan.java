/*
 * Wires the mod into the NeoForge loader from its constructor, which runs once when the mod loads.
 * It registers the deferred registries (components, blocks, items, block entities, menus, recipe
 * serializers, tabs) on the mod bus, then lets other subsystems add their own hooks. It also
 * registers the config spec and resets CallerResolver whenever config values load or reload. The
 * remaining listeners cover network payloads, capabilities, common setup work, and two game-bus
 * events that keep fusion equipment state current.
 */
package soldavan;

import soldavan.client.ClientSetup;
import soldavan.compat.Ae2Links;
import soldavan.cost.RecipeCostIndex;
import soldavan.destruct.DestructCommand;
import soldavan.dragon.DragonEggFallback;
import soldavan.fusion.FusionCapabilities;
import soldavan.fusion.FusionEquipment;
import soldavan.fusion.LiveFusionCache;
import soldavan.platform.Mc;
import soldavan.registry.ModBlockEntities;
import soldavan.registry.ModBlocks;
import soldavan.registry.ModComponents;
import soldavan.registry.ModItems;
import soldavan.registry.ModMenus;
import soldavan.registry.ModRecipes;
import soldavan.registry.ModTabs;
import soldavan.slots.CallerResolver;
import soldavan.table.CostSheetPayload;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("soldavan")
public class Soldavan {
    public Soldavan(IEventBus modBus, ModContainer container) {
        ModComponents.COMPONENTS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        ModTabs.TABS.register(modBus);
        // Client-only setup is registered just when Mc.isClient() reports a client, so a dedicated
        // server never touches client classes.
        if (Mc.isClient()) ClientSetup.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, CostSheetPayload::register);
        RecipeCostIndex.register();
        DragonEggFallback.register();
        DestructCommand.register();
        container.registerConfig(Mc.LOCAL_CONFIG, SoldavanConfig.SPEC);
        Mc.registerVersionHooks(modBus);
        // Both the first load and every later reload call CallerResolver.invalidate, so it is
        // reset each time the config values can change.
        modBus.addListener(ModConfigEvent.Loading.class, e -> CallerResolver.invalidate());
        modBus.addListener(ModConfigEvent.Reloading.class, e -> CallerResolver.invalidate());
        modBus.addListener(RegisterCapabilitiesEvent.class, FusionCapabilities::register);
        // enqueueWork defers Ae2Links.register out of the parallel setup phase so it runs on the
        // main thread after the event.
        modBus.addListener(FMLCommonSetupEvent.class, e -> e.enqueueWork(Ae2Links::register));
        // The Post tick fires for every entity; the pattern match limits the flush to living
        // entities.
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, e -> {
            if (e.getEntity() instanceof LivingEntity living) LiveFusionCache.flushEquipped(living);
        });
        NeoForge.EVENT_BUS.addListener(LivingEquipmentChangeEvent.class, FusionEquipment::postLeafChanges);
    }
}
