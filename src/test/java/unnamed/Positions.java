package unnamed;

import java.lang.reflect.Field;
import java.util.TreeSet;

/**
 * Lays test positions on the engine's padded grid. Side 1 is the side that starts on cell type 1
 * (whiteToMove), White in the alerts.
 */
final class Positions {
	static final int MAN1 = 0x10000000;
	static final int MAN2 = 0x1800000;
	static final int KING = 1;

	/** Empties the board, puts each (x, y, piece) triple and gives the move to side 1 or 2. */
	static void set(BoardSearch engine, boolean side1ToMove, int... xyPiece) throws Exception {
		Field field = BoardSearch.class.getDeclaredField("cells");
		field.setAccessible(true);
		int[] cells = (int[]) field.get(engine);
		engine.clearCells();
		for (int i = 0; i < xyPiece.length; i += 3) {
			cells[(xyPiece[i + 1] + 1) * 14 + xyPiece[i] + 1] = xyPiece[i + 2];
		}
		engine.whiteToMove = side1ToMove;
		engine.updatePieceCells();
	}

	static MoveSelector of(int kind, boolean side1ToMove, int... xyPiece) throws Exception {
		MoveSelector engine = new MoveSelector();
		engine.setKind(kind);
		set(engine, side1ToMove, xyPiece);
		return engine;
	}

	/** The offered lines as "x,y x,y|x,y x,y", sorted, since the engine shuffles them. */
	static String lines(BoardSearch engine) {
		TreeSet<String> out = new TreeSet<String>();
		for (int i = 0; i < engine.getLineCount(); ++i) {
			StringBuffer line = new StringBuffer();
			for (int cell : engine.getLine(i)) {
				line.append(line.length() == 0 ? "" : " ");
				line.append(CoordPacker.unpackX(cell)).append(',').append(CoordPacker.unpackY(cell));
			}
			out.add(line.toString());
		}
		return String.join("|", out);
	}

	/** The pieces of one cell, bottom first, as CaptureMask prints them; "" when empty. */
	static String cell(BoardSearch engine, int x, int y) {
		CaptureMask mask = new CaptureMask();
		engine.readCell(x, y, mask);
		return mask.toString();
	}

	/** Every cell of the board, for comparing two positions. */
	static String board(BoardSearch engine) {
		StringBuffer out = new StringBuffer();
		for (int y = 0; y < engine.getHeight(); ++y) {
			for (int x = 0; x < engine.getWidth(); ++x) {
				out.append(cell(engine, x, y)).append('/');
			}
		}
		return out.toString();
	}
}
