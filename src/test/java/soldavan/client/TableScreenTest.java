package soldavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import soldavan.SoldavanConfig;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.registry.ModBlocks;
import soldavan.table.TableMenu;
import standin.ClientHost;
import standin.StandInServer;

class TableScreenTest {
    /**
     * Clicks and draw take coordinates relative to the panel and add this corner to them.
     */
    static final int L = 98, T = 14; // the panel's corner on the 427 x 240 screen
    StandInServer server = TestHost.server();
    Minecraft mc = Minecraft.getInstance();
    ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Ann"));

    @AfterEach
    void stop() { server.stopServer(); }

    /** The player uses a placed table and puts two pieces in its inputs. */
    TableScreen open(Item left, Item right) {
        // The player must be on the player list before the client connects, and connected before
        // the table is used, so the opened menu reaches the client and sets mc.screen.
        server.getPlayerList().placeNewPlayer(player);
        ClientHost.connect(server, player);
        var pos = player.blockPosition();
        // Flag 3 places the table with block updates on the player's own position, which the hit
        // result then targets.
        server.overworld().setBlock(pos, ModBlocks.COMBINATION_TABLE.get().defaultBlockState(), 3);
        server.overworld().getBlockState(pos).useWithoutItem(server.overworld(), player, new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false));
        // Only slot 0 is set here; put sets slot 1 and broadcasts, so both inputs reach the client
        // in one sync.
        player.containerMenu.getSlot(0).set(new ItemStack(left));
        put(right);
        return (TableScreen) mc.screen;
    }

    void put(Item right) {
        player.containerMenu.getSlot(1).set(new ItemStack(right));
        // The broadcast is what sends the slot changes to the client's separate copy of the menu;
        // the redrawn frame reads that copy.
        player.containerMenu.broadcastChanges();
    }

    /** The calls of one frame, a line each. */
    String draw(int x, int y) {
        // A new GuiGraphics per frame keeps the recorded calls limited to this frame.
        GuiGraphics g = new GuiGraphics(mc, MultiBufferSource.immediate(new ByteBufferBuilder(256)));
        mc.screen.render(g, L + x, T + y, 0);
        // Each call goes on its own line as name then arguments, so a regex can require two calls
        // to follow each other by spanning a newline.
        return g.calls.stream().map(c -> c.name() + c.args()).collect(Collectors.joining("\n"));
    }

    /**
     * (?s) lets .* cross the line breaks; the whole frame is the failure message.
     */
    static void has(String calls, String regex) { assertTrue(calls.matches("(?s).*" + regex + ".*"), calls); }

    @Test
    void openingATableShowsItsScreen() throws Exception {
        TableScreen screen = open(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE);
        TableMenu menu = screen.getMenu();
        // The screen's menu is the client player's, a separate object from the server player's
        // menu.
        assertSame(mc.player.containerMenu, menu);
        assertNotSame(player.containerMenu, menu);
        // need is the count on the left side's first cost line; nothing has been deposited yet.
        long need = menu.lines(TableMenu.Side.LEFT).getFirst().count();
        String frame = draw(106, 58);
        // With a single material row the first slot sits at y 58; three rows push it to 82 in the
        // scroll test.
        assertEquals(58, menu.getSlot(0).y); // one material row
        // The needed item is drawn at 8,18 and dimmed by a fill over the same 16-pixel square,
        // then the deposited-over-needed text follows, in that order.
        has(frame, "renderItem\\[1 \\w+, 8, 18]\nfill\\[8, 18, 24, 34, " + 0x808B8B8B + "]\ndrawString\\[0/" + need + ", ");
        has(frame, "drawString\\[Combination Table \\(8 uses left\\)");
        // The player has no levels here, and the cost is drawn in this colour; the next test shows
        // the other two.
        has(frame, "drawString\\[Cost: \\d+ levels, \\d+, 45, " + 0xFFFF6060);
        // Hovering the preview at 106,58 lists what each side still lacks, and the levels.
        has(frame, "renderTooltip\\[\\[.*Still missing:, Left: " + need + " × .*experience levels]");
        has(draw(8, 18), "renderTooltip\\[\\[.*Deposited: 0 / " + need + "]");
        has(draw(106, 78), "renderTooltip\\[\\[Look like both pieces]");
        // The texture id is the first argument of the first blit; its file must be a 256 by 256
        // image.
        var texture = ResourceLocation.parse(frame.split("blit\\[")[1].split(",")[0]);
        var image = ImageIO.read(ClassLoader.getSystemResource("assets/" + texture.getNamespace() + "/" + texture.getPath()));
        assertEquals(List.of(256, 256), List.of(image.getWidth(), image.getHeight()));

        int sounds = mc.getSoundManager().played.size();
        screen.mouseClicked(L + 106, T + 78, 0); // the open eye: nothing to send
        // Clicking at 177,78 asks the server for the right piece's look; only this click plays a
        // sound.
        screen.mouseClicked(L + 177, T + 78, 0);
        assertEquals(Appearance.RIGHT, ((TableMenu) player.containerMenu).appearance());
        assertEquals(sounds + 1, mc.getSoundManager().played.size());
    }

    @Test
    void costColourAndWhyNothingFuses() {
        // With 1000 levels the same cost is drawn in another colour.
        player.experienceLevel = 1000;
        open(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE);
        has(draw(0, 0), "drawString\\[Cost: \\d+ levels, \\d+, 45, " + 0xFF80FF20);
        // Creative mode gets a third colour and drops the missing-items tooltip.
        player.creative = true;
        String frame = draw(106, 58);
        has(frame, "drawString\\[Cost: \\d+ levels, \\d+, 45, " + 0xFFD070FF);
        assertTrue(!frame.contains("Still missing"));
        // A helmet against the chestplate cannot fuse, and the preview tooltip says why.
        put(Items.IRON_HELMET);
        has(draw(106, 58), "renderTooltip\\[\\[The pieces are worn in different slots]");
    }

    @Test
    void arrowsAndWheelScrollWithinTheLines() {
        // Sets the iron chestplate's cost to thirteen different items from the item registry,
        // after skipping its first key, so there are enough lines to scroll. The static config is
        // cleared in finally so other tests keep the default costs.
        SoldavanConfig.COST_OVERRIDES.set(List.of("minecraft:iron_chestplate=1;" + BuiltInRegistries.ITEM.keySet().stream()
                .skip(1).limit(13).map(String::valueOf).collect(Collectors.joining("+"))));
        try {
            TableScreen screen = open(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE);
            TableMenu menu = screen.getMenu(), served = (TableMenu) player.containerMenu;
            has(draw(0, 0), "blit\\[soldavan:textures/gui/combination_table.png, 180, 79, 122.0"); // the down arrow
            assertEquals(82, menu.getSlot(0).y); // three rows at most
            int sounds = mc.getSoundManager().played.size();
            // One click on the down arrow scrolls to 1, already the last position, so the second
            // click changes nothing.
            screen.mouseClicked(L + 82, T + 65, 0);
            screen.mouseClicked(L + 82, T + 65, 0); // at the end
            // Server and client menus agree, so the click reached the server.
            assertEquals(List.of(1, 1), List.of(served.scroll(TableMenu.Side.LEFT), menu.scroll(TableMenu.Side.LEFT)));
            // A positive wheel delta scrolls back up; the second turn finds it at 0 already.
            screen.mouseScrolled(L + 20, T + 20, 0, 1);
            screen.mouseScrolled(L + 20, T + 20, 0, 1); // at the start
            assertEquals(List.of(0, 0), List.of(served.scroll(TableMenu.Side.LEFT), menu.scroll(TableMenu.Side.LEFT)));
            // Only the two moves that changed the position played a sound.
            assertEquals(sounds + 2, mc.getSoundManager().played.size());
        } finally {
            SoldavanConfig.COST_OVERRIDES.set(List.of());
        }
    }
}
