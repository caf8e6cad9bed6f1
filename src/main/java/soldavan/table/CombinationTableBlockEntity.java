package soldavan.table;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import soldavan.SoldavanConfig;
import soldavan.fusion.Appearance;
import soldavan.registry.ModBlockEntities;
import soldavan.registry.ModComponents;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Backing storage for {@link CombinationTableBlock}. Holds the three slots (left/right inputs and the fusion output) plus:
 * <ul>
 *   <li>{@link #store} ({@link MaterialStore}) — the absorbed materials the table holds.</li>
 *   <li>{@link #usesLeft} — remaining uses of a regular table ({@link #ETERNAL_USES} on an eternal one).</li>
 *   <li>{@link #pendingAppearance} — the display preference the player picks before fusing.</li>
 * </ul>
 * Only one player works the table at a time.
 */
public class CombinationTableBlockEntity extends BlockEntity implements MenuProvider {
	/**
	 * Marks an eternal table; it is a sentinel, not a count of uses.
	 */
	public static final int ETERNAL_USES = -1;

	public ItemStack left = ItemStack.EMPTY;
	public ItemStack right = ItemStack.EMPTY;
	public ItemStack output = ItemStack.EMPTY;
	/** Every absorbed material the table holds. */
	public final MaterialStore store = new MaterialStore();
	/** Uses left on a regular table (persisted). */
	public int usesLeft;
	/** The appearance the player has picked for the next fusion. */
	public Appearance pendingAppearance = Appearance.ABOMINATION;

	/**
	 * The player holding the table. It is not saved, and it is cleared lazily by inUseByOther or
	 * release.
	 */
	private @Nullable Player user;

	public CombinationTableBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.COMBINATION_TABLE.get(), pos, state);
		// Eternal-ness comes from the block, so the starting uses follow the block type.
		this.usesLeft = isEternal() ? ETERNAL_USES : SoldavanConfig.regularTableUses();
	}

	public boolean isEternal() {
		return getBlockState().getBlock() instanceof CombinationTableBlock b && b.isEternal();
	}

	/**
	 * Is another player actively working from this table? Stale claims are cleared here: the user was removed or no longer has this table's
	 * menu open.
	 */
	public boolean inUseByOther(Player player) {
		Player current = user;
		if (current == null || current == player) return false;
		// The claim stands only while that player is present and has a menu open on this exact
		// table; the table is compared by identity.
		boolean stillOpen = !current.isRemoved() && current.containerMenu instanceof TableMenu menu && menu.table() == this;
		// Asking the question frees a stale claim as a side effect.
		if (!stillOpen) user = null;
		return stillOpen;
	}

	boolean isUser(Player player) {
		return user == player;
	}

	void release(Player player) {
		if (user == player) user = null;
	}

	@Override public Component getDisplayName() {
		return Component.translatable(isEternal() ? "container.soldavan.eternal_combination_table" : "container.soldavan.combination_table");
	}

	@Override public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		// Returning null refuses the menu. The same player reopening keeps and renews the claim.
		if (inUseByOther(player)) return null; // another player holds the table
		user = player;
		return new TableMenu(containerId, inventory, this);
	}

	@Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
		// A value that fails to encode is silently left out; read then yields its fallback.
		store(tag, ops, "Left", ItemStack.OPTIONAL_CODEC, left);
		store(tag, ops, "Right", ItemStack.OPTIONAL_CODEC, right);
		store(tag, ops, "Output", ItemStack.OPTIONAL_CODEC, output);
		store(tag, ops, "Materials", MaterialStore.CODEC, store);
		tag.putInt("UsesLeft", usesLeft);
		store(tag, ops, "Appearance", Appearance.CODEC, pendingAppearance);
	}

	@Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
		left = read(tag, ops, "Left", ItemStack.OPTIONAL_CODEC, ItemStack.EMPTY);
		right = read(tag, ops, "Right", ItemStack.OPTIONAL_CODEC, ItemStack.EMPTY);
		output = read(tag, ops, "Output", ItemStack.OPTIONAL_CODEC, ItemStack.EMPTY);
		store.copyFrom(read(tag, ops, "Materials", MaterialStore.CODEC, new MaterialStore()));
		// When the key is absent, the tag falls back to the same default the constructor uses.
		usesLeft = tag.contains("UsesLeft", Tag.TAG_INT) ? tag.getInt("UsesLeft") : isEternal() ? ETERNAL_USES : SoldavanConfig.regularTableUses();
		pendingAppearance = read(tag, ops, "Appearance", Appearance.CODEC, Appearance.ABOMINATION);
	}

	private static <T> void store(CompoundTag tag, DynamicOps<Tag> ops, String key, Codec<T> codec, T value) {
		codec.encodeStart(ops, value).ifSuccess(encoded -> tag.put(key, encoded));
	}

	private static <T> T read(CompoundTag tag, DynamicOps<Tag> ops, String key, Codec<T> codec, T fallback) {
		Tag value = tag.get(key);
		// An absent key or a failed parse gives the fallback, so one bad entry does not fail the
		// whole load.
		return value == null ? fallback : codec.parse(ops, value).result().orElse(fallback);
	}

	// Item round-trip: a regular table carries its remaining uses as a component on its item form.
	@Override protected void collectImplicitComponents(DataComponentMap.Builder builder) {
		super.collectImplicitComponents(builder);
		// Eternal tables put no uses component on their item form.
		if (!isEternal()) builder.set(ModComponents.TABLE_USES_LEFT.get(), usesLeft);
	}

	@Override protected void applyImplicitComponents(DataComponentInput components) {
		super.applyImplicitComponents(components);
		Integer uses = components.get(ModComponents.TABLE_USES_LEFT.get());
		// Clamped to 1..configured uses. With a config of 20, a carried 0 becomes 1 and a carried
		// 50 becomes 20, so lowering the config shrinks carried counts.
		if (uses != null && !isEternal()) usesLeft = Math.clamp(uses, 1, SoldavanConfig.regularTableUses());
	}

	/** Drop every non-empty slot and the whole store, and empty them. The slots are cleared before the store is spawned. */
	public void dropContents(BlockPos pos) {
		if (level == null) return;
		for (ItemStack stack : List.of(left, right, output)) {
			if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
		}
		// The slots are emptied before the store is drained. An empty keep-set means every key is
		// drained.
		left = right = output = ItemStack.EMPTY;
		for (ItemStack drop : store.drain(Set.of()))
			Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), drop);
	}
}
