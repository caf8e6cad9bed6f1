// Stand-in for Minecraft 1.21.1's EnderMan.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderMan extends Mob {
    public EnderMan(Level level) {
        super(level);
    }
}
