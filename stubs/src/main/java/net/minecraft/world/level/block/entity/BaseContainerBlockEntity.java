// Stand-in for Minecraft 1.21.1's BaseContainerBlockEntity: a block entity holding a fixed row of stacks and a custom name.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected NonNullList<ItemStack> items;
    protected Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            list.add(items.get(i).save(registries, entry));
        }
        tag.put("Items", list);
        if (name != null) Component.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), name)
                .ifSuccess(t -> tag.put("CustomName", t));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.replaceAll(s -> ItemStack.EMPTY);
        ListTag list = tag.getList("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
        }
        name = tag.contains("CustomName")
                ? Component.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("CustomName")).result().orElse(null)
                : null;
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        name = input.get(DataComponents.CUSTOM_NAME);
        ItemContainerContents contents = input.get(DataComponents.CONTAINER);
        if (contents != null) {
            var stacks = contents.stream().toList();
            for (int i = 0; i < items.size(); i++) items.set(i, i < stacks.size() ? stacks.get(i).copy() : ItemStack.EMPTY);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (name != null) builder.set(DataComponents.CUSTOM_NAME, name);
    }
}
