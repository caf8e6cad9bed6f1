/*
 * Rendering tests for fused items. They draw through a recording buffer source and compare which
 * textures were drawn and how the quads were split. drawn() groups recorded vertices by texture
 * name. tiles() checks that the cut pieces of a blended draw together cover the plain draw's quad
 * exactly once. Each test starts a fresh server from the field initialiser and stops it
 * afterwards. Item icons, the armour layer on a body and custom armour models from client
 * extensions are all exercised, including a model that throws.
 */
package soldavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static soldavan.fusion.Appearance.ABOMINATION;
import static soldavan.fusion.Appearance.LEFT;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import soldavan.SoldavanConfig;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import soldavan.registry.ModItems;
import standin.StandInServer;

class FusedRenderTest {
    /**
     * JUnit creates a new instance for each test, so every test starts its own server, and stop()
     * ends it.
     */
    StandInServer server = TestHost.server();
    Minecraft mc = Minecraft.getInstance();

    @AfterEach
    void stop() { server.stopServer(); }

    static ItemStack fuse(Object a, Item b, Appearance look) {
        // The first argument may be an Item or an ItemStack that is already fused, which allows
        // nested fusions as in the custom-model test.
        return FusionFactory.fuse(a instanceof Item i ? new ItemStack(i) : (ItemStack) a, new ItemStack(b), look);
    }

    static ItemStack chest(Appearance look) { return fuse(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE, look); }

    /** What a draw records, by texture name. */
    static Map<String, List<Vertex>> drawn(Consumer<MultiBufferSource.BufferSource> draw) {
        var src = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        draw.accept(src);
        Map<String, List<Vertex>> out = new TreeMap<>();
        // Each render type's text is cut down to its last path segment, with the .png and closing
        // bracket removed; for example, …/iron_layer_1.png] becomes iron_layer_1. TreeMap keeps
        // the keys sorted.
        src.recorded.forEach((t, v) -> out.put(t.toString().replaceAll(".*[/:]|\\.png]|]", ""), v));
        return out;
    }

    Map<String, List<Vertex>> icon(ItemStack stack) { return drawn(src -> new GuiGraphics(mc, src).renderItem(stack, 0, 0)); }

    Map<String, List<Vertex>> body(LivingEntity e) {
        return drawn(src -> mc.getEntityRenderDispatcher().render(e, 0, 0, 0, 0, 1, new PoseStack(), src, 0xF000F0));
    }

    static float[] bounds(List<Vertex> quad) {
        // Starts inverted so the first vertex sets all four bounds. The result is min x, min y,
        // max x, max y.
        float[] r = {1e9F, 1e9F, -1e9F, -1e9F};
        for (Vertex v : quad) r = new float[] {Math.min(r[0], v.x), Math.min(r[1], v.y), Math.max(r[2], v.x), Math.max(r[3], v.y)};
        return r;
    }

    /** The parts' cells cover the whole quad once together, and each part is cut. */
    @SafeVarargs
    static void tiles(List<Vertex> whole, List<Vertex>... parts) {
        float[] q = bounds(whole);
        List<float[]> cells = new ArrayList<>();
        for (List<Vertex> part : parts) {
            // Each part must hold whole quads and more than one of them, so a part that was not
            // cut at all fails.
            assertTrue(part.size() > 4 && part.size() % 4 == 0);
            for (int i = 0; i < part.size(); i += 4) cells.add(bounds(part.subList(i, i + 4)));
        }
        for (int i = 0; i < 32; i++) for (int j = 0; j < 32; j++) {
            // Samples the centres of a 32 by 32 grid inside the whole quad. Each point must lie
            // strictly inside exactly one piece, so both gaps and overlaps fail.
            float x = q[0] + (q[2] - q[0]) * (i + 0.5F) / 32, y = q[1] + (q[3] - q[1]) * (j + 0.5F) / 32;
            assertEquals(1, cells.stream().filter(c -> c[0] < x && x < c[2] && c[1] < y && y < c[3]).count());
        }
    }

    @Test
    void iconsDrawTheirShownLeaves() {
        // With LEFT, only the iron leaf and the left marker are drawn; RIGHT gives the diamond
        // leaf and the right marker.
        var left = icon(chest(LEFT));
        assertEquals(Set.of("iron_chestplate", "fusion_marker_left"), left.keySet());
        assertEquals(Set.of("diamond_chestplate", "fusion_marker_right"), icon(chest(Appearance.RIGHT)).keySet());
        var both = icon(chest(ABOMINATION));
        assertEquals(Set.of("iron_chestplate", "diamond_chestplate"), both.keySet());
        // The abomination icon's two leaves together tile the area of the single iron leaf's quad.
        tiles(left.get("iron_chestplate"), both.get("iron_chestplate"), both.get("diamond_chestplate"));
        assertEquals(Set.of("iron_chestplate"), icon(new ItemStack(ModItems.CONGLOMERATE.get(EquipmentSlot.CHEST).get())).keySet());
        // In the HEAD display context no marker is drawn, only the shown leaf.
        assertEquals(Set.of("iron_chestplate"), drawn(src -> mc.getItemRenderer().renderStatic(chest(LEFT), ItemDisplayContext.HEAD,
                0, 0, new PoseStack(), src, null, 0)).keySet());
    }

    @Test
    void armourDrawsEachShownLeafOnTheBody() {
        ArmorStand stand = new ArmorStand(server.overworld());
        stand.setItemSlot(EquipmentSlot.CHEST, chest(ABOMINATION));
        stand.setItemSlot(EquipmentSlot.HEAD, fuse(Items.GOLDEN_HELMET, Items.CHAINMAIL_HELMET, LEFT));
        List<ItemStack> seen = new ArrayList<>();
        // Records the chest and head stacks as they are when the pre-render event fires for this
        // stand.
        NeoForge.EVENT_BUS.addListener(RenderLivingEvent.Pre.class, e -> {
            if (e.getEntity() == stand) seen.addAll(List.of(stand.getItemBySlot(EquipmentSlot.CHEST), stand.getItemBySlot(EquipmentSlot.HEAD)));
        });
        // The renderer's armour layer ignores the buffer source it is given and draws into the
        // client's global buffer source, but only while the chest holds an iron chestplate.
        var out = drawn(src -> new HumanoidMobRenderer<ArmorStand>(ResourceLocation.withDefaultNamespace("body")) {{
            // A layer that fetches the buffer source itself.
            addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(), new HumanoidModel<>()) {
                @Override
                public void render(PoseStack pose, MultiBufferSource b, int light, ArmorStand e, float s, float a, float t, float g, float y, float p) {
                    if (e.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)) getParentModel().renderToBuffer(pose,
                            mc.renderBuffers().bufferSource().getBuffer(RenderType.entitySolid(null)), light, 0, -1);
                }
            });
        }}.render(stand, 0, 1, new PoseStack(), src, 0xF000F0));
        // The fused chest draws both leaf textures, the LEFT helmet draws only gold, and the
        // layer's own draw shows up as entity_solid.
        assertEquals(Set.of("body", "iron_layer_1", "diamond_layer_1", "gold_layer_1", "entity_solid"), out.keySet());
        // The body's quads are the reference area that the two chest leaves must tile.
        tiles(out.get("body"), out.get("iron_layer_1"), out.get("diamond_layer_1"));
        // The LEFT helmet's gold is drawn as exactly four vertices.
        assertEquals(4, out.get("gold_layer_1").size());
        // The draw made through the global buffer source matches the iron leaf's vertex count, so
        // it was cut the same way.
        assertEquals(out.get("iron_layer_1").size(), out.get("entity_solid").size());
        // At the pre-render event the chest slot reads as empty and the head slot holds the golden
        // helmet.
        assertEquals("[0 air, 1 golden_helmet]", seen.toString());
    }

    @Test
    void ownArmourModelsBlendOnlyInScreensUnlessAllowed() {
        ArmorStand stand = new ArmorStand(server.overworld());
        // A nested fusion: gold and iron chestplates fused together, then fused with an elytra.
        stand.setItemSlot(EquipmentSlot.CHEST, fuse(fuse(Items.GOLDEN_CHESTPLATE, Items.IRON_CHESTPLATE, ABOMINATION), Items.ELYTRA, ABOMINATION));
        boolean[] fail = {false};
        // Gives the golden chestplate a model override that returns the default model, or throws
        // once fail[0] is set; the finally block puts the default extensions back.
        new RegisterClientExtensionsEvent().registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity e, ItemStack s, EquipmentSlot slot, HumanoidModel<?> model) {
                if (fail[0]) throw new IllegalStateException("broken model");
                return model;
            }
        }, Items.GOLDEN_CHESTPLATE);
        SoldavanConfig.BLEND_CUSTOM_MODELS_IN_WORLD.set(false);
        try {
            var world = body(stand);
            // With in-world blending off, each leaf draws four vertices and is not cut.
            assertEquals(List.of(4, 4, 4), List.of(world.get("gold_layer_1").size(), world.get("iron_layer_1").size(), world.get("elytra").size()));
            var screen = drawn(src -> InventoryScreen.renderEntityInInventory(new GuiGraphics(mc, src), 0, 0, 1, new Vector3f(),
                    new Quaternionf(), null, stand));
            // Inside the inventory screen, the gold and iron leaves are cut to tile the body even
            // though in-world blending is off.
            tiles(screen.get("zombie"), screen.get("gold_layer_1"), screen.get("iron_layer_1"));
            SoldavanConfig.BLEND_CUSTOM_MODELS_IN_WORLD.set(true);
            world = body(stand);
            // With blending allowed, in-world rendering is cut as well.
            tiles(world.get("zombie"), world.get("gold_layer_1"), world.get("iron_layer_1"));
            fail[0] = true;
            // When the custom model throws, neither the gold nor the iron leaf draws anything,
            // while the body and the elytra still draw.
            assertEquals(Set.of("zombie", "elytra"), body(stand).keySet());
        } finally {
            // Restores the setting and the default extensions so later tests start from the same
            // state.
            SoldavanConfig.BLEND_CUSTOM_MODELS_IN_WORLD.set(true);
            new RegisterClientExtensionsEvent().registerItem(IClientItemExtensions.DEFAULT, Items.GOLDEN_CHESTPLATE);
        }
    }
}
