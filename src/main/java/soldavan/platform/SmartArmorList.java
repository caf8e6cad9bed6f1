package soldavan.platform;

import soldavan.registry.ModComponents;

import java.util.Arrays;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's armor list, resolving fused stacks through
 * {@link SlotHooks#read} for callers outside vanilla code.
 */
public final class SmartArmorList extends NonNullList<ItemStack> {

    /**
     * Finds the first caller outside this module and {@code java.*}; reads
     * resolve only when that caller is not in one of the {@link #VANILLA}
     * packages.
     */
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private static final Module OWN_MODULE = SmartArmorList.class.getModule();
    /**
     * Each prefix ends with a dot, so only these package trees match, not similarly named ones.
     */
    private static final String[] VANILLA = {"net.minecraft.", "com.mojang.", "net.neoforged."};

    private final Player player;

    /** An empty-filled list of {@code size} slots bound to its wearer. */
    public SmartArmorList(Player player, int size) {
        // Arrays.asList fixes the size: set works, but add and remove throw.
        super(Arrays.asList(filled(size)), ItemStack.EMPTY);
        this.player = player;
    }

    private static ItemStack[] filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return stacks;
    }

    @Override
    public ItemStack get(int index) {
        ItemStack stored = super.get(index);
        // Fusion is tested first so the stack walk runs only for fused stacks.
        if (stored.has(ModComponents.FUSION.get()) && modCaller()) {
            return SlotHooks.read(player, slotOf(index), stored);
        }
        return stored;
    }

    private static boolean modCaller() {
        // Frames from this module and java.* are skipped, so the first outside caller decides.
        // With no such frame, the stored stack is returned.
        return WALKER.walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> c.getModule() != OWN_MODULE && !c.getName().startsWith("java."))
                .findFirst()
                .map(c -> {
                    // Vanilla, Mojang libraries and NeoForge always get the stored stack.
                    for (String prefix : VANILLA) {
                        if (c.getName().startsWith(prefix)) return false;
                    }
                    return true;
                })
                .orElse(false));
    }

    /**
     * The humanoid armor slot with the given index, the inverse of
     * {@code EquipmentSlot.getIndex()}; FEET when none matches.
     */
    private static EquipmentSlot slotOf(int index) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && slot.getIndex() == index) {
                return slot;
            }
        }
        // Indexes past the four armor slots fall back to FEET.
        return EquipmentSlot.FEET;
    }
}
