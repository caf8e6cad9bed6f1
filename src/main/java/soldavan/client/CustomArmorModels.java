package soldavan.client;

import soldavan.SoldavanConfig;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Which leaves use a custom, not vanilla, armor model, and whether such leaves take part in
 * blending.
 *
 * <p>A custom model is detected by the method names of the item's client extensions.
 */
public final class CustomArmorModels {

    // Per-thread nesting depth of screen draws.
    private static final ThreadLocal<int[]> SCREEN =
            ThreadLocal.withInitial(() -> new int[1]);

    // Memoized per class, since the check walks the class hierarchy reflectively.
    private static final ClassValue<Boolean> SUPPLIES_MODEL =
            new ClassValue<>() {
                @Override
                protected Boolean computeValue(Class<?> type) {
                    // Walks every class up to but not including Object. A declared method whose
                    // lowercased name matches in any of them marks the extensions as supplying a
                    // model.
                    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                        for (Method method : c.getDeclaredMethods()) {
                            String name = method.getName().toLowerCase(Locale.ROOT);
                            if (name.contains("armormodel")
                                    || name.contains("armorrenderer")
                                    || name.equals("gearmodel")) return true;
                        }
                    }
                    return false;
                }
            };

    private CustomArmorModels() {}

    /** Whether the leaf paints through its own armor model rather than vanilla's. */
    public static boolean isCustom(ItemStack piece) {
        IClientItemExtensions extensions = IClientItemExtensions.of(piece);
        // Items with the default extensions never count as custom, and they skip the reflective
        // check.
        return extensions != IClientItemExtensions.DEFAULT
                && SUPPLIES_MODEL.get(extensions.getClass());
    }

    /** Always blends in screens; in the world, custom models blend only when the config allows. */
    public static boolean blends(ItemStack piece, boolean inScreen) {
        return inScreen
                || SoldavanConfig.blendCustomModelsInWorld()
                || !isCustom(piece);
    }

    /**
     * Runs draw with this thread's screen depth raised. Nested calls keep inScreen() true until
     * the outermost returns, and the finally block restores the depth even if draw throws.
     */
    public static <T> T inScreen(Supplier<T> draw) {
        int[] depth = SCREEN.get();
        depth[0]++;
        try {
            return draw.get();
        } finally {
            depth[0]--;
        }
    }

    /**
     * True while any inScreen(draw) call is running on this thread.
     */
    public static boolean inScreen() {
        return SCREEN.get()[0] > 0;
    }
}
