/*
 * Carries a table menu's cost sheet, scroll offsets, fuse or split mode and held amounts from
 * server to client. The stream codec writes the fields in a fixed order and the decoder reads them
 * back in that same order, so both halves must change together. On arrival the handler passes the
 * payload to the open TableMenu only if its container id matches.
 */
package soldavan.table;

import soldavan.cost.CostLine;
import soldavan.cost.CostSheet;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the cost sheet, scroll positions, mode and held amounts for an open table menu.
 */
public record CostSheetPayload(int containerId, CostSheet sheet, int leftScroll, int rightScroll, Mode mode, List<Long> leftHave,
																List<Long> rightHave)
		implements CustomPacketPayload {

	public enum Mode {
		FUSE, SPLIT;

		/**
		 * Each mode travels as its ordinal, so reordering or inserting constants changes what a
		 * received number decodes to.
		 */
		public static final StreamCodec<ByteBuf, Mode> STREAM_CODEC = ByteBufCodecs.idMapper(i -> values()[i], Mode::ordinal);
	}

	public static final Type<CostSheetPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("soldavan", "cost_sheet"));

	/**
	 * A cost line is sent as its ingredient, then its count as a variable-length long, then its
	 * material key.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, CostLine> LINE = StreamCodec.composite(
			Ingredient.CONTENTS_STREAM_CODEC, CostLine::ingredient,
			ByteBufCodecs.VAR_LONG, CostLine::count,
			ByteBufCodecs.STRING_UTF8, CostLine::key,
			CostLine::new);
	private static final StreamCodec<RegistryFriendlyByteBuf, List<CostLine>> LINES = LINE.apply(ByteBufCodecs.list());
	private static final StreamCodec<RegistryFriendlyByteBuf, CostSheet> SHEET = StreamCodec.composite(
			LINES, CostSheet::left,
			LINES, CostSheet::right,
			ByteBufCodecs.VAR_LONG, CostSheet::xpLevels,
			CostSheet::new);
	private static final StreamCodec<ByteBuf, List<Long>> LONGS = ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list());
	/**
	 * Order is container id, sheet, left scroll, right scroll, mode, left held amounts, right held
	 * amounts; the decoder's constructor arguments follow that exact sequence.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CostSheetPayload> STREAM_CODEC = StreamCodec.of(
			(buf, payload) -> {
				ByteBufCodecs.VAR_INT.encode(buf, payload.containerId());
				SHEET.encode(buf, payload.sheet());
				ByteBufCodecs.VAR_INT.encode(buf, payload.leftScroll());
				ByteBufCodecs.VAR_INT.encode(buf, payload.rightScroll());
				Mode.STREAM_CODEC.encode(buf, payload.mode());
				LONGS.encode(buf, payload.leftHave());
				LONGS.encode(buf, payload.rightHave());
			},
			buf -> new CostSheetPayload(ByteBufCodecs.VAR_INT.decode(buf), SHEET.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
					ByteBufCodecs.VAR_INT.decode(buf), Mode.STREAM_CODEC.decode(buf), LONGS.decode(buf), LONGS.decode(buf)));

	public CostSheetPayload {
		// List.copyOf stores unmodifiable copies, so later edits to the caller's lists cannot
		// alter the payload; a null list or null element throws here.
		leftHave = List.copyOf(leftHave);
		rightHave = List.copyOf(rightHave);
	}

	@Override public Type<CostSheetPayload> type() { return TYPE; }

	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToClient(TYPE, STREAM_CODEC, CostSheetPayload::handle);
	}

	private static void handle(CostSheetPayload payload, IPayloadContext context) {
		// A payload for a menu that has since closed or been replaced fails the id check and is
		// ignored.
		if (context.player().containerMenu instanceof TableMenu menu && menu.containerId == payload.containerId())
			menu.acceptPayload(payload);
	}
}
