/*
 * Holds the flag that decides whether the dragon scale fallback recipe may match. After each
 * recipe index rebuild the flag is recomputed from the server's loaded recipes, and each server
 * stop sets it back to true, so a new server starts enabled until its next rebuild.
 */
package soldavan.dragon;

import com.mojang.logging.LogUtils;

import soldavan.SoldavanConfig;
import soldavan.cost.RecipeCostIndex;
import soldavan.cost.RecipeInputs;

import java.util.Collection;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * État du secours : recalculé à chaque reconstruction de l'index des recettes
 * (il suffit qu'une autre recette chargée produise un œuf du dragon pour couper
 * le secours), et réactivé à la fermeture du serveur.
 */
public final class DragonEggFallback {

    private static final Logger LOG = LogUtils.getLogger();

    public static final ResourceLocation OWN_RECIPE =
            ResourceLocation.fromNamespaceAndPath("soldavan", "dragon_egg_from_scales");

    /**
     * Volatile so a write from one thread is seen by any reader without locking.
     */
    private static volatile boolean enabled = true;

    private DragonEggFallback() {}

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Must be called once at setup; until the first rebuild the flag keeps its default of true.
     */
    public static void register() {
        RecipeCostIndex.onRebuilt(DragonEggFallback::recompute);
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> enabled = true);
    }

    static void recompute(MinecraftServer server) {
        try {
            // The flag is only replaced when compute returns; a failed scan keeps the earlier
            // value.
            enabled = compute(server.getRecipeManager().getRecipes(), server.registryAccess());
        } catch (RuntimeException runtime) {
            // On garde l'état précédent si le scan échoue.
            LOG.error("Dragon scale fallback: could not scan the loaded recipes, leaving it as it was", runtime);
        }
    }

    /**
     * Returns true when auto-disable is turned off in config. Otherwise it scans every recipe
     * except this mod's own and returns false at the first whose read result is a dragon egg; a
     * recipe that RecipeInputs cannot read, or reads as empty, counts as not producing one.
     */
    private static boolean compute(Collection<RecipeHolder<?>> recipes, HolderLookup.Provider registries) {
        if (!SoldavanConfig.autoDisableDragonEggFallback()) {
            LOG.info("Dragon scale fallback enabled (autoDisableDragonEggFallback is false)");
            return true;
        }
        for (RecipeHolder<?> holder : recipes) {
            // Skipped so the mod's own recipe cannot switch the fallback off.
            if (holder.id().equals(OWN_RECIPE)) continue;
            try {
                boolean producesEgg = RecipeInputs.read(holder.value(), registries)
                        .map(read -> read.result() == Items.DRAGON_EGG)
                        .orElse(false);
                if (producesEgg) {
                    LOG.info("Dragon scale fallback disabled: recipe {} produces a dragon egg", holder.id());
                    return false;
                }
            } catch (RuntimeException ignored) {
                // Une recette illisible est ignorée.
            }
        }
        LOG.info("Dragon scale fallback enabled: no other recipe produces a dragon egg");
        return true;
    }
}
