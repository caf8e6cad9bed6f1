package soldavan.cost;

import static java.util.stream.Collectors.joining;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import soldavan.SoldavanConfig;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import standin.StandInServer;

class FusionCostTest {
    /**
     * A tag file holding only the diamond, read as t5:gems once written to tags/item/gems.json.
     */
    static final String GEMS = "{\"values\":[\"minecraft:diamond\"]}";
    StandInServer server;

    @AfterEach
    void stop() {
        SoldavanConfig.COST_OVERRIDES.set(List.of());
        server.stopServer();
    }

    void start(String... files) throws IOException {
        // A new directory per test, so no world or datapack carries over.
        Path dir = Files.createTempDirectory("t5");
        write(dir, files);
        TestHost.load();
        server = StandInServer.start(dir, false);
    }

    static void write(Path world, String... files) throws IOException {
        // Files come as path, content pairs; an odd count throws at files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            // Paths are relative to the t5 namespace of a datapack named t inside the world
            // folder.
            Path f = world.resolve("datapacks/t/data/t5/" + files[i]);
            Files.createDirectories(f.getParent());
            Files.writeString(f, files[i + 1]);
        }
    }

    static ItemStack s(Item item) {
        return new ItemStack(item);
    }

    static ItemStack fused(ItemStack l, ItemStack r) {
        return FusionFactory.fuse(l, r, Appearance.LEFT);
    }

    static String lines(List<CostLine> lines) {
        // Lines print as key*count joined by commas in the sheet's order, so the assertions check
        // order too.
        return lines.stream().map(l -> l.key() + "*" + l.count()).collect(joining(","));
    }

    @Test
    void recipeCost() throws IOException {
        start();
        CostSheet two = FusionCost.sheet(s(IRON_CHESTPLATE), s(GOLDEN_CHESTPLATE));
        // Two plain pieces: each side lists its own material, taken from its recipe.
        assertEquals("minecraft:iron_ingot*12", lines(two.left()));
        assertEquals("minecraft:gold_ingot*12", lines(two.right()));
        assertEquals(17, two.xpLevels());
        ItemStack pair = fused(s(IRON_CHESTPLATE), s(GOLDEN_CHESTPLATE));
        CostSheet three = FusionCost.sheet(pair, s(CHAINMAIL_CHESTPLATE));
        // With the pair fused on the left, both materials rise to 24 and the levels rise from 17
        // to 57. Chainmail has no crafting recipe, so its diamonds come from the fallback.
        assertEquals("minecraft:iron_ingot*24,minecraft:gold_ingot*24", lines(three.left()));
        assertEquals("minecraft:diamond*6", lines(three.right()));
        assertEquals(57, three.xpLevels());
        // splitXp goes from 30 to 60 when a third piece joins the pair.
        assertEquals(30, FusionCost.splitXp(pair));
        assertEquals(60, FusionCost.splitXp(fused(pair, s(CHAINMAIL_CHESTPLATE))));
    }

    @Test
    void override() throws IOException {
        start("tags/item/gems.json", GEMS);
        // A mutable list, so the test can edit an entry after handing it to the config.
        List<String> entries = new ArrayList<>(List.of(
                "minecraft:golden_chestplate=3;minecraft:iron_ingot*2+#t5:gems*3+minecraft:iron_ingot",
                "minecraft:nope=1", "minecraft:iron_chestplate=1;#t5:none"));
        SoldavanConfig.COST_OVERRIDES.set(entries);
        CostSheet sheet = FusionCost.sheet(fused(s(IRON_CHESTPLATE), s(GOLDEN_CHESTPLATE)), s(CHAINMAIL_CHESTPLATE));
        // The golden override's two iron entries and the chestplate's recipe iron merge into one
        // line. The unknown-item and unknown-tag entries add no lines.
        assertEquals("minecraft:iron_ingot*33,#t5:gems*9", lines(sheet.left()));
        assertEquals(51, sheet.xpLevels());
        // Editing the list already given to the config changes the next sheet: an empty item list
        // leaves the golden piece with no lines and drops the levels to 9.
        entries.set(0, "minecraft:golden_chestplate=");
        sheet = FusionCost.sheet(s(IRON_CHESTPLATE), s(GOLDEN_CHESTPLATE));
        assertEquals("", lines(sheet.right()));
        assertEquals(9, sheet.xpLevels());
    }

    @Test
    void fallback() throws IOException {
        start();
        ItemStack chain = s(CHAINMAIL_CHESTPLATE);
        // Chainmail has no recipe, so its cost comes from the fallback score over these modifiers.
        // They include a head-slot bonus and a multiply-total one beside the chest and all-armour
        // additions.
        chain.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, add(8, "a"), EquipmentSlotGroup.CHEST)
                .add(Attributes.ARMOR, add(50, "b"), EquipmentSlotGroup.HEAD)
                .add(Attributes.ARMOR, new AttributeModifier(ResourceLocation.parse("c"), 2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.CHEST)
                .add(Attributes.ARMOR_TOUGHNESS, add(3, "d"), EquipmentSlotGroup.CHEST)
                .add(Attributes.KNOCKBACK_RESISTANCE, add(0.1, "e"), EquipmentSlotGroup.ARMOR)
                .build());
        CostSheet sheet = FusionCost.sheet(chain, s(IRON_CHESTPLATE));
        assertEquals("minecraft:netherite_ingot*5", lines(sheet.left()));
        assertEquals(36, sheet.xpLevels());
    }

    static AttributeModifier add(double amount, String id) {
        return new AttributeModifier(ResourceLocation.parse(id), amount, AttributeModifier.Operation.ADD_VALUE);
    }

    @Test
    void rebuiltWithTheRecipes() throws IOException {
        start();
        // The override names the gems tag before that tag exists, and the golden chestplate keeps
        // its recipe cost.
        SoldavanConfig.COST_OVERRIDES.set(List.of("minecraft:golden_chestplate=0;#t5:gems"));
        CostSheet sheet = FusionCost.sheet(s(CHAINMAIL_CHESTPLATE), s(GOLDEN_CHESTPLATE));
        assertEquals("minecraft:diamond*3", lines(sheet.left()));
        assertEquals("minecraft:gold_ingot*12", lines(sheet.right()));
        List<MinecraftServer> seen = new ArrayList<>();
        // Listeners receive the server on each rebuild, and generation changes with it.
        RecipeCostIndex.onRebuilt(seen::add);
        int generation = RecipeCostIndex.generation();
        // Writes the tag and a one-ingot chainmail recipe into the running world's datapack; the
        // reload picks both up.
        write(server.getWorldPath(LevelResource.ROOT), "tags/item/gems.json", GEMS, "recipe/chain.json",
                "{\"type\":\"minecraft:crafting_shaped\",\"key\":{\"X\":{\"item\":\"minecraft:iron_ingot\"}},\"pattern\":[\"X\"],"
                        + "\"result\":{\"id\":\"minecraft:chainmail_chestplate\"}}");
        server.runCommand("reload");
        assertNotEquals(generation, RecipeCostIndex.generation());
        // The listener fired once, with this server.
        assertEquals(List.of(server), seen);
        sheet = FusionCost.sheet(s(CHAINMAIL_CHESTPLATE), s(GOLDEN_CHESTPLATE));
        // Chainmail now costs iron from its new recipe, and the golden override applies because
        // its tag exists.
        assertEquals("minecraft:iron_ingot*2", lines(sheet.left()));
        assertEquals("#t5:gems*2", lines(sheet.right()));
    }
}
