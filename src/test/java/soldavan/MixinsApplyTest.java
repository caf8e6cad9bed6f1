/*
 * Audits that every mixin applied without failures. It then checks that two of them took effect,
 * since LivingEntity now implements SlotState and ItemStack implements LiveFusionHolder. Finally
 * it checks that both the mod and this test class sit in the soldavan module.
 */
package soldavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import soldavan.fusion.LiveFusionHolder;
import soldavan.slots.SlotState;
import standin.Launcher;

class MixinsApplyTest {
    @Test
    void theModsMixinsApply() {
        Launcher.audit();
        // Comparing with an empty list puts any failures into the assertion message.
        assertEquals(java.util.List.of(), Launcher.failures());
        assertTrue(SlotState.class.isAssignableFrom(LivingEntity.class));
        assertTrue(LiveFusionHolder.class.isAssignableFrom(ItemStack.class));
        assertEquals("soldavan", Soldavan.class.getModule().getName());
        assertEquals("soldavan", MixinsApplyTest.class.getModule().getName());
    }
}
