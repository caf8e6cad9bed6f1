/*
 * Tests how a fused armour piece acts as one item built from its leaves, the pieces it was made
 * from. The tests cover weighted stats, merged and redistributed enchantments, tooltips, ticking,
 * item properties, and splitting back apart. Each test gets a fresh server and a joined player.
 * The static helpers build stacks from items, ids or existing stacks, fuse them using the left
 * piece's look, and sum chest-slot modifiers. Several tests edit a leaf through
 * `LiveFusionCache.get` and check that the edit reaches the stored fusion after a flush or a tick.
 */
package soldavan.fusion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import soldavan.TestHost;
import standin.StandInServer;

import static net.minecraft.world.item.enchantment.Enchantments.*;

class FusedPiecesTest {
    StandInServer server;
    ServerPlayer player;

    @BeforeEach
    void start() {
        server = TestHost.server();
        player = TestHost.join(server, "p", false);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Always fuses with `Appearance.LEFT`, so the first argument decides the look.
     */
    static ItemStack fuse(Object a, Object b) {
        return FusionFactory.fuse(stack(a), stack(b), Appearance.LEFT);
    }

    /** An ItemStack as is, an Item, or a registered item's id. */
    static ItemStack stack(Object o) {
        // Strings are parsed as item ids. Any other argument that is neither Item nor ItemStack
        // fails the String cast.
        return o instanceof ItemStack s ? s : new ItemStack(o instanceof Item i ? i : BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) o)));
    }

    /** The test mod's own component. */
    static DataComponentType<Integer> charge() {
        return (DataComponentType<Integer>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("capmod:charge"));
    }

    static Holder<Enchantment> e(ResourceKey<Enchantment> key) {
        return BuiltInRegistries.ENCHANTMENT.getHolderOrThrow(key);
    }

    /** Enchantments from pairs of key and level. */
    static ItemEnchantments levels(Object... keyLevel) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Arguments alternate key and level. An odd count makes the last read run past the array.
        for (int i = 0; i < keyLevel.length; i += 2) m.set(e((ResourceKey<Enchantment>) keyLevel[i]), (int) keyLevel[i + 1]);
        return m.toImmutable();
    }

    static ItemStack ench(Item item, Object... keyLevel) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.ENCHANTMENTS, levels(keyLevel));
        return s;
    }

    static double amount(ItemStack s, Holder<Attribute> a) {
        double[] sum = {0};
        // Sums every modifier for the attribute that applies to the chest slot, whatever its
        // operation. A one-element array holds the total because the lambda cannot assign a local.
        s.getAttributeModifiers().forEach(EquipmentSlot.CHEST, (at, m) -> { if (at.equals(a)) sum[0] += m.amount(); });
        return sum[0];
    }

    static AttributeModifier modifier(String id, double amount, AttributeModifier.Operation operation) {
        return new AttributeModifier(ResourceLocation.parse(id), amount, operation);
    }

    @Test
    void statsAreTheWeightedLeaves() {
        ItemStack speedy = new ItemStack(Items.IRON_CHESTPLATE);
        speedy.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, modifier("t:a", 6, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST)
                .add(Attributes.MOVEMENT_SPEED, modifier("t:s", 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST)
                .add(Attributes.MOVEMENT_SPEED, modifier("t:t", 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST).build());
        // Weights rank the leaves by durability: netherite 592 gets 1, diamond 528 gets 0.5 and
        // iron 240 gets 0.35. That gives armour 8·1 + 8·0.5 + 6·0.35 = 14.1, toughness 3·1 + 2·0.5
        // = 4 and durability 940.
        ItemStack f = fuse(fuse(Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE), speedy);
        // armour 8, 8, 6; toughness 3, 2, 0; durability 592, 528, 240; weights 1, 0.5, 0.35
        assertEquals(8 + 4 + 2.1, amount(f, Attributes.ARMOR), 1e-9);
        assertEquals(4, amount(f, Attributes.ARMOR_TOUGHNESS), 1e-9);
        // Knockback resistance 0.1 is the netherite leaf's own value at weight 1. Fire resistance
        // also comes from that leaf, and the last line shows it gone once netherite is detached.
        assertEquals(0.1, amount(f, Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        assertEquals(0.21, amount(f, Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(592 + 264 + 84, f.getMaxDamage());
        assertTrue(f.has(DataComponents.FIRE_RESISTANT));
        f.setDamageValue(900);
        // Making the diamond leaf unbreakable drops it from the durability sum. Netherite keeps
        // weight 1 and iron moves up to 0.5, so the maximum becomes 592 + 120 = 712.
        LiveFusionCache.get(f).leaves().get(0).set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        LiveFusionCache.flush(f);
        assertEquals(592 + 120, f.getMaxDamage());
        // The damage of 900 set earlier is cut to 711, one below the new maximum.
        assertEquals(711, f.getDamageValue());
        // Leaves keep fusing order, so index 1 is the netherite piece; detach is handed a
        // netherite chestplate for it.
        assertFalse(FusionSplitter.detach(f, 1, new ItemStack(Items.NETHERITE_CHESTPLATE)).has(DataComponents.FIRE_RESISTANT));
    }

    @Test
    void enchantmentsAreTheTreesAndGoToTheLeaves() {
        ItemStack f = fuse(ench(Items.IRON_CHESTPLATE, PROTECTION, 2), ench(Items.DIAMOND_CHESTPLATE, PROTECTION, 3, UNBREAKING, 1));
        // The fusion shows the highest level of each enchantment across its leaves (Protection 3
        // over 2), with the tooltip hidden.
        assertEquals(levels(PROTECTION, 3, UNBREAKING, 1).withTooltip(false), f.get(DataComponents.ENCHANTMENTS));
        assertEquals(2, f.getTagEnchantments().size());
        assertEquals(3, EnchantmentHelper.getItemEnchantmentLevel(e(PROTECTION), f));
        assertEquals(3, f.getAllEnchantments(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)).getLevel(e(PROTECTION)));
        // Writing enchantments on the fusion hands them out. Protection goes to both leaves and
        // Thorns only to the iron one. Feather Falling, which no chestplate takes, stays on the
        // fusion itself. Unbreaking, absent from the new set, leaves the diamond leaf.
        f.set(DataComponents.ENCHANTMENTS, levels(PROTECTION, 2, THORNS, 1, FEATHER_FALLING, 1));
        List<ItemStack> leaves = FusionTree.leaves(f);
        assertEquals(levels(PROTECTION, 2, THORNS, 1), FusionEnchantments.raw(leaves.get(0)));
        assertEquals(levels(PROTECTION, 2), FusionEnchantments.raw(leaves.get(1)));
        assertEquals(levels(FEATHER_FALLING, 1), FusionEnchantments.raw(f));
        // Removing the component clears every leaf's enchantments too.
        f.remove(DataComponents.ENCHANTMENTS);
        assertFalse(f.isEnchanted());
        assertTrue(FusionTree.leaves(f).stream().allMatch(l -> FusionEnchantments.raw(l).isEmpty()));
        assertTrue(f.supportsEnchantment(e(THORNS)) && f.isPrimaryItemFor(e(THORNS)) && f.isEnchantable());
        assertFalse(f.supportsEnchantment(e(FEATHER_FALLING)));
        // 10 is the diamond chestplate's enchantability, the higher of the two pieces (iron's is
        // 9).
        assertEquals(10, f.getEnchantmentValue());
        // A piece with Curse of Binding is refused, with this translation key as the reason.
        assertEquals("soldavan.reason.cursed", FusionFactory.canFuse(f, ench(Items.GOLDEN_CHESTPLATE, BINDING_CURSE, 1), true).orElseThrow());
    }

    @Test
    void tooltipListsEachLeafWithoutAttributes() {
        ItemStack f = fuse(ench(Items.IRON_CHESTPLATE, PROTECTION, 2), Items.DIAMOND_CHESTPLATE);
        List<String> lines = f.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(c -> c.getString()).toList();
        // After the item's own name, the tooltip lists each leaf's name, then its enchantments
        // indented two spaces, then a blank line, with no attribute lines in between.
        assertEquals(List.of("item.minecraft.iron_chestplate", "  enchantment.minecraft.protection enchantment.level.2",
                "item.minecraft.diamond_chestplate", ""), lines.subList(1, 5));
    }

    @Test
    void leavesTickAndWornStateIsFlushed() {
        // Slot 3 is a plain inventory slot, so the cell leaf gets inventory ticks while fused: two
        // ticks give charge 2.
        player.getInventory().setItem(3, fuse("capmod:cell", Items.IRON_CHESTPLATE));
        TestHost.tick(server, 2);
        assertEquals(2, FusionTree.leaves(player.getInventory().getItem(3)).get(0).get(charge()));
        ArmorStand stand = new ArmorStand(server.overworld());
        server.overworld().addFreshEntity(stand);
        stand.setItemSlot(EquipmentSlot.CHEST, fuse(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE));
        TestHost.tick(server, 1);
        ItemStack worn = stand.getItemBySlot(EquipmentSlot.CHEST);
        // An edit to the live copy of a worn fusion is written back into the stored stack within
        // one tick.
        LiveFusionCache.get(worn).leaves().get(1).setDamageValue(7);
        TestHost.tick(server, 1);
        assertEquals(7, FusionTree.leaves(worn).get(1).getDamageValue());
    }

    @Test
    void flightAndTheRestAnswerFromTheLeaves() {
        player.setItemSlot(EquipmentSlot.CHEST, fuse(Items.ELYTRA, "capmod:cell"));
        player.startFallFlying();
        // Twenty ticks of flight cost the elytra leaf one point of damage.
        TestHost.tick(server, 20);
        assertTrue(player.isFallFlying());
        List<ItemStack> leaves = FusionTree.leaves(player.getItemBySlot(EquipmentSlot.CHEST));
        assertEquals(1, leaves.get(0).getDamageValue());
        // 20 inventory ticks and 20 flight ticks
        assertEquals(40, leaves.get(1).get(charge()));

        ItemStack boots = fuse(Items.GOLDEN_BOOTS, ench(Items.LEATHER_BOOTS, UNBREAKING, 1));
        Item item = boots.getItem();
        // The fused boots can be repaired with either piece's material, leather or gold, and with
        // nothing else.
        assertTrue(item.isValidRepairItem(boots, new ItemStack(Items.LEATHER)) && item.isValidRepairItem(boots, new ItemStack(Items.GOLD_INGOT)));
        assertFalse(item.isValidRepairItem(boots, new ItemStack(Items.DIAMOND)));
        // Each property holds if any leaf has it. The gold leaf calms piglins, the leather leaf
        // crosses powdered snow, and its enchantment makes the whole item glint. Iron plus
        // diamond, both unenchanted, has no glint.
        assertTrue(item.makesPiglinsNeutral(boots, player) && item.canWalkOnPowderedSnow(boots, player) && boots.hasFoil());
        assertFalse(fuse(Items.IRON_BOOTS, Items.DIAMOND_BOOTS).hasFoil());
        ItemStack mask = fuse(Items.IRON_HELMET, Items.CARVED_PUMPKIN);
        // A carved pumpkin leaf makes the fused helmet count as an ender mask.
        assertTrue(mask.getItem().isEnderMask(mask, player, new EnderMan(server.overworld())));
        ItemStack hot = fuse(Items.NETHERITE_BOOTS, Items.IRON_BOOTS);
        // The netherite leaf makes the fusion immune to lava but not to explosions.
        assertFalse(hot.canBeHurtBy(new DamageSource(DamageTypes.LAVA)));
        assertTrue(hot.canBeHurtBy(new DamageSource(DamageTypes.EXPLOSION)));
        player.setItemSlot(EquipmentSlot.MAINHAND, boots);
        server.overworld().sounds.clear();
        // Using the boots from the main hand equips them to the feet with one generic equip sound.
        // The level's sound list was cleared first, so only this sound is counted.
        boots.use(server.overworld(), player, InteractionHand.MAIN_HAND);
        assertTrue(FusionTree.isFusion(player.getItemBySlot(EquipmentSlot.FEET)));
        assertEquals(List.of(SoundEvents.ARMOR_EQUIP_GENERIC), server.overworld().sounds);
    }

    @Test
    void splitAndDetachHandWearAndEnchantmentsBack() {
        ItemStack f = fuse(Items.IRON_CHESTPLATE, ench(Items.DIAMOND_CHESTPLATE, PROTECTION, 1));
        f.setDamageValue(324);
        FusionEnchantments.setOwn(f, levels(THORNS, 2));
        // The fusion's maximum is 528 + 240·0.5 = 648, so damage 324 is half worn, and each half
        // gets the same share of its own durability.
        var halves = FusionSplitter.split(f);
        // durability 240 and 528: half worn
        assertEquals(120, halves.getFirst().getDamageValue());
        assertEquals(264, halves.getSecond().getDamageValue());
        // The fusion's own Thorns goes to the first half, the iron piece, while the diamond piece
        // keeps its own Protection.
        assertEquals(levels(THORNS, 2), FusionEnchantments.raw(halves.getFirst()));
        assertEquals(levels(PROTECTION, 1), FusionEnchantments.raw(halves.getSecond()));
        ItemStack free = new ItemStack(Items.GOLDEN_CHESTPLATE);
        ItemStack g = fuse(fuse(Items.IRON_CHESTPLATE, free), Items.DIAMOND_CHESTPLATE);
        g.setDamageValue(g.getMaxDamage() / 2);
        // Detaching the golden leaf at index 1 fills the given stack: gold's 112, half worn, gives
        // 56. The rest, diamond plus iron at 648, keeps half its wear at 324.
        ItemStack rest = FusionSplitter.detach(g, 1, free);
        assertEquals(56, free.getDamageValue());
        assertEquals(324, rest.getDamageValue());
    }
}
