/*
 * Checks AE2 grid linking for fused armour. With AE2 present, one shared handler serves every
 * conglomerate item, and canLink, link and unlink act on the fusion's leaves as FusionTree lists
 * them. Without AE2, registering is silent. A mod list that claims AE2 while its API is absent
 * only logs a warning.
 */
package soldavan.compat;

import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfSystemProperty;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import soldavan.fusion.FusionTree;
import soldavan.registry.ModItems;

/** Runs twice: in the default run (no AE2) and, with -Dae2=true, in the ae2 run with AE2's stand-in and linkmod loaded. */
class Ae2LinksTest {
    /**
     * Fuses with the left piece's appearance.
     */
    static ItemStack fuse(ItemStack a, ItemStack b) {
        return FusionFactory.fuse(a, b, Appearance.LEFT);
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("linkmod", path);
    }

    @Test
    @EnabledIfSystemProperty(named = "ae2", matches = "true")
    @SuppressWarnings("unchecked")
    void fusionsLinkThroughTheirLeaves() {
        TestHost.load();
        Item chest = ModItems.CONGLOMERATE.get(EquipmentSlot.CHEST).get();
        IGridLinkableHandler handler = GridLinkables.get(chest);
        assertNotNull(handler);
        // Every slot's conglomerate item maps to the same handler instance.
        for (var item : ModItems.CONGLOMERATE.values()) assertSame(handler, GridLinkables.get(item.get()));

        var link = (DataComponentType<GlobalPos>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("link"));
        GlobalPos old = GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO), pos = GlobalPos.of(Level.OVERWORLD, new BlockPos(1, 2, 3));
        ItemStack linkedIron = new ItemStack(IRON_CHESTPLATE);
        linkedIron.set(link, old);
        ItemStack fused = fuse(fuse(new ItemStack(BuiltInRegistries.ITEM.get(id("linker"))), linkedIron), new ItemStack(DIAMOND_CHESTPLATE));
        assertTrue(handler.canLink(fused));
        handler.link(fused, pos);
        List<ItemStack> leaves = FusionTree.leaves(fused);
        // Linking writes the new position to the first leaf and leaves the iron piece's older link
        // as it was.
        assertEquals(pos, leaves.get(0).get(link));
        assertEquals(old, leaves.get(1).get(link));
        handler.unlink(fused);
        // Unlinking clears the component from every leaf, the iron one included.
        assertTrue(FusionTree.leaves(fused).stream().noneMatch(l -> l.has(link)));

        // A link already on a leaf does not make a fusion linkable, and neither is a bare
        // conglomerate stack.
        assertFalse(handler.canLink(fuse(linkedIron, new ItemStack(DIAMOND_CHESTPLATE))));
        assertFalse(handler.canLink(new ItemStack(chest)));
    }

    @Test
    @DisabledIfSystemProperty(named = "ae2", matches = "true")
    void withoutAe2NothingIsTouchedAndAChangedApiOnlyWarns() {
        TestHost.load();
        ModList loaded = ModList.get();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush puts each write straight into the buffer, so the log can be read right after
        // register.
        System.setErr(new PrintStream(log, true));
        try {
            Ae2Links.register();
            // With the real mod list, which lacks AE2, register prints nothing.
            assertEquals("", log.toString());
            ModFileInfo file = new ModFileInfo(new ModFile(Path.of("ae2.jar"), "ae2"));
            new ModInfo(file, "ae2", "ae2", "1", List.of());
            // A mod list holding only a file that declares ae2 makes AE2 look loaded while its API
            // classes are absent in this run.
            ModList.setInstance(new ModList(List.of(file)));
            Ae2Links.register();
        } finally {
            // The error stream and the mod list are restored even on failure, since later tests
            // use both.
            System.setErr(err);
            ModList.setInstance(loaded);
        }
        assertTrue(log.toString().contains("WARN soldavan.compat.Ae2Links"), log::toString);
    }
}
