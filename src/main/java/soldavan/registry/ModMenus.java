/*
 * Registers the combination table menu type; IMenuTypeExtension.create uses the TableMenu
 * constructor that also takes a buffer, so data sent on opening reaches the client menu.
 */
package soldavan.registry;

import soldavan.table.TableMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
	private ModMenus() {}

	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "soldavan");

	public static final DeferredHolder<MenuType<?>, MenuType<TableMenu>> COMBINATION_TABLE =
			MENUS.register("combination_table", () -> IMenuTypeExtension.create(TableMenu::new));
}
