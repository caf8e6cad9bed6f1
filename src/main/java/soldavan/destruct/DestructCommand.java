/*
 * Guards the destruct run behind a two-step confirmation per command source, keyed by the source's
 * entity UUID or its text name. The first run records the server tick and warns; a run before the
 * confirm delay is refused with the seconds left; a run after it but within the expiry delay
 * executes Destruct.execute and keeps its report. The tick listener and run share the static
 * pending map: every 20 ticks each pending entry gets a countdown message, and it is dropped with
 * a notice at expiry. register() must be called once to attach the command and tick listeners.
 */
package soldavan.destruct;

import com.mojang.brigadier.CommandDispatcher;

import soldavan.SoldavanConfig;
import soldavan.platform.Mc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/** {@code /soldavan destruct} — irreversible, so it has to be run twice. */
public final class DestructCommand {

    /** What a {@link #run} did. */
    public enum Outcome {
        /**
         * Order matters: the command returns ordinal() + 1, so WARNED gives 1, WAIT 2 and EXECUTED
         * 3.
         */
        WARNED,
        WAIT,
        EXECUTED
    }

    /**
     * The source is kept so tick can message it later.
     */
    private record Pending(long start, CommandSourceStack source) {
    }

    /**
     * Seconds left at which tick sends a countdown message.
     */
    private static final Set<Integer> ANNOUNCE = Set.of(20, 10, 5, 4, 3, 2, 1);

    private static final Map<String, Pending> PENDING = new HashMap<>();

    private static Destruct.@Nullable Report lastReport;

    private DestructCommand() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> tick(e.getServer()));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("soldavan")
                .requires(Mc::isGamemaster)
                .then(Commands.literal("destruct").executes(c -> {
                    var source = c.getSource();
                    var server = source.getServer();
                    // The server tick count is the clock for confirmation and expiry.
                    return run(source, server.getTickCount(), server.getPlayerList().getPlayers())
                                    .ordinal()
                            + 1;
                })));
    }

    private static String idOf(CommandSourceStack source) {
        // Entities are keyed by UUID; any other source by its text name, so two such sources with
        // the same name share one pending entry.
        return source.getEntity() != null ? source.getEntity().getStringUUID() : "source:" + source.getTextName();
    }

    /** {@code -1} if nothing is pending. */
    public static long pendingSince(CommandSourceStack source) {
        var p = PENDING.get(idOf(source));
        return p == null ? -1 : p.start();
    }

    public static Destruct.@Nullable Report lastReport() {
        return lastReport;
    }

    /** Forgets every pending run and the last report. */
    public static void reset() {
        PENDING.clear();
        lastReport = null;
    }

    public static Outcome run(CommandSourceStack source, long now, Collection<ServerPlayer> online) {
        var id = idOf(source);
        var pending = PENDING.get(id);
        long elapsed = pending == null ? -1 : now - pending.start();
        // A negative elapsed time, an expired entry or none at all restarts the confirmation with
        // a fresh warning.
        if (pending == null || elapsed < 0 || elapsed > SoldavanConfig.destructExpireTicks()) {
            PENDING.put(id, new Pending(now, source));
            warn(source);
            return Outcome.WARNED;
        }
        if (elapsed < SoldavanConfig.destructConfirmTicks()) {
            // Rounds up: with a confirm delay of 200 ticks, elapsed 150 gives (50 + 19) / 20 = 3
            // seconds, and elapsed 181 gives 1.
            long seconds = (SoldavanConfig.destructConfirmTicks() - elapsed + 19) / 20;
            source.sendFailure(
                    Component.translatable("soldavan.destruct.wait", seconds));
            return Outcome.WAIT;
        }
        // Removed before running, so another run afterwards starts over with a warning.
        PENDING.remove(id);
        source.sendSystemMessage(
                Component.translatable("soldavan.destruct.running").withStyle(ChatFormatting.GOLD));
        var report = Destruct.execute(source.getServer(), online);
        lastReport = report;
        var chests = report.chests().isEmpty()
                ? "-"
                : String.join(
                        ", ",
                        report.chests().stream()
                                .map(g -> g.dimension().location() + " " + g.pos().toShortString())
                                .toList());
        source.sendSuccess(
                () -> Component.translatable(
                                "soldavan.destruct.done",
                                report.onlinePlayers(),
                                report.offlinePlayers(),
                                report.fusions(),
                                report.pieces(),
                                report.chests().size(),
                                chests)
                        .withStyle(ChatFormatting.GREEN),
                true);
        source.sendSystemMessage(
                Component.translatable("soldavan.destruct.untouched").withStyle(ChatFormatting.GOLD));
        return Outcome.EXECUTED;
    }

    private static void warn(CommandSourceStack source) {
        source.sendSystemMessage(Component.translatable("soldavan.destruct.warn.title")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        source.sendSystemMessage(
                Component.translatable("soldavan.destruct.warn.what").withStyle(ChatFormatting.RED));
        source.sendSystemMessage(
                Component.translatable("soldavan.destruct.warn.backup").withStyle(ChatFormatting.GOLD));
        source.sendSystemMessage(
                Component.translatable("soldavan.destruct.warn.confirm").withStyle(ChatFormatting.GOLD));
        // A confirm delay of 200 ticks shows 10.
        countdown(source, SoldavanConfig.destructConfirmTicks() / 20);
    }

    private static void countdown(CommandSourceStack source, long seconds) {
        var text = seconds > 0
                ? Component.translatable("soldavan.destruct.countdown", seconds).withStyle(ChatFormatting.GOLD)
                : Component.translatable("soldavan.destruct.ready").withStyle(ChatFormatting.RED);
        if (source.getEntity() instanceof ServerPlayer player) {
            Mc.overlay(player, text);
        }
        // The overlay shows every value, but chat gets only 10 or fewer seconds and multiples of
        // 10; 0 sends the ready message.
        if (seconds <= 10 || seconds % 10 == 0) {
            source.sendSystemMessage(text);
        }
    }

    private static void tick(MinecraftServer server) {
        // Server ticks, not wall-clock time.
        long now = server.getTickCount();
        for (var it = PENDING.values().iterator(); it.hasNext(); ) {
            var p = it.next();
            long elapsed = now - p.start();
            // Acts once every 20 ticks after the start, never on the start tick itself.
            if (elapsed <= 0 || elapsed % 20 != 0) {
                continue;
            }
            // Integer division: with a confirm delay of 200, elapsed 20 gives 9 and elapsed 200
            // gives 0; later ticks give negative values.
            long left = (SoldavanConfig.destructConfirmTicks() - elapsed) / 20;
            if ((left > 0 && ANNOUNCE.contains((int) left)) || left == 0) {
                countdown(p.source(), left);
            } else if (elapsed == SoldavanConfig.destructExpireTicks()) {
                p.source()
                        .sendSystemMessage(
                                Component.translatable("soldavan.destruct.expired").withStyle(ChatFormatting.GRAY));
                // Removed through the iterator, since the map is being iterated.
                it.remove();
            }
        }
    }
}
