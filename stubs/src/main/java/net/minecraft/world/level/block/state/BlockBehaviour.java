// Stand-in for Minecraft 1.21.1's BlockBehaviour: a block's properties and its overridable behaviour hooks.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected static <B extends Block> RecordCodecBuilder<B, Properties> propertiesCodec() {
        return Codec.unit(Properties.of()).fieldOf("properties").forGetter(BlockBehaviour::properties);
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public boolean requiresCorrectToolForDrops;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties src = block.properties, p = new Properties();
            p.destroyTime = src.destroyTime;
            p.explosionResistance = src.explosionResistance;
            p.requiresCorrectToolForDrops = src.requiresCorrectToolForDrops;
            p.hasCollision = src.hasCollision;
            p.canOcclude = src.canOcclude;
            p.isAir = src.isAir;
            p.pushReaction = src.pushReaction;
            p.soundType = src.soundType;
            p.lightEmission = src.lightEmission;
            return p;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public Properties pushReaction(PushReaction r) {
            pushReaction = r;
            return this;
        }

        public Properties sound(SoundType s) {
            soundType = s;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> f) {
            lightEmission = f;
            return this;
        }

        public Properties noLootTable() {
            return this;
        }
    }
}
