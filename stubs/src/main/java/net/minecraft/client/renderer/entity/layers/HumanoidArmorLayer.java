// Stand-in for Minecraft 1.21.1's HumanoidArmorLayer: one armour model quad per worn armour item.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD};
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : SLOTS) renderArmorPiece(poseStack, buffers, entity, slot, packedLight);
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffers, T entity, EquipmentSlot slot, int light) {
        ItemStack stack = entity.getItemBySlot(slot);
        if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) return;
        A base = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
        HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, base);
        // Draws one untinted layer with no trim; Minecraft draws each of the material's layers,
        // dyed where dyeable, then any armour trim, and first copies the parent model's pose and
        // sets part visibility.
        model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.armorCutoutNoCull(texture(armor, slot))), light,
                OverlayTexture.NO_OVERLAY, -1);
        if (stack.hasFoil())
            model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.armorEntityGlint()), light, OverlayTexture.NO_OVERLAY, -1);
    }

    private static ResourceLocation texture(ArmorItem armor, EquipmentSlot slot) {
        ResourceLocation material = armor.getMaterial().unwrapKey().map(k -> k.location())
                .orElse(ResourceLocation.withDefaultNamespace("missing"));
        return material.withPath("textures/models/armor/" + material.getPath() + "_layer_"
                + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png");
    }
}
