/*
 * Registers one creative tab, titled by the itemGroup.soldavan translation key, that lists the
 * mod's tables, materials and blocks.
 */
package soldavan.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTabs {
	private ModTabs() {}

	public static final DeferredRegister<CreativeModeTab> TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "soldavan");

	/**
	 * The icon supplier is lazy, so the eternal table item is looked up only when the tab needs
	 * its icon, once items exist.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("soldavan",
			() -> CreativeModeTab.builder()
					.title(Component.translatable("itemGroup.soldavan"))
					.icon(() -> ModItems.ETERNAL_COMBINATION_TABLE.get().getDefaultInstance())
					.displayItems((params, out) -> {
						// Entries show in this accept order; the conglomerate armor pieces are
						// never added, so they do not appear in this tab.
						out.accept(ModItems.COMBINATION_TABLE.get());
						out.accept(ModItems.ETERNAL_COMBINATION_TABLE.get());
						out.accept(ModItems.NETHER_STAR_MESH.get());
						out.accept(ModItems.INFUSED_OBSIDIAN.get());
						out.accept(ModItems.DRAGON_MESH.get());
						out.accept(ModItems.ENLIGHTENED_NETHERITE_BLOCK.get());
						out.accept(ModItems.DRAGON_SCALE.get());
					})
					.build()
	);
}
