/*
 * Wires up the client side of the mod. register installs two suppliers that let fusion code reach
 * the local player and the client level's registries, then adds three mod-bus listeners. The first
 * binds the combination table menu to its screen. The second gives every conglomerate item one
 * shared extension whose custom renderer is a lazily built FusedItemRenderer. The third registers
 * the left and right marker models as standalone models. register must run before those events are
 * posted, since each listener acts only when its event fires.
 */
package soldavan.client;

import soldavan.fusion.FusedArmorItem;
import soldavan.fusion.FusionData;
import soldavan.registry.ModItems;
import soldavan.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Client-only wiring. */
public final class ClientSetup {

    private ClientSetup() {}

    /** Installs the client hooks and registers the client listeners on the mod bus. */
    public static void register(IEventBus modBus) {
        // Read on each call, so the tooltip sees whichever player is current, or null while no
        // player exists.
        FusedArmorItem.tooltipPlayer = () -> Minecraft.getInstance().player;

        // Lets fusion data resolve registries from the client level while one is loaded.
        FusionData.clientRegistries =
                () -> {
                    ClientLevel level = Minecraft.getInstance().level;
                    // Null outside a world, so callers must cope with having no client registries.
                    return level == null ? null : level.registryAccess();
                };

        modBus.addListener(
                RegisterMenuScreensEvent.class,
                event ->
                        event.register(
                                ModMenus.COMBINATION_TABLE.get(),
                                (menu, inventory, title) -> new TableScreen(menu, inventory, title)));

        modBus.addListener(
                RegisterClientExtensionsEvent.class,
                event -> {
                    // A single extension instance serves every conglomerate item, so all of them
                    // share one renderer.
                    IClientItemExtensions extensions =
                            new IClientItemExtensions() {
                                private FusedItemRenderer renderer;

                                @Override
                                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                                    // Built on first request rather than at registration, because
                                    // FusedItemRenderer's constructor reads the block entity
                                    // dispatcher and entity models from the Minecraft instance.
                                    if (renderer == null) renderer = new FusedItemRenderer();
                                    return renderer;
                                }
                            };
                    // Covers each item held in ModItems.CONGLOMERATE at the time the event fires.
                    event.registerItem(
                            extensions,
                            ModItems.CONGLOMERATE.values().stream()
                                    .map(DeferredHolder::get)
                                    .toArray(Item[]::new));
                });

        // The left and right fusion marker models.
        modBus.addListener(
                ModelEvent.RegisterAdditional.class,
                event -> {
                    // Standalone registration bakes these models even though no item references
                    // them, so FusedItemRenderer can fetch them by the same standalone location.
                    event.register(
                            ModelResourceLocation.standalone(
                                    ResourceLocation.fromNamespaceAndPath(
                                            "soldavan", "item/fusion_marker_left")));
                    event.register(
                            ModelResourceLocation.standalone(
                                    ResourceLocation.fromNamespaceAndPath(
                                            "soldavan", "item/fusion_marker_right")));
                });
    }
}
