/*
 * Tests how a fused chest piece is shown to code from different test mods. Each mod reading the
 * slot sees its own leaf, and writes to that view go back into the fusion. Config can alias mods
 * or show them the whole fusion, and game-bus listeners run once per leaf their mod can see. The
 * armora and armorb mods are reached by reflection through `call` and keep a static LOG of what
 * they saw, which `wearer` clears after setup. `config` rewrites the common config file and
 * triggers a reload, and `stop` empties it so settings do not reach the next test.
 */
package soldavan.slots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import soldavan.fusion.FusionTree;
import standin.StandInServer;

class SmartSlotsTest {
    static final EquipmentSlot CHEST = EquipmentSlot.CHEST;
    static int stamp;
    StandInServer server;

    @AfterEach
    void stop() throws Exception {
        config("");
        if (server != null) server.stopServer();
    }

    static void config(String toml) throws Exception {
        Path file = TestHost.GAME_DIR.resolve("config/soldavan-common.toml");
        Files.writeString(file, toml);
        // Each write gets a modification time one second later than the last, so reloadIfChanged
        // always sees a change, even when writes fall within the same real second.
        Files.setLastModifiedTime(file, FileTime.fromMillis(++stamp * 1000L));
        ConfigTracker.INSTANCE.reloadIfChanged();
    }

    /** Calls a test mod's public static method, as that mod's own code. */
    static Object call(String cls, String name, Object... args) {
        try {
            // Takes the first public method with that name and calls it statically, with no choice
            // between overloads. If there is no such method, a static field with that name is read
            // instead, as for LOG and PRE.
            for (Method m : Class.forName(cls).getMethods()) if (m.getName().equals(name)) return m.invoke(null, args);
            return Class.forName(cls).getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object a(String name, Object... args) {
        return call("armora.ArmorA", name, args);
    }

    static Object b(String name, Object... args) {
        return call("armorb.ArmorB", name, args);
    }

    @SuppressWarnings("unchecked")
    static List<String> log(String mod) {
        return (List<String>) call(mod, "LOG");
    }

    static List<String> views() {
        // The ArmorA log also records leaf ticks. These are dropped so only listener views remain.
        return log("armora.ArmorA").stream().filter(s -> !s.startsWith("tick")).toList();
    }

    static ItemStack st(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    static String id(ItemStack stack) {
        // Only the path is kept, so items from different mods with the same path compare equal.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    static ItemStack fusion(ItemStack... pieces) {
        ItemStack out = pieces[0];
        // Fuses from the left, ((p0 + p1) + p2), so the leaf order is the argument order.
        for (int i = 1; i < pieces.length; i++) out = FusionFactory.fuse(out, pieces[i], Appearance.LEFT);
        return out;
    }

    static List<String> leaves(LivingEntity entity) {
        return FusionTree.leaves(entity.getItemBySlot(CHEST)).stream().map(SmartSlotsTest::id).toList();
    }

    /** A player wearing iron+gold (armora) + armorb's chestplate at the chest, and armora's golden helmet. */
    ServerPlayer wearer() {
        server = TestHost.server();
        ServerPlayer player = TestHost.join(server, "wearer", false);
        player.setItemSlot(EquipmentSlot.HEAD, st("armora:golden_helmet"));
        // The leaves are armora's iron and golden chestplates, then armorb's chestplate.
        player.setItemSlot(CHEST, fusion(st("armora:iron_chestplate"), st("armora:golden_chestplate"), st("armorb:chestplate")));
        log("armora.ArmorA").clear();
        log("armorb.ArmorB").clear();
        return player;
    }

    @Test
    void eachModReadsItsOwnLeaf() {
        ServerPlayer player = wearer();
        // armora is shown its golden leaf. The slot state then records that leaf and that armora
        // saw it last.
        assertEquals("golden_chestplate", a("chest", player));
        assertEquals(List.of("golden_chestplate", "golden_chestplate", "air", "air", "golden_chestplate", "golden_helmet"), a("reads", player));
        SlotState state = (SlotState) player;
        assertEquals("golden_chestplate", id(SmartSlots.lastShownLeaf(state, CHEST)));
        assertEquals("armora", state.soldavan$shownTo(CHEST));
        // Pinned to view 1, armora sees its iron leaf instead, but only inside the runnable.
        ViewPin.run("armora", 1, () -> assertEquals("iron_chestplate", a("chest", player)));
        // Reading as armorb switches the mod the slot is shown to, while a plain read of the slot
        // still gets the conglomerate item.
        assertEquals("chestplate", b("chest", player));
        assertEquals("armorb", state.soldavan$shownTo(CHEST));
        assertEquals("conglomerate_chestplate", id(player.getItemBySlot(CHEST)));
        // Saving from armora's side writes the conglomerate item, not armora's single leaf.
        assertTrue(a("save", player).toString().contains("soldavan:conglomerate_chestplate"));

        Mob mob = new Mob(server.overworld()) {};
        mob.setItemSlot(CHEST, fusion(st("armora:iron_chestplate"), st("armora:golden_chestplate")));
        // On a plain mob, armorb, which owns no leaf, sees the whole fusion, and armora sees iron
        // rather than golden.
        assertEquals("conglomerate_chestplate", b("chest", mob));
        assertEquals("iron_chestplate", a("chest", mob));
        ArmorStand stand = new ArmorStand(server.overworld());
        stand.setItemSlot(CHEST, fusion(st("armora:golden_chestplate"), st("armorb:chestplate")));
        assertEquals("golden_chestplate", a("chest", stand));
        assertEquals("chestplate", b("chest", stand));
    }

    @Test
    void writesOfTheShownLeafGoBackIntoTheFusion() {
        ServerPlayer player = wearer();
        a("chest", player);
        ItemStack worn = st("armora:golden_chestplate");
        worn.setDamageValue(5);
        a("set", player, worn);
        // Writing back the shown leaf updates leaf 1 in place and keeps the other leaves.
        assertEquals(5, FusionTree.leaves(player.getItemBySlot(CHEST)).get(1).getDamageValue());
        // Setting a different armora item through the inventory replaces the shown leaf inside the
        // fusion.
        a("setInv", player, st("armora:diamond_chestplate"));
        assertEquals(List.of("iron_chestplate", "diamond_chestplate", "chestplate"), leaves(player));
        a("set", player, ItemStack.EMPTY);
        // Writing an empty stack removes only that leaf.
        assertEquals(List.of("iron_chestplate", "chestplate"), leaves(player));
        b("chest", player);
        a("set", player, st("armora:golden_chestplate"));
        // Once armorb has read the slot last, armora's write replaces the whole slot rather than a
        // leaf.
        assertEquals("golden_chestplate", id(player.getItemBySlot(CHEST)));

        Mob mob = new Mob(server.overworld()) {};
        mob.setItemSlot(CHEST, fusion(st("armora:iron_chestplate"), st("armora:golden_chestplate")));
        a("chest", mob);
        a("set", mob, st("armora:golden_chestplate"));
        // On a mob, the same write after a read replaces the whole slot.
        assertEquals("golden_chestplate", id(mob.getItemBySlot(CHEST)));
    }

    @Test
    void configAliasesAndUnknownCallersApplyOnReload() throws Exception {
        ServerPlayer player = wearer();
        // Callers listed as unknown see the conglomerate. armorb is given as an entry ending in a
        // dot.
        config("[smartSlots]\nsmartSlotUnknownCallers = [\"armora\", \"armorb.\"]\n");
        assertEquals("conglomerate_chestplate", a("chest", player));
        assertEquals("conglomerate_chestplate", b("chest", player));
        // The alias makes armorb's calls count as armora's, so armorb sees armora's golden leaf.
        config("[smartSlots]\nsmartSlotModAliases = [\"armorb.=armora\"]\n");
        assertEquals("golden_chestplate", b("chest", player));
        config("");
        assertEquals("chestplate", b("chest", player));
    }

    @Test
    void gameBusListenersRunOncePerViewOfTheirMod() throws Exception {
        ServerPlayer player = wearer();
        TestHost.tick(server, 1);
        // After a tick, the bus memo is empty again.
        assertTrue(MultiViewBus.memoIsEmpty());
        // armora's pre and rc listeners each ran once for its golden view and once for its iron
        // view, while armorb's ran once.
        List<String> views = List.of("pre>golden_chestplate", "pre>iron_chestplate", "rc>golden_chestplate", "rc>iron_chestplate");
        assertEquals(views, views());
        assertEquals(List.of("chestplate"), log("armorb.ArmorB"));

        log("armora.ArmorA").clear();
        // While armora cancels, pre runs only for the first view, but rc still runs for both.
        a("cancel", true);
        TestHost.tick(server, 1);
        a("cancel", false);
        assertEquals(List.of("pre>golden_chestplate", "rc>golden_chestplate", "rc>iron_chestplate"), log("armora.ArmorA"));

        log("armora.ArmorA").clear();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(ItemStack.EMPTY, player, new ArrayList<>(), TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        // A tooltip event reaches armora once, with its shown golden leaf.
        assertEquals(List.of("tip>golden_chestplate"), log("armora.ArmorA"));

        log("armora.ArmorA").clear();
        // Opting armora out of multi-view leaves one run per listener, for the shown leaf.
        config("[multiView]\nmultiViewOptOut = [\"armora\"]\n");
        TestHost.tick(server, 1);
        assertEquals(List.of("pre>golden_chestplate", "rc>golden_chestplate"), views());

        log("armora.ArmorA").clear();
        log("armorb.ArmorB").clear();
        Class<?> listeners = Class.forName("armora.ArmorA");
        @SuppressWarnings("unchecked")
        Consumer<EntityTickEvent.Pre> pre = (Consumer<EntityTickEvent.Pre>) b("PRE");
        // With armora's class listeners and armorb's PRE unregistered for one tick, only one rc
        // view still runs and armorb logs nothing. Both are registered again right after.
        NeoForge.EVENT_BUS.unregister(listeners);
        NeoForge.EVENT_BUS.unregister(pre);
        TestHost.tick(server, 1);
        NeoForge.EVENT_BUS.register(listeners);
        NeoForge.EVENT_BUS.addListener(pre);
        assertEquals(List.of("rc>golden_chestplate"), views());
        assertEquals(List.of(), log("armorb.ArmorB"));
    }

    @Test
    void wornLeavesTickInTheirFamilysView() {
        wearer();
        TestHost.tick(server, 1);
        // Each armora leaf ticks in its own view, logged as the leaf paired with what the slot
        // shows during that tick.
        assertTrue(log("armora.ArmorA").contains("tick:golden_chestplate>golden_chestplate"));
        assertTrue(log("armora.ArmorA").contains("tick:iron_chestplate>iron_chestplate"));
    }
}
