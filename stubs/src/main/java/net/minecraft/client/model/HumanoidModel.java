// Stand-in for Minecraft 1.21.1's HumanoidModel: a humanoid body model.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {}
