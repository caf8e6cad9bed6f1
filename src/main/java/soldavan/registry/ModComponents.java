package soldavan.registry;

import soldavan.fusion.FusionContents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.ExtraCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {
	private ModComponents() {}

	/**
	 * Ids are registered under the soldavan namespace, so saved stacks name them
	 * soldavan:fusion and soldavan:table_uses_left. Renaming one orphans that data in
	 * existing saves.
	 */
	public static final DeferredRegister.DataComponents COMPONENTS =
			DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "soldavan");

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<FusionContents>> FUSION =
			COMPONENTS.registerComponentType("fusion", b -> b
					.persistent(FusionContents.CODEC)
					.networkSynchronized(FusionContents.STREAM_CODEC)
			);

	/** Uses left on a combination table item. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TABLE_USES_LEFT =
			COMPONENTS.registerComponentType("table_uses_left", b -> b
					.persistent(ExtraCodecs.NON_NEGATIVE_INT)
					.networkSynchronized(ByteBufCodecs.VAR_INT)
			);
}
