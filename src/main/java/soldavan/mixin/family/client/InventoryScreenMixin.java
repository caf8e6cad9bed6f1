/*
 * Wraps vanilla's static inventory entity preview so its whole original call runs inside
 * CustomArmorModels.inScreen, handed over as a deferred lambda.
 */
package soldavan.mixin.family.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import soldavan.client.CustomArmorModels;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs the inventory entity preview inside {@link CustomArmorModels}' screen
 * context.
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin {

    @WrapMethod(method = "renderEntityInInventory")
    private static void soldavan$inScreen(GuiGraphics graphics, float x, float y, float scale,
            Vector3f translate, Quaternionf pose, Quaternionf cameraOrientation,
            LivingEntity entity, Operation<Void> original) {
        // Every argument is forwarded unchanged; the vanilla render happens only when inScreen
        // runs this lambda, so whatever context it sets up surrounds the full preview draw.
        CustomArmorModels.inScreen(() -> original.call(graphics, x, y, scale, translate,
                pose, cameraOrientation, entity));
    }
}
