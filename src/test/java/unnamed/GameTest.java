/*
 * Drives the checkers MIDlet end to end inside a headless MicroEmulator that is started once on a
 * daemon thread. Key presses, pointer taps and commands go in through the emulator's
 * DisplayAccess. Results are read back from the canvas singleton and its engine, often by
 * reflection on private fields. Tests run in name order and share one emulator, one record store
 * and whatever screen the previous test left, so most begin with newGame. Each input helper ends
 * in settle or a waitFor poll so that assertions only run after the display thread has handled the
 * event; polls fail with "timed out" after 30 seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import ppa.checkersland.mobile.Main;

/**
 * One test a job of ../shared/jobs.md, in its order: the MIDlet runs in headless MicroEmulator,
 * keys, taps and commands go in as the device sends them, and the results are read from the
 * board, the engine and the screen shown.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Created once the emulator runs and passed to commandAction as the command raised by the
	 * screen shown; it leaves Help and the options lists.
	 */
	private static Command back;

	@BeforeClass
	public static void startTheEmulator() throws Exception {
		// The emulator runs on its own thread so that setup can poll for the first screen while it
		// starts, and as a daemon so it does not keep the JVM alive after the tests.
		Thread emulator = new Thread(new Runnable() {
			public void run() {
				// Memory records vanish with the JVM, so each run starts from the defaults; the
				// system class loader makes the test and the MIDlet share one BoardCanvas class
				// and so one getInstance.
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
						"ppa.checkersland.mobile.Main" });
			}
		});
		emulator.setDaemon(true);
		emulator.start();
		// Startup is done once the canvas exists and the splash MenuScreen is shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BoardCanvas.getInstance() != null && current() instanceof MenuScreen;
			}
		});
		back = new Command("Back", Command.BACK, 1);
	}

	@Test
	public void job01StartShowsTheSplashThenRussianWithTheSideToMove() throws Exception {
		// Relies on running first in name order, while the splash from startup is still shown.
		assertTrue(current() instanceof MenuScreen);
		key(Canvas.KEY_NUM5);
		waitForBoard();
		assertEquals(2, canvas().getKind());
		// The cursor is drawn in the colour of the side to move, so the middle pixel of that
		// side's piece image is compared with the screen pixel under the cursor.
		assertEquals(cursorColour("whitePiece"), shownCursorColour());
		// Hum VS Hum, so no computer reply hands the move back before the second check.
		newGame(2, 1);
		playFromTo(2, 2, 3, 3);
		assertEquals(cursorColour("blackPiece"), shownCursorColour());
	}

	@Test
	public void job02KeysMoveTheCursorAndSelect() throws Exception {
		newGame(2, 1);
		key(Canvas.KEY_NUM4);
		key(Canvas.KEY_NUM8);
		assertCursor(2, 2);
		key(Canvas.KEY_NUM5);
		// Key 5 selects the cursor's cell, giving a selection of one cell.
		assertEquals(1, engine().selection.size());
		key(canvas().getKeyCode(Canvas.RIGHT));
		key(canvas().getKeyCode(Canvas.UP));
		// With (2, 2) selected and the cursor moved right and up, key 0 plays the move to (3, 3).
		key(Canvas.KEY_NUM0);
		waitForSide1(false);
		assertEquals("w", Positions.cell(engine(), 3, 3));
		for (int i = 0; i < 4; ++i) {
			key(Canvas.KEY_NUM4);
		}
		assertCursor(7, 3);
	}

	@Test
	public void job03TapsSelectCells() throws Exception {
		newGame(2, 1);
		tap(6, 2);
		// A tap is sent at the middle of the cell, which centre works out from the board origin
		// and cell size.
		assertEquals(new Point(6, 2), engine().selection.elementAt(0));
		tap(7, 3);
		waitForSide1(false);
		assertEquals("w", Positions.cell(engine(), 7, 3));
	}

	@Test
	public void job04HashAndStarJumpToSelectableCells() throws Exception {
		newGame(2, 1);
		key(Canvas.KEY_POUND);
		// In the opening position # moves the cursor to (4, 2) and * brings it back to (2, 2).
		assertCursor(4, 2);
		key(Canvas.KEY_STAR);
		assertCursor(2, 2);
	}

	@Test
	public void job05TheComputerThinksShowsItsMoveAndPlaysIt() throws Exception {
		newGame(2, 3);
		// Difficulty 0 keeps the computer's think time short.
		canvas().difficulty = 0;
		tap(2, 2);
		tap(3, 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Phase 3 is the stage in which the computer's chosen move is shown: the side has
				// not changed yet, and the selection holds the move's two cells.
				return ((Integer) field(canvas(), "phase")) == 3;
			}
		});
		assertFalse(engine().whiteToMove);
		assertEquals(2, engine().selection.size());
		waitForSide1(true);
	}

	@Test
	public void job06GameOverSaysWhoWon() throws Exception {
		// A man of side 1 on (2, 2) faces the only man of side 2 on (3, 3); the capture is the
		// only line, so one tap completes it and leaves side 2 with nothing.
		int[] lastPiece = { 2, 2, Positions.MAN1, 3, 3, Positions.MAN2 };
		newGame(2, 1);
		Positions.set(engine(), true, lastPiece);
		tap(2, 2);
		assertEquals("White wins. Game over.", alertText());
		// in Give-away the side left without a move wins
		newGame(3, 1);
		Positions.set(engine(), true, lastPiece);
		tap(2, 2);
		assertEquals("Black wins. Game over.", alertText());
	}

	@Test
	public void job07OtherKeysAndTapsBesideTheBoardOpenTheMenu() throws Exception {
		newGame(2, 1);
		// Key 9 is not a board key, so it opens the menu of eight rows with the first highlighted.
		key(Canvas.KEY_NUM9);
		List menu = mainMenu();
		assertEquals(8, menu.size());
		assertEquals(0, menu.getSelectedIndex());
		command(back);
		waitForBoard();
		// The screen corner lies beside the board, so this tap also opens the menu; row 0 then
		// returns to the board.
		display().pointerPressed(0, 0);
		settle();
		mainMenu();
		choose(0);
		waitForBoard();
	}

	@Test
	public void job08NewGameStartsAgain() throws Exception {
		newGame(2, 1);
		playFromTo(2, 2, 3, 3);
		// Key 1 opens the menu, and row 1 starts a new game.
		key(Canvas.KEY_NUM1);
		mainMenu();
		choose(1);
		waitForBoard();
		assertTrue(engine().whiteToMove);
		assertEquals("w", Positions.cell(engine(), 2, 2));
		assertEquals("", Positions.cell(engine(), 3, 3));
	}

	@Test
	public void job09ComVsHumTurnsTheBoardAndMovesFirst() throws Exception {
		newGame(2, 3);
		canvas().difficulty = 0;
		key(Canvas.KEY_NUM1);
		mainMenu();
		// Row 2 opens the Opponents list; its row 1 leaves opponents at 2, which the test name
		// calls Com VS Hum.
		choose(2);
		options("Opponents", 1);
		mainMenu();
		choose(1);
		// The computer plays side 1 and moves first, so the wait is for side 2 to have the move.
		waitForSide1(false);
		assertEquals(2, canvas().opponents);
		assertEquals(Boolean.TRUE, field(canvas(), "flipped"));
		// turned, the keys are mirrored
		key(canvas().getKeyCode(Canvas.RIGHT));
		assertCursor(2, 3);
		key(Canvas.KEY_NUM2);
		assertCursor(2, 2);
	}

	@Test
	public void job10DifficultyIsChosenFromSevenLevels() throws Exception {
		newGame(2, 1);
		key(Canvas.KEY_NUM1);
		mainMenu();
		choose(3);
		assertEquals(7, ((List) current()).size());
		assertEquals("Professional", ((List) current()).getString(6));
		options("Difficulty", 4);
		assertEquals(4, canvas().difficulty);
	}

	@Test
	public void job11AnotherKindStartsANewGameTheSameKindKeepsIt() throws Exception {
		newGame(2, 1);
		playFromTo(2, 2, 3, 3);
		key(Canvas.KEY_NUM1);
		mainMenu();
		choose(4);
		assertEquals(18, ((List) current()).size());
		// Row 12 stands for kind 2, the kind being played, so the game goes on with side 2 to
		// move; row 16 is kind 1, which starts over.
		options("Kind of checkers", 12);
		assertEquals(2, canvas().getKind());
		assertFalse(engine().whiteToMove);
		choose(4);
		options("Kind of checkers", 16);
		assertEquals(1, canvas().getKind());
		assertTrue(engine().whiteToMove);
		assertEquals("", Positions.cell(engine(), 3, 3));
	}

	@Test
	public void job12HelpShowsTheControls() throws Exception {
		newGame(2, 1);
		key(Canvas.KEY_NUM3);
		mainMenu();
		choose(5);
		assertEquals("Help", ((Form) current()).getTitle());
		command(back);
		mainMenu();
	}

	@Test
	public void job13AboutShowsTheSplash() throws Exception {
		newGame(2, 1);
		key(Canvas.KEY_NUM7);
		mainMenu();
		choose(6);
		assertTrue(current() instanceof MenuScreen);
		key(Canvas.KEY_NUM5);
		mainMenu();
	}

	@Test
	public void job14ExitSavesTheSettingsAndTheNextStartRestoresThem() throws Exception {
		// Kind 15 and difficulty 5 differ from the defaults, so the restored values show that the
		// saved record was read.
		newGame(15, 1);
		canvas().difficulty = 5;
		BoardCanvas exited = canvas();
		key(Canvas.KEY_NUM1);
		mainMenu();
		choose(7);
		// Waits for a new canvas, so the values checked are the ones read back at startup.
		restart(exited);
		assertSettings(15, 5, 1);
	}

	@Test
	public void job14WrongRecordsKeepTheDefaults() throws Exception {
		// Neither record is accepted at startup, so the defaults of kind 2, difficulty 1 and
		// opponents 3 stay in force.
		byte[][] records = { { 15, 5 }, { 23, 8, 4 } };
		for (int i = 0; i < records.length; ++i) {
			BoardCanvas before = canvas();
			// The MIDlet quits before the store is rewritten, so the next start reads the test's
			// record.
			Main.quit();
			writeRecord(records[i]);
			restart(before);
			assertSettings(2, 1, 3);
		}
	}

	@Test
	public void job15PauseAndResumeReturnToTheBoard() throws Exception {
		key(Canvas.KEY_NUM5);
		waitForBoard();
		key(Canvas.KEY_NUM1);
		mainMenu();
		Main main = (Main) MIDletBridge.getCurrentMIDlet();
		// Pause and start are called as the platform would call them; the board must come back.
		main.pauseApp();
		main.startApp();
		waitForBoard();
	}

	private static BoardCanvas canvas() {
		return BoardCanvas.getInstance();
	}

	private static MoveSelector engine() throws Exception {
		return (MoveSelector) field(canvas(), "engine");
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** The screen shown, or null while no MIDlet runs. */
	private static Displayable current() {
		// Between quit and restart no MIDlet runs, and display() would fail.
		return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void waitForBoard() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A pendingAction of 0 means the canvas is shown with no queued action, so input
				// reaches the board.
				return current() == canvas() && ((Integer) field(canvas(), "pendingAction")) == 0;
			}
		});
	}

	/** Waits until the move has passed to side 1 or 2 and is not being shown. */
	private static void waitForSide1(final boolean side1ToMove) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return engine().whiteToMove == side1ToMove && ((Integer) field(canvas(), "phase")) != 3
						&& ((Integer) field(canvas(), "pendingAction")) == 0;
			}
		});
	}

	/** Starts a game of the kind with the opponents (1 Hum VS Hum, 3 Hum VS Com) on the board. */
	private static void newGame(int kind, int opponents) throws Exception {
		// Opponents and kind are set before reset so that the new position and side follow them.
		canvas().setOpponents(opponents);
		canvas().setKind(kind);
		canvas().reset();
		canvas().start();
		waitForBoard();
	}

	private static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	/** Waits until the display has handled the events sent so far. */
	private static void settle() throws Exception {
		CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs after the events already queued on the display thread, so the
		// count-down marks them as handled.
		display().getDisplay().callSerially(handled::countDown);
		assertTrue("timed out", handled.await(30, TimeUnit.SECONDS));
	}

	private static void tap(int x, int y) throws Exception {
		Point centre = centre(x, y);
		display().pointerPressed(centre.x, centre.y);
		settle();
	}

	/** The screen point in the middle of cell (x, y) of the unturned board. */
	private static Point centre(int x, int y) throws Exception {
		Point origin = (Point) field(canvas(), "boardOrigin");
		CellMetrics cell = ((PieceLayout) field(canvas(), "layout")).fullSize;
		// Row 0 is drawn at the bottom: with 8 rows, y = 2 lies 5 cells below the origin, and half
		// a cell more reaches the middle.
		return new Point(origin.x + x * cell.cellWidth + cell.cellWidth / 2,
				origin.y + (engine().getHeight() - y - 1) * cell.cellHeight + cell.cellHeight / 2);
	}

	private static void playFromTo(int fromX, int fromY, int toX, int toY) throws Exception {
		// The side is read before the taps so that the wait can be for the other side.
		boolean side1 = engine().whiteToMove;
		tap(fromX, fromY);
		tap(toX, toY);
		waitForSide1(!side1);
	}

	private static void assertCursor(int x, int y) throws Exception {
		// Both coordinates are compared as one string so that a failure shows the whole cursor
		// position.
		assertEquals(x + "," + y, field(canvas(), "cursorX") + "," + field(canvas(), "cursorY"));
	}

	private static int cursorColour(String image) throws Exception {
		Image piece = (Image) field(canvas(), image);
		int[] rgb = new int[1];
		piece.getRGB(rgb, 0, 1, piece.getWidth() / 2, piece.getHeight() / 2, 1, 1);
		return rgb[0];
	}

	/** The colour the screen shows in the middle of the cursor's cell. */
	private static int shownCursorColour() throws Exception {
		// The canvas is painted into an offscreen image of its own size, and the pixel is read
		// there.
		Image screen = Image.createImage(canvas().getWidth(), canvas().getHeight());
		canvas().paint(screen.getGraphics());
		Point centre = centre((Integer) field(canvas(), "cursorX"), (Integer) field(canvas(), "cursorY"));
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, centre.x, centre.y, 1, 1);
		return rgb[0];
	}

	private static String alertText() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return current() instanceof Alert;
			}
		});
		return ((Alert) current()).getString();
	}

	private static List mainMenu() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The main menu is the List titled Checkersland; the options lists have other
				// titles.
				return current() instanceof List && "Checkersland".equals(((List) current()).getTitle());
			}
		});
		return (List) current();
	}

	private static void command(Command command) throws Exception {
		display().commandAction(command, current());
		settle();
	}

	/** Highlights a row of the list shown and selects it. */
	private static void choose(int row) throws Exception {
		((List) current()).setSelectedIndex(row, true);
		command(List.SELECT_COMMAND);
	}

	/** Marks a row of the options list with the title and leaves it with Back. */
	private static void options(String title, int row) throws Exception {
		assertEquals(title, ((List) current()).getTitle());
		((List) current()).setSelectedIndex(row, true);
		command(back);
		mainMenu();
	}

	private static void assertSettings(int kind, int difficulty, int opponents) {
		assertEquals(kind + " " + difficulty + " " + opponents,
				canvas().getKind() + " " + canvas().difficulty + " " + canvas().opponents);
	}

	private static void writeRecord(byte[] record) throws Exception {
		// The store is deleted and then created again, so it holds only this record.
		RecordStore.deleteRecordStore("checkersland");
		RecordStore store = RecordStore.openRecordStore("checkersland", true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
	}

	/** Starts the MIDlet again in the same emulator, as a player does after Exit. */
	private static void restart(final BoardCanvas exited) throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A canvas other than the exited one proves that a new MIDlet instance has
				// started.
				return canvas() != exited && current() instanceof MenuScreen;
			}
		});
	}
}
