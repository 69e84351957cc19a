package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Positions.KING;
import static unnamed.Positions.MAN1;
import static unnamed.Positions.MAN2;
import static unnamed.Positions.cell;
import static unnamed.Positions.lines;
import static unnamed.Positions.of;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;

/**
 * The rules the jobs rest on, through MoveSelector and BoardVariant. Kinds: 1 Towers, 2 Russian,
 * 3 Give-away, 4 Checkers, 7 Brazilian, 8 Spanish, 9 Italian, 14 Czech, 15 Turkish, 16 Armenian,
 * 18 Thai, 19 Corners 9, 21 Stavropol, 22 Lika.
 */
public class RulesTest {

	@Test
	public void capturesAreForcedAndChainsOfferEveryPath() throws Exception {
		MoveSelector engine = of(2, true, 2, 2, MAN1, 6, 2, MAN1, 3, 3, MAN2, 5, 5, MAN2, 3, 5, MAN2);
		assertEquals("2,2 4,4 2,6|2,2 4,4 6,6", lines(engine));
		// an Armenian king with 71 chains, too many for the old 2500 ints of capture directions
		MoveSelector armenian = of(16, true, 6, 7, MAN1 | KING, 1, 6, MAN2, 3, 6, MAN2, 4, 6, MAN2, 5, 6, MAN2,
				3, 5, MAN2, 1, 4, MAN2, 3, 4, MAN2, 4, 4, MAN2);
		assertEquals(71, armenian.getLineCount());
	}

	@Test
	public void majorityAndPriorityRules() throws Exception {
		int[] twoChoices = { 0, 0, MAN1, 1, 1, MAN2, 4, 0, MAN1, 5, 1, MAN2, 5, 3, MAN2 };
		// Russian lets either capture be made; Brazilian takes the most pieces
		assertEquals("0,0 2,2|4,0 6,2 4,4", lines(of(2, true, twoChoices)));
		assertEquals("4,0 6,2 4,4", lines(of(7, true, twoChoices)));
		// Spanish: as many pieces, then the most kings
		assertEquals("5,0 7,2", lines(of(8, true, 1, 0, MAN1, 2, 1, MAN2, 5, 0, MAN1, 6, 1, MAN2 | KING)));
		// Czech: a king that can capture must, however few it takes
		String czech = lines(of(14, true, 0, 0, MAN1 | KING, 1, 1, MAN2, 4, 0, MAN1, 5, 1, MAN2, 5, 3, MAN2));
		assertTrue(czech, czech.startsWith("0,0") && !czech.contains("4,0"));
		// Italian: equal chains that each take one king, the earlier king first
		int[] kingFirstOrLast = { 5, 6, MAN1 | KING, 6, 5, MAN2 | KING, 2, 3, MAN2 | KING, 6, 3, MAN2, 4, 5, MAN2 };
		assertEquals("5,6 7,4 5,2", lines(of(9, true, kingFirstOrLast)));
		for (int i = 0; i < kingFirstOrLast.length; i += 3) {
			kingFirstOrLast[i] = 7 - kingFirstOrLast[i];
		}
		assertEquals("2,6 0,4 2,2|2,6 4,4 6,2", lines(of(4, true, kingFirstOrLast)));
	}

	@Test
	public void promotionDuringACaptureByKind() throws Exception {
		int[] crowning = { 1, 5, MAN1, 2, 6, MAN2, 5, 5, MAN2 };
		// Russian crowns on the last row and goes on as a king
		assertEquals("1,5 3,7 6,4|1,5 3,7 7,3", lines(of(2, true, crowning)));
		// Brazilian goes on as a man, and is crowned only where the chain ends on the last row
		MoveSelector brazilian = of(7, true, 3, 5, MAN1, 4, 6, MAN2, 6, 6, MAN2);
		assertEquals("3,5 5,7 7,5", lines(brazilian));
		brazilian.makeMove(0);
		assertEquals("w", cell(brazilian, 7, 5));
		assertEquals("1,5 3,7", lines(of(7, true, crowning)));
		// Turkish stops on the last row, though it could go on sideways
		assertEquals("3,5 3,7", lines(of(15, true, 3, 5, MAN1, 3, 6, MAN2, 4, 7, MAN2)));
	}

	@Test
	public void shortAndFlyingKings() throws Exception {
		// a Checkers king moves one step in every diagonal
		assertEquals("3,3 2,2|3,3 2,4|3,3 4,2|3,3 4,4", lines(of(4, true, 3, 3, MAN1 | KING, 7, 7, MAN2)));
		assertEquals("0,0 2,2", lines(of(4, true, 0, 0, MAN1 | KING, 1, 1, MAN2, 7, 7, MAN2)));
		// a Russian king captures from afar and lands on any free cell behind
		assertEquals("0,0 4,4|0,0 5,5|0,0 6,6", lines(of(2, true, 0, 0, MAN1 | KING, 3, 3, MAN2, 7, 7, MAN2)));
		// a Thai king captures from afar and lands right behind
		assertEquals("0,0 4,4", lines(of(18, true, 0, 0, MAN1 | KING, 3, 3, MAN2, 7, 7, MAN2)));
		// Turkish kings are orthogonal
		assertEquals("3,3 3,6|3,3 3,7", lines(of(15, true, 3, 3, MAN1 | KING, 3, 5, MAN2, 7, 7, MAN2)));
	}

	@Test
	public void menTakeKingsExceptInItalian() throws Exception {
		assertEquals("2,2 4,4", lines(of(2, true, 2, 2, MAN1, 3, 3, MAN2 | KING)));
		assertEquals("3,2 2,3", lines(of(9, true, 3, 2, MAN1, 4, 3, MAN2 | KING, 6, 6, MAN2)));
	}

	@Test
	public void aSideWithNoMoveLosesExceptInGiveAway() throws Exception {
		int[] blocked = { 0, 0, MAN1, 1, 1, MAN2, 2, 2, MAN2 };
		MoveSelector russian = of(2, true, blocked);
		assertEquals(0, russian.getLineCount());
		assertEquals(2, russian.getResult());
		assertEquals(1, of(3, true, blocked).getResult());
		assertEquals(0, of(2, false, blocked).getResult());
	}

	@Test
	public void stacksCaptureTheTopPiece() throws Exception {
		// Towers: side 1 jumps a stack of side 2 over side 1; the freed piece stays behind
		MoveSelector towers = of(1, true, 2, 2, MAN1, 3, 3, MAN2 | MAN1, 7, 7, MAN2);
		assertEquals("2,2 4,4", lines(towers));
		towers.makeMove(0);
		assertEquals("wb", cell(towers, 4, 4));
		assertEquals("w", cell(towers, 3, 3));
		assertEquals("", cell(towers, 2, 2));
		assertTrue(towers.hasStacks());
	}

	@Test
	public void cornersIsARaceToTheOtherCorner() throws Exception {
		MoveSelector corners = new MoveSelector();
		corners.setKind(19);
		assertEquals(12, corners.getLineCount());
		// a piece hops over any neighbour, again and again
		assertTrue(lines(of(19, true, 0, 0, MAN1, 1, 0, MAN2, 3, 0, MAN1, 7, 7, MAN2)).contains("0,0 4,0"));
		int[] home = new int[27];
		int[] away = new int[27];
		for (int i = 0; i < 9; ++i) {
			home[i * 3] = 5 + i % 3;
			home[i * 3 + 1] = 5 + i / 3;
			home[i * 3 + 2] = MAN1;
			away[i * 3] = i % 3;
			away[i * 3 + 1] = 3 + i / 3;
			away[i * 3 + 2] = MAN2;
		}
		int[] both = new int[54];
		System.arraycopy(home, 0, both, 0, 27);
		System.arraycopy(away, 0, both, 27, 27);
		MoveSelector won = of(19, false, both);
		assertEquals(1, won.getResult());
		assertEquals(0, won.getLineCount());
		for (int i = 27; i < 54; i += 3) {
			both[i + 1] -= 3;
		}
		assertEquals(3, of(19, false, both).getResult());
	}

	@Test
	public void stavropolOffersTheMovesOfBothSides() throws Exception {
		assertEquals("2,2 4,4|3,3 1,1", lines(of(21, true, 2, 2, MAN1, 3, 3, MAN2)));
	}

	@Test
	public void likaCapturedPiecesChangeSides() throws Exception {
		MoveSelector lika = of(22, true, 2, 2, MAN1, 3, 3, MAN2, 7, 7, MAN2);
		lika.makeMove(0);
		assertEquals("w", cell(lika, 3, 3));
		assertEquals("w", cell(lika, 4, 4));
	}

	@Test
	public void selectionKeepsToTheOfferedLines() {
		MoveSelector engine = new MoveSelector();
		// an empty cell, then a man with two ways on
		assertEquals(0, engine.selectCell(new Point(3, 3), true));
		assertEquals(1, engine.selectCell(new Point(2, 2), true));
		assertEquals(-1, engine.findMoveIndex(engine.selection));
		// another first cell starts the selection again; the last cell again removes it
		assertEquals(1, engine.selectCell(new Point(4, 2), true));
		assertEquals(1, engine.selection.size());
		assertEquals(1, engine.selectCell(new Point(4, 2), true));
		assertEquals(0, engine.selection.size());
		// a man with one way on is extended to a complete line
		assertEquals(2, engine.selectCell(new Point(0, 2), true));
		assertEquals(new Point(1, 3), engine.selection.elementAt(1));
		assertTrue(engine.findMoveIndex(engine.selection) >= 0);
	}

	@Test
	public void anInvalidMoveIndexChangesNothing() throws Exception {
		MoveSelector engine = new MoveSelector();
		String start = Positions.board(engine);
		engine.makeMove(-1);
		engine.makeMove(engine.getLineCount());
		assertTrue(engine.whiteToMove);
		assertEquals(start, Positions.board(engine));
	}

	@Test
	public void theComputerFindsALegalMoveAtEveryDifficulty() {
		for (int difficulty = 0; difficulty < 7; ++difficulty) {
			final MoveSelector engine = new MoveSelector();
			engine.prepareSearch();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					engine.stopSearch();
				}
			}, 300);
			int line = engine.findBestMove(difficulty);
			timer.cancel();
			assertTrue("difficulty " + difficulty, line >= 0 && line < engine.getLineCount());
		}
	}

	@Test
	public void aFailedSearchLeavesThePositionAsItWas() throws Exception {
		// every reply of the Armenian king has more capture chains than the move buffer holds
		MoveSelector armenian = of(16, true, 7, 2, MAN2 | KING, 6, 3, MAN1, 2, 5, MAN1, 3, 5, MAN1, 1, 5, MAN1,
				6, 5, MAN1, 5, 1, MAN1, 4, 4, MAN1, 4, 5, MAN1, 5, 5, MAN1, 4, 2, MAN1, 4, 1, MAN1);
		String before = Positions.board(armenian);
		String offered = lines(armenian);
		armenian.prepareSearch();
		int line = armenian.findBestMove(0);
		assertEquals(before, Positions.board(armenian));
		assertEquals(offered, lines(armenian));
		assertTrue(armenian.whiteToMove);
		assertTrue(line >= 0 && line < armenian.getLineCount());
	}

	@Test
	public void aTruncatedResourceFailsTheLoadAndKeepsTheRecordsBefore() throws Exception {
		// truncated.res: record "a" with the byte 1, then record "ab" whose data stops short
		assertFalse(ResourceLoader.loadResource("/truncated.res", 0));
		assertEquals(1, ResourceLoader.getBlob(0xa)[0]);
		assertEquals(null, ResourceLoader.getBlob(0xab));
		assertFalse(ResourceLoader.loadResource("/missing.res", 0));
	}
}
