/*
 * Integration tests against the loaded mod. The first checks registrations, the creative tab's
 * order, the payload and screen hookups and the root command. The second edits the common config
 * file on disk and checks that values are read back, that out-of-range values are reset and that
 * invalid entries are dropped, both in memory and in the file. The third launches a separate JVM
 * on standin.Main, feeds it console commands and expects a clean stop. The fourth scans the mod's
 * class files for translation keys and requires text for each key.
 */
package soldavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import soldavan.registry.ModItems;
import soldavan.registry.ModMenus;
import soldavan.registry.ModTabs;
import soldavan.table.CostSheetPayload;
import standin.ModLoader;
import standin.StandInServer;

class LoaderTest {
    private static void registered(Registry<?> registry, String... paths) {
        // The assertion message is the missing path, so a failure names the first entry not found
        // under the soldavan namespace.
        for (String path : paths) assertTrue(registry.containsKey(ResourceLocation.fromNamespaceAndPath("soldavan", path)), path);
    }

    @Test
    void theModLoadsAsNeoForgeWouldLoadIt() {
        TestHost.load();
        // Filtering to soldavan and expecting exactly one entry checks that the mod is loaded
        // once, whatever other mods are present.
        assertEquals(List.of("soldavan"), ModLoader.mods().stream().map(m -> m.info().getModId()).filter(id -> id.equals("soldavan")).toList());
        registered(BuiltInRegistries.DATA_COMPONENT_TYPE, "fusion", "table_uses_left");
        registered(BuiltInRegistries.BLOCK, "combination_table", "eternal_combination_table", "infused_obsidian", "enlightened_netherite_block");
        registered(BuiltInRegistries.ITEM, "conglomerate_helmet", "conglomerate_chestplate", "conglomerate_leggings", "conglomerate_boots",
                "nether_star_mesh", "dragon_mesh", "dragon_scale", "combination_table", "eternal_combination_table", "infused_obsidian",
                "enlightened_netherite_block");
        registered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "combination_table");
        registered(BuiltInRegistries.MENU, "combination_table");
        registered(BuiltInRegistries.RECIPE_SERIALIZER, "toggleable_shaped");
        registered(BuiltInRegistries.CREATIVE_MODE_TAB, "soldavan");
        CreativeModeTab tab = ModTabs.MAIN.get();
        // buildContents fills the display items. The expected list fixes their exact order, so
        // adding or reordering tab entries means updating it.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        assertEquals(List.of(ModItems.COMBINATION_TABLE.get(), ModItems.ETERNAL_COMBINATION_TABLE.get(), ModItems.NETHER_STAR_MESH.get(),
                        ModItems.INFUSED_OBSIDIAN.get(), ModItems.DRAGON_MESH.get(), ModItems.ENLIGHTENED_NETHERITE_BLOCK.get(), ModItems.DRAGON_SCALE.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        // The cost-sheet payload type must be known to the network registry.
        assertNotNull(NetworkRegistry.get(CostSheetPayload.TYPE.id()));
        // Client setup ran, as the tests' dist is the client.
        assertNotNull(MenuScreens.getConstructor(ModMenus.COMBINATION_TABLE.get()));
        // The first conglomerate item must have client extensions other than the default, which
        // shows the mod registered its own.
        assertNotEquals(IClientItemExtensions.DEFAULT, IClientItemExtensions.of(new ItemStack(ModItems.CONGLOMERATE.values().iterator().next().get())));
        StandInServer server = TestHost.server();
        try {
            // The command tree needs a running server. Stopping it in finally means a failed
            // assertion still shuts it down.
            assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("soldavan"));
        } finally {
            server.stopServer();
        }
    }

    @Test
    void theConfigFileIsWrittenReadAndCorrected() throws IOException {
        TestHost.load();
        Path file = TestHost.GAME_DIR.resolve("config/soldavan-common.toml");
        // The untouched text is kept so each step can change one line from the defaults and the
        // finally block can restore the file for later tests.
        String defaults = Files.readString(file);
        assertTrue(SoldavanConfig.SPEC.isLoaded());
        assertTrue(defaults.contains("regularTableUses = 8") && defaults.contains("#Fusions a regular Combination Table performs"), defaults);
        try {
            rewrite(file, defaults.replace("regularTableUses = 8", "regularTableUses = 5"));
            // 5 is within range, so it is taken as written.
            assertEquals(5, SoldavanConfig.regularTableUses());
            // Out of range back to its default; a cost override its validator refuses is dropped, the good one kept;
            // both in memory and in the file.
            String good = "\"minecraft:iron_helmet=5;minecraft:diamond*2\"";
            rewrite(file, defaults.replace("regularTableUses = 8", "regularTableUses = 0")
                    .replace("costOverrides = []", "costOverrides = [" + good + ", \"garbage\"]"));
            // 0 is out of range, so the value falls back to the default of 8, not to the previous
            // good value of 5.
            assertEquals(8, SoldavanConfig.regularTableUses());
            assertEquals(List.of("minecraft:iron_helmet=5;minecraft:diamond*2"), SoldavanConfig.costOverrides());
            String corrected = Files.readString(file);
            // The correction is also written back: the file now holds the default and only the
            // valid override.
            assertTrue(corrected.contains("regularTableUses = 8") && corrected.contains("costOverrides = [" + good + "]"), corrected);
            rewrite(file, defaults.replace("costOverrides = []", "costOverrides = 3"));
            // A value of the wrong type, a number where a list is expected, gives an empty list.
            assertEquals(List.of(), SoldavanConfig.costOverrides());
        } finally {
            rewrite(file, defaults);
        }
    }

    private static void rewrite(Path file, String text) throws IOException {
        FileTime before = Files.getLastModifiedTime(file);
        Files.writeString(file, text);
        // Moving the modification time two seconds past the old one makes the change visible to
        // the tracker even when the write lands within the file system's timestamp resolution.
        Files.setLastModifiedTime(file, FileTime.fromMillis(before.toMillis() + 2000));
        // Every assertion after a rewrite depends on this reload having already applied the new
        // text.
        ConfigTracker.INSTANCE.reloadIfChanged();
    }

    @Test
    void theConsoleStartRunsCommandsAndStops() throws Exception {
        Path dir = Files.createTempDirectory("soldavan-start");
        List<String> command = new ArrayList<>();
        // Rebuilds this JVM's own launch: the same java executable, JVM arguments and classpath,
        // with standin.Main as the main class and the temporary directory as its argument.
        command.add(ProcessHandle.current().info().command().orElseThrow());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.Main", dir.toString()));
        // Stderr is discarded so that only stdout is captured, and an unread stderr pipe cannot
        // stall the child.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().write("soldavan destruct\nstop\n".getBytes(StandardCharsets.UTF_8));
        // Closing stdin after the two lines ends the input; the destruct command runs before stop.
        process.getOutputStream().close();
        // Waits at most 60 seconds, so a hang fails the test instead of blocking the build.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.exitValue(), out);
        assertTrue(out.contains("Soldavan destruct: every fusion of every player will be split"), out);
        assertTrue(out.contains("Stopping the server") && out.contains("Server stopped"), out);
        // The config file and the End dimension folder show that the server created its config and
        // its world in the given directory.
        assertTrue(Files.exists(dir.resolve("config/soldavan-common.toml")));
        assertTrue(Files.exists(dir.resolve("world/dimensions/minecraft/the_end")));
    }

    @Test
    void everyTranslationKeyTheCodeUsesHasText() throws IOException {
        TestHost.load();
        Language language = Language.getInstance();
        // Matches dotted keys that start with the mod's prefixes or itemGroup and end on a letter
        // or underscore, so a trailing dot is left out; for example, soldavan.tooltip.fused.
        // matches as soldavan.tooltip.fused.
        Pattern key = Pattern.compile("(soldavan\\.(reason|tooltip|table|destruct)|container\\.soldavan|itemGroup)\\.[a-z_.]*[a-z_]");
        for (ModLoader.LoadedMod mod : ModLoader.mods()) {
            if (!mod.info().getModId().equals("soldavan")) continue;
            ModLoader.walk(mod.root(), p -> {
                if (!p.toString().endsWith(".class")) return;
                try {
                    // Class files are read as ISO-8859-1, so every byte maps to one char and ASCII
                    // key strings in the constant pool come through intact.
                    Matcher m = key.matcher(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
                    while (m.find()) if (!m.group().equals("soldavan.table.eye")) assertTrue(language.has(m.group()), m.group());
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
        }
        // The bare prefix soldavan.table.eye is exempt from the scan; only its forms ending in 0,
        // 1 and 2 must have text.
        for (int eye = 0; eye < 3; eye++) assertTrue(language.has("soldavan.table.eye." + eye));
        // Every item in the soldavan namespace must also have a translated name.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("soldavan"))
                .forEach(id -> assertTrue(language.has(BuiltInRegistries.ITEM.get(id).getDescriptionId()), id.toString()));
    }
}
