/*
 * Lets fused armour pieces take part in Applied Energistics 2's wireless linking when that mod is
 * loaded. It looks up AE2's registry and handler interface by reflection and builds one proxy
 * handler. The proxy answers each call by asking the handler of every leaf inside the fused stack.
 * It then registers that one proxy for each conglomerate item. Any reflective or runtime failure
 * during setup is logged as a warning, and registration stops there.
 */
package soldavan.compat;

import com.mojang.logging.LogUtils;

import soldavan.fusion.FusionTree;
import soldavan.fusion.LiveFusionCache;
import soldavan.registry.ModItems;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Wires fused armour into Applied Energistics 2's wireless linking, only when AE2 is loaded. AE2's
 * {@code GridLinkables} API is reached reflectively, and the handler is a dynamic {@link Proxy}
 * registered for every fused item.
 *
 * <p>A fused piece can link when any of its leaves can; {@code link} is forwarded to every leaf
 * that can link, {@code unlink} to every leaf with a handler.
 */
public final class Ae2Links {
    private static final Logger LOG = LogUtils.getLogger();

    private Ae2Links() {
    }

    public static void register() {
        // Returning here means no AE2 class is looked up by name when the mod is absent, so the
        // reflection below runs only with AE2 present.
        if (!ModList.get().isLoaded("ae2")) {
            return;
        }
        try {
            var registry = Class.forName("appeng.api.features.GridLinkables");
            var handlerClass = Class.forName("appeng.api.features.IGridLinkableHandler");
            var get = registry.getMethod("get", ItemLike.class);
            var register = registry.getMethod("register", ItemLike.class, handlerClass);
            var canLink = handlerClass.getMethod("canLink", ItemStack.class);
            var link = handlerClass.getMethod("link", ItemStack.class, GlobalPos.class);
            var unlink = handlerClass.getMethod("unlink", ItemStack.class);

            // The proxy uses the handler interface's own class loader and implements only that
            // interface; a single instance serves every registered item.
            Object handler = Proxy.newProxyInstance(handlerClass.getClassLoader(), new Class[]{handlerClass},
                    (proxy, method, args) -> switch (method.getName()) {
                case "canLink" -> {
                    ItemStack fused = (ItemStack) args[0];
                    // A stack that is not a fusion has no leaves to ask, so it reports false
                    // without touching the fusion cache.
                    if (!FusionTree.isFusion(fused)) {
                        yield false;
                    }
                    for (ItemStack leaf : LiveFusionCache.get(fused).leaves()) {
                        Object leafHandler = leafHandler(get, leaf);
                        // The first leaf whose own handler answers true ends the search; for
                        // example, with leaves [one without a handler, one whose handler says
                        // true], the result is true at the second leaf.
                        if (leafHandler != null && (boolean) canLink.invoke(leafHandler, leaf)) {
                            yield true;
                        }
                    }
                    yield false;
                }
                case "link", "unlink" -> {
                    ItemStack fused = (ItemStack) args[0];
                    if (!FusionTree.isFusion(fused)) {
                        // Both link and unlink are handled as void calls, so the proxy yields null
                        // here and at the end of the branch.
                        yield null;
                    }
                    boolean linking = method.getName().equals("link");
                    for (ItemStack leaf : LiveFusionCache.get(fused).leaves()) {
                        Object leafHandler = leafHandler(get, leaf);
                        if (leafHandler == null) {
                            continue;
                        }
                        // Only leaves that can link are linked; unlinking reaches every leaf.
                        if (linking && !(boolean) canLink.invoke(leafHandler, leaf)) {
                            continue;
                        }
                        if (linking) {
                            link.invoke(leafHandler, leaf, args[1]);
                        } else {
                            unlink.invoke(leafHandler, leaf);
                        }
                    }
                    // Write the changed leaves back to the fused stack.
                    LiveFusionCache.flush(fused);
                    yield null;
                }
                // Equality and hash code both go by the proxy's identity, so the two stay
                // consistent with each other.
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> "Soldavan fused armor link handler";
                // Any other method name reaching the proxy throws, and AE2 sees that exception
                // from the call.
                default -> throw new UnsupportedOperationException(method.getName());
            });

            // The same proxy object is registered for every value in the conglomerate item map.
            for (var item : ModItems.CONGLOMERATE.values()) {
                register.invoke(null, item.get(), handler);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.warn("Could not register fused armor with AE2's wireless linking; fused pieces can't "
                    + "be linked in an access point", e);
        }
    }

    /**
     * An empty leaf yields null without consulting AE2; otherwise the registry's answer for the
     * leaf's item is returned, which may itself be null, and any exception from the reflective
     * call propagates to the proxy's caller.
     */
    private static @Nullable Object leafHandler(Method get, ItemStack leaf)
            throws IllegalAccessException, InvocationTargetException {
        return leaf.isEmpty() ? null : get.invoke(null, leaf.getItem());
    }
}
