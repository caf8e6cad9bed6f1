// Stand-in for Minecraft 1.21.1's Bootstrap: loads the vanilla registries' static content in a safe order.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    private static volatile boolean bootstrapped;
    private static final List<String> ORDER = List.of(
            "net.minecraft.core.registries.BuiltInRegistries",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.item.ArmorMaterials",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.item.enchantment.EnchantmentEffectComponents",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.damagesource.DamageTypes",
            "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.CreativeModeTabs");

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        // Only forces initialisation of the listed classes, skipping any that are absent.
        // Minecraft's bootStrap also sets up dispenser, cauldron and other global behaviour.
        for (String name : ORDER) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException notStoodIn) {
            }
        }
    }
}
