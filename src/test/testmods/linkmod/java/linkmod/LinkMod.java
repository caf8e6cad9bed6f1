/*
 * Registers a chestplate and a GlobalPos data component, then at common setup registers one AE2
 * grid-linkable handler for both that chestplate and the vanilla iron chestplate. The handler
 * keeps the link only in the stack's component: link writes the position, unlink removes it, and
 * canLink is true only while none is set, so a linked stack must be unlinked before it can be
 * linked again.
 */
package linkmod;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import java.util.function.Supplier;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** A linkable chestplate (an unlinked stack can link) keeping its AE2 link in a component; iron chestplates link the same way. */
@Mod("linkmod")
public class LinkMod {
    static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "linkmod");
    /**
     * No codec is given, so the link is not persistent and is dropped when the stack is saved.
     */
    public static final Supplier<DataComponentType<GlobalPos>> LINK = COMPONENTS.registerComponentType("link", b -> b);
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("linkmod");
    public static final Supplier<Item> LINKER = ITEMS.register("linker", () -> new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));

    public LinkMod(IEventBus bus) {
        COMPONENTS.register(bus);
        ITEMS.register(bus);
        // Deferred to common setup, when LINKER.get() already resolves to the registered item.
        bus.addListener(FMLCommonSetupEvent.class, e -> {
            IGridLinkableHandler handler = new IGridLinkableHandler() {
                public boolean canLink(ItemStack stack) { return !stack.has(LINK.get()); }
                public void link(ItemStack stack, GlobalPos pos) { stack.set(LINK.get(), pos); }
                public void unlink(ItemStack stack) { stack.remove(LINK.get()); }
            };
            GridLinkables.register(LINKER.get(), handler);
            // The handler keeps no state, so one instance serves both items.
            GridLinkables.register(Items.IRON_CHESTPLATE, handler);
        });
    }
}
