package soldavan.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.serialization.Codec;

import soldavan.fusion.FusionContents;
import soldavan.fusion.FusionEnchantments;
import soldavan.fusion.LiveFusion;
import soldavan.fusion.LiveFusionHolder;
import soldavan.registry.ModComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Implements LiveFusionHolder so every ItemStack can carry its own live fusion state.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin implements LiveFusionHolder {
    /**
     * The open, editable state for this stack when it's a fusion, or null if none was
     * created. Edits are written back into the stack via {@link LiveFusion#flushInto},
     * including before the stack is copied.
     */
    @Unique
    private @Nullable LiveFusion soldavan$liveFusion;

    /** The live open state, or null if none. */
    @Override
    public @Nullable LiveFusion soldavan$getLiveFusion() {
        return soldavan$liveFusion;
    }

    /** Installs the live open state. */
    @Override
    public void soldavan$setLiveFusion(@Nullable LiveFusion live) {
        soldavan$liveFusion = live;
    }

    /**
     * Flushes pending live edits into this stack before it is copied, so the copy
     * carries them.
     */
    @Inject(method = "copy", at = @At("HEAD"))
    private void soldavan$flushLiveLeaves(CallbackInfoReturnable<ItemStack> cir) {
        // Runs before copy reads the components, so the copy carries the pending leaf edits.
        LiveFusion live = soldavan$liveFusion;
        if (live != null) {
            live.flushInto((ItemStack) (Object) this);
        }
    }

    /**
     * A saved fusion that lost a side on load collapses to the remaining half. Every saved stack,
     * inside a fusion or a container too, is decoded by CODEC.
     */
    @ModifyExpressionValue(method = "<clinit>", at = @At(value = "INVOKE",
            target = "Lcom/mojang/serialization/Codec;lazyInitialized(Ljava/util/function/Supplier;)Lcom/mojang/serialization/Codec;"))
    private static Codec<ItemStack> soldavan$collapse(Codec<ItemStack> codec) {
        return codec.xmap(FusionContents::collapseDecoded, stack -> stack);
    }

    /**
     * Whether this stack is currently a fusion, judged by its fusion data component.
     */
    @Unique
    private boolean soldavan$isFusion() {
        return ((ItemStack) (Object) this).getComponents().has(ModComponents.FUSION.get());
    }

    /** Reads of a fusion's enchantment component return the fused view. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        ItemStack self = (ItemStack) (Object) this;
        if (type == DataComponents.ENCHANTMENTS && !FusionEnchantments.internal() && soldavan$isFusion()) {
            return (T) FusionEnchantments.view(self);
        }
        // Other component types, and stacks without fusion data, read the stack's own component
        // map.
        return self.getComponents().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        // Goes through get, so the enchantment redirect also applies here.
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Writes to a fusion's enchantment component flow into the leaves. */
    @Inject(
        method = "set(Lnet/minecraft/core/component/DataComponentType;Ljava/lang/Object;)Ljava/lang/Object;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void soldavan$storeOnPieces(
            DataComponentType<?> type,
            @Nullable Object value,
            CallbackInfoReturnable<Object> cir
    ) {
        if (type == DataComponents.ENCHANTMENTS && !FusionEnchantments.internal() && soldavan$isFusion()) {
            // Any value that is not an ItemEnchantments, including null, clears the enchantments.
            // The call is cancelled, so the fusion's component map is not written directly.
            cir.setReturnValue(soldavan$replaceEnchantments(
                    value instanceof ItemEnchantments e ? e : ItemEnchantments.EMPTY));
        }
    }

    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void soldavan$removeFromPieces(
            DataComponentType<?> type,
            CallbackInfoReturnable<Object> cir
    ) {
        if (type == DataComponents.ENCHANTMENTS && !FusionEnchantments.internal() && soldavan$isFusion()) {
            // Removing enchantments from a fusion behaves like setting an empty set.
            cir.setReturnValue(soldavan$replaceEnchantments(ItemEnchantments.EMPTY));
        }
    }

    @Unique
    private ItemEnchantments soldavan$replaceEnchantments(ItemEnchantments target) {
        ItemStack self = (ItemStack) (Object) this;
        // Read before storing, so the return value is the view as it was before the write.
        ItemEnchantments previous = FusionEnchantments.view(self);
        // Stores the target set on the pieces; whatever couldn't be stored there is kept
        // on the fusion itself.
        ItemEnchantments remainder = FusionEnchantments.store(self, target);
        // An empty remainder clears the fusion's own component instead of storing an empty set.
        if (remainder.isEmpty()) {
            FusionEnchantments.clearOwn(self);
        } else {
            FusionEnchantments.setOwn(self, remainder);
        }
        return previous;
    }
}
