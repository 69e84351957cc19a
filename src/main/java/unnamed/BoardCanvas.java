/*
 * Draws a checkers board, takes key and pointer input for human moves, and runs computer replies,
 * while the game state itself lives in a MoveSelector. Input handlers, timer tasks and the
 * animator's finish task only set pendingAction or redrawNeeded and ask for a repaint. paint then,
 * under the canvas lock, applies or animates moves, picks the phase, and starts the animator when
 * a computer side is to move. The board image is rebuilt only when redrawNeeded is set, and the
 * cursor piece is drawn over it on each paint. Kind, difficulty and opponents are read from a
 * three-byte record at construction and written back by saveRecord.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import ppa.checkersland.mobile.Main;

public final class BoardCanvas extends BaseCanvas {
	/**
	 * Stored as one byte in the settings record; a loaded value that RangeCheck rejects falls back
	 * to 1, and the animator receives it as the search difficulty.
	 */
	public int difficulty = 1;
	/**
	 * Who plays: 2 makes the first mover the computer, 3 makes the second mover the computer, and
	 * any other value lets humans play both sides, as isHumanTurn works out.
	 */
	public int opponents = 3;
	/**
	 * When true the board is drawn rotated half a turn, with columns mirrored and board row 0 at
	 * the top; otherwise row 0 is at the bottom.
	 */
	private boolean flipped;
	/**
	 * Null until the first paint, which builds it from the shorter clip side.
	 */
	private PieceLayout layout;
	public final byte[] splashData;
	private final Image whitePiece;
	private final Image blackPiece;
	private final Image waitCursor;
	/**
	 * Off-screen picture of squares, markers and pieces; the Image object is kept as long as its
	 * size doesn't change.
	 */
	private Image boardImage;
	private boolean redrawNeeded = true;
	/**
	 * Read and reset to 0 by paint; timer threads write it through setPendingAction under the
	 * canvas lock.
	 */
	private int pendingAction = 0;
	/**
	 * Cursor in board coordinates, which don't depend on flipped; paint and pointerPressed map
	 * them to and from screen cells.
	 */
	private int cursorX;
	private int cursorY;
	private boolean firstRun = true;
	private final Display display;
	/**
	 * Screens opened through show, newest last, so goBack can return through them.
	 */
	private final Vector displayStack = new Vector();
	private static BoardCanvas instance;
	private final MoveSelector engine = new MoveSelector();
	private final MoveAnimator animator;
	/**
	 * 1 waits for human input and shows the side-to-move piece, 2 means the animator is searching,
	 * 3 means a chosen move is on show before it is applied; phases 2 and 3 show waitCursor, and
	 * selection only acts in phase 1.
	 */
	private int phase = 1;
	/**
	 * Index of the move paint applies when pendingAction is 2.
	 */
	private int pendingMove;
	private final Timer timer;
	/**
	 * Screen position of the cell grid's top-left, below any topPad; pointerPressed maps taps
	 * against it.
	 */
	private Point boardOrigin;

	public BoardCanvas(Display display) {
		// The animator's finish task sets pendingAction 1, marks the board dirty and repaints.
		// paint then animates the move held in animator.bestMove.
		this.animator = new MoveAnimator(this.engine, new TimerTask() {
			private final int value;
			private final BoardCanvas canvas;

			{
				this.canvas = BoardCanvas.this;
				this.value = 1;
			}

			public final void run() {
				BoardCanvas.setPendingAction(this.canvas, this.value);
				BoardCanvas.triggerRedraw(this.canvas);
				this.canvas.repaint();
			}
		});
		this.timer = new Timer();
		instance = this;
		this.display = display;

		try {
			// A false result or an exception calls Main.quit, and construction carries on
			// afterwards.
			if (!ResourceLoader.loadResource("/icon.png", 209)) {
				Main.quit();
			}
		} catch (IOException ioe) {
			Main.quit();
		}

		this.reset();
		byte[] whiteData = ResourceLoader.getBlob(10000);
		this.whitePiece = Image.createImage(whiteData, 0, whiteData.length);
		byte[] blackData = ResourceLoader.getBlob(10001);
		this.blackPiece = Image.createImage(blackData, 0, blackData.length);
		byte[] cursorData = ResourceLoader.getBlob(10002);
		this.waitCursor = Image.createImage(cursorData, 0, cursorData.length);
		this.splashData = ResourceLoader.getBlob(10003);

		try {
			// Opened without creating, so on a first run RecordStoreNotFoundException is thrown
			// and ignored, which keeps the defaults.
			RecordStore store = RecordStore.openRecordStore("checkersland", false);

			try {
				byte[] record;
				// Record 1 must be exactly 3 bytes: kind, difficulty, opponents, matching saveRecord.
				// Any other length keeps the defaults.
				if ((record = store.getRecord(1)) != null && record.length == 3) {
					// setKind also recomputes flipped for the new kind.
					this.setKind(record[0]);
					this.difficulty = record[1];
					if (!RangeCheck.isValidDifficulty(this.difficulty)) {
						this.difficulty = 1;
					}

					// setOpponents ignores values other than 1, 2 and 3.
					this.setOpponents(record[2]);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotFoundException notFound) {
		} catch (RecordStoreException e) {
			MathUtil.printError(e);
		}

	}

	public static final BoardCanvas getInstance() {
		return instance;
	}

	public final void show(Displayable displayable) {
		if (!(displayable instanceof Alert)) {
			this.displayStack.addElement(displayable);
		}

		this.display.setCurrent(displayable);
	}

	public final void goBack() {
		int last;
		if ((last = this.displayStack.size() - 1) >= 0) {
			this.displayStack.setSize(last);
		}

		// Pops the top screen and shows the one beneath, or the canvas when none is left. Example:
		// stack [menu, options] shows menu; stack [menu] or an empty stack shows the canvas.
		Displayable previous = (Displayable) (last > 0 ? this.displayStack.elementAt(last - 1) : this);
		this.display.setCurrent(previous);
		System.gc();
		// Coming back to the canvas sets pendingAction 3, so paint picks the phase again and may
		// restart a computer search.
		if (previous == this) {
			this.pendingAction = 3;
			this.repaint();
		}

	}

	public final void reset() {
		this.cursorX = 3;
		this.cursorY = 3;
		this.engine.rebuildCells();
	}

	/**
	 * The first call shows the splash; later calls, such as startApp after a pause, empty the
	 * screen stack so goBack lands on the canvas with pendingAction 3.
	 */
	public final void start() {
		if (this.firstRun) {
			this.firstRun = false;
			MenuScreen.showSplash();
		} else {
			this.displayStack.setSize(0);
			this.goBack();
		}

	}

	public final void refresh() {
		this.repaint();
	}

	/**
	 * pendingAction drives paint: 1 animates the move the animator found, 2 applies pendingMove after
	 * the delay, 3 means the canvas is shown again.
	 */
	public final void paint(Graphics graphics) {
		// Set when a move applied in this paint ends the game; the result alert is shown only
		// after the lock is released.
		int moveResult = 0;
		synchronized (this) {
			switch (this.pendingAction) {
				case 1:
					// Computer's move: startAnimation sets phase 3, and 500 ms later a timer task
					// requests action 2, which applies it.
					this.startAnimation(this.animator.bestMove,500);
					break;
				case 2:
					this.engine.makeMove(this.pendingMove);
					moveResult = this.engine.getResult() != 0 ? 1 : 0;
				default:
			}

			int refresh;
			// After a move is applied or the canvas is shown again, phase 1 shows the side-to-move
			// piece. On a human's turn or at game over phase stays 1. Otherwise phase 2 starts the
			// animator below.
			if ((refresh = this.pendingAction != 3 && this.pendingAction != 2 ? 0 : 1) != 0) {
				if (this.isHumanTurn()) {
					this.phase = 1;
				} else if (this.engine.getResult() != 0) {
					this.phase = 1;
				} else {
					this.phase = 2;
				}

				this.redrawNeeded = true;
			}

			this.pendingAction = 0;
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			// Built once, on the first paint; the loader's data is cleared afterwards, so every
			// later paint reuses these sprites.
			if (this.layout == null) {
				this.loadSprites(MathUtil.min(clipWidth, clipHeight));
				ResourceLoader.clear();
			}

			if (this.redrawNeeded) {
				this.renderBoard();
				this.redrawNeeded = false;
			}

			graphics.setColor(0);
			graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
			CellMetrics metrics = this.layout.fullSize;
			// The board image is centred in the clip; offsetY equals the topPad that renderBoard
			// added above the grid.
			int originX = clipX + (clipWidth - this.boardImage.getWidth()) / 2;
			int originY = clipY + (clipHeight - this.boardImage.getHeight()) / 2;
			int offsetY = this.boardImage.getHeight() - this.engine.getHeight() * metrics.cellHeight;
			// A board taller than the clip is aligned to the clip height, which cuts off its top.
			// Example: clip height 160 and image height 180 give originY -20.
			if (this.boardImage.getHeight() > clipHeight) {
				originY = clipHeight - this.boardImage.getHeight();
			}

			graphics.drawImage(this.boardImage, originX, originY, Graphics.TOP | Graphics.LEFT);
			Image piece;
			if (this.phase == 1) {
				piece = this.engine.whiteToMove ? this.whitePiece : this.blackPiece;
			} else {
				piece = this.waitCursor;
			}

			// Board cell to screen cell, matching mirrorColumn and mirrorRow. Example: 8x8 board,
			// not flipped, cursor (3,0) lands in column 3, screen row 7.
			int col = this.flipped ? this.engine.getWidth() - this.cursorX - 1 : this.cursorX;
			int row = this.flipped ? this.cursorY : this.engine.getHeight() - this.cursorY - 1;
			graphics.drawImage(piece, originX + col * metrics.cellWidth + (metrics.cellWidth - piece.getWidth()) / 2,
					originY + offsetY + row * metrics.cellHeight + (metrics.cellHeight - piece.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			this.boardOrigin = new Point(originX, originY + offsetY);
			// Runs only when action 2 or 3 has just chosen phase 2; the search runs on the
			// animator's own thread, so paint doesn't wait for it.
			if (refresh != 0 && this.phase == 2) {
				this.animator.start(this.difficulty);
			}
		}

		if (moveResult != 0) {
			this.showResult(this.engine.getResult());
		}

	}

	/**
	 * Tall piece stacks can reach above their cell. topPad is how far the highest reach exceeds
	 * one cell. With cellHeight 20, a stack height of 50 in the top screen row gives topPad 30.
	 */
	private void renderBoard() {
		int cols = this.engine.getWidth();
		int rows = this.engine.getHeight();
		CellMetrics metrics = this.layout.fullSize;
		int maxOffset = 0;
		CaptureMask mask = new CaptureMask();
		int x, y;
		// First pass: for each board row, the tallest stack minus how far below the image top that
		// row's screen row starts gives its reach above the grid.
		for (y = 0; y < rows; ++y) {
			int rowOffset = 0;
			for (x = 0; x < cols; ++x) {
				this.engine.readCell(x, y, mask);
				if (!mask.isEmpty()) {
					rowOffset = MathUtil.max(rowOffset, this.layout.getStackHeight(mask.total()));
				}
			}

			maxOffset = MathUtil.max(maxOffset, rowOffset - metrics.cellHeight * (this.flipped ? y : rows - y - 1));
		}

		int topPad = MathUtil.max(maxOffset - metrics.cellHeight, 0);
		int imageWidth = cols * metrics.cellWidth;
		int imageHeight = rows * metrics.cellHeight + topPad;
		// A new Image is allocated only when the size changes; otherwise the old one is painted
		// over from the background up.
		if (this.boardImage == null || this.boardImage.getWidth() != imageWidth
				|| this.boardImage.getHeight() != imageHeight) {
			this.boardImage = null;
			this.boardImage = Image.createImage(imageWidth, imageHeight);
		}

		Painter painter;
		(painter = new Painter(this.boardImage.getGraphics())).fillRect(0, 0, imageWidth, imageHeight,
				this.layout.background);

		// Squares: sprite 13 for dark cells, 12 for light ones.
		for (x = 0; x < cols; ++x) {
			for (y = 0; y < rows; ++y) {
				int px = this.mirrorColumn(x, cols) * metrics.cellWidth;
				int py = topPad + this.mirrorRow(y, rows) * metrics.cellHeight;
				SpriteImage sprite;
				if ((sprite = this.layout.getImage(this.engine.isDark(x, y) ? 13 : 12)) != null) {
					painter.drawSprite(sprite, px, py);
				}
			}
		}

		Vector markers = this.engine.selection;
		SpriteImage sprite = this.layout.getImage(18);
		int i;
		Point point;
		// Markers appear only in phase 1: sprite 18 on each cell that availableMoves lists for the
		// current selection, then sprite 14 on the selected cells.
		if (this.phase == 1) {
			if (sprite != null) {
				Vector moves = this.engine.availableMoves(markers);

				for (i = 0; i < moves.size(); ++i) {
					point = (Point) moves.elementAt(i);
					painter.drawSprite(sprite, this.mirrorColumn(point.x, cols) * metrics.cellWidth,
							topPad + this.mirrorRow(point.y, rows) * metrics.cellHeight);
				}
			}

			if ((sprite = this.layout.getImage(14)) != null) {
				for (i = 0; i < markers.size(); ++i) {
					point = (Point) markers.elementAt(i);
					painter.drawSprite(sprite, this.mirrorColumn(point.x, cols) * metrics.cellWidth,
							topPad + this.mirrorRow(point.y, rows) * metrics.cellHeight);
				}
			}
		}

		// Pieces go last, over squares and markers; x and y are screen cells here, mapped back to
		// board cells, and lower screen rows are drawn after higher ones, so a tall stack overlaps
		// the cell above it.
		for (x = 0; x < cols; ++x) {
			for (y = 0; y < rows; ++y) {
				if (this.flipped) {
					this.engine.readCell(cols - x - 1, y, mask);
				} else {
					this.engine.readCell(x, rows - y - 1, mask);
				}

				if (!mask.isEmpty()) {
					this.layout.draw(x * metrics.cellWidth, topPad + y * metrics.cellHeight, mask, this.engine.hasStacks(), painter);
				}
			}
		}

		System.gc();
	}

	/**
	 * Board column to screen column, mirrored when flipped; with 8 columns, 0 becomes 7.
	 */
	private int mirrorColumn(int x, int cols) {
		if (this.flipped) {
			return cols - x - 1;
		} else {
			return x;
		}

	}

	/**
	 * Board row to screen row, reversed when not flipped so board row 0 is the bottom screen row;
	 * with 8 rows, 0 becomes 7.
	 */
	private int mirrorRow(int y, int rows) {
		if (this.flipped) {
			return y;
		} else {
			return rows - y - 1;
		}

	}

	private void loadSprites(int shorterSide) {
		int baseId;
		// At least 200 px on the shorter side uses set 10500, at least 160 uses 10400, anything
		// smaller 10300; each set spans 27 consecutive blob ids, so 176 px reads 10400 to 10426,
		// and any id without data leaves a null entry.
		if (shorterSide >= 200) {
			baseId = 10500;
		} else if (shorterSide >= 160) {
			baseId = 10400;
		} else {
			baseId = 10300;
		}

		SpriteImage[] sprites = new SpriteImage[27];

		for (int i = 0; i < sprites.length; ++i) {
			byte[] data;
			if ((data = ResourceLoader.getBlob(baseId + i)) != null) {
				sprites[i] = new SpriteImage(Image.createImage(data, 0, data.length));
			}
		}

		if (shorterSide >= 200) {
			this.layout = new PieceLayout(sprites, 0, 2, 5, new int[] { 8, 4 }, null, null);
		} else if (shorterSide >= 160) {
			this.layout = new PieceLayout(sprites, 0, 2, 4, new int[] { 8, 3 }, null, null);
		} else {
			this.layout = new PieceLayout(sprites, 0, 1, 4, new int[] { 8, 3 }, null, null);
		}

	}

	/**
	 * Outcome 1 is white, 2 black, 3 draw. Any other value shows nothing.
	 */
	private void showResult(int outcome) {
		String message;
		switch (outcome) {
			case 1:
				message = "White wins. Game over.";
				break;
			case 2:
				message = "Black wins. Game over.";
				break;
			case 3:
				message = "Draw. Game over.";
				break;
			default:
				return;
		}

		Alert alert;
		(alert = new Alert("Information", message, null, AlertType.INFO)).setTimeout(Alert.FOREVER);
		this.show(alert);
	}

	/**
	 * Keys 2, 4, 6 and 8 map to the game actions UP, LEFT, RIGHT and DOWN, 5 and 0 to FIRE. Keys 1,
	 * 3, 7 and 9 map to 49, which no case handles.
	 */
	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// Platform mapping, used for keys that the switch below doesn't rewrite.
		int gameAction = this.getGameAction(keyCode);
		switch (keyCode) {
			case KEY_POUND:
			case KEY_STAR:
				// '#' and '*' jump the cursor to the next or previous selectable cell
				if (this.phase != 1) {
					return;
				}

				Vector moves;
				if ((moves = this.engine.availableMoves(this.engine.selection)).size() == 0) {
					return;
				}

				// Defaults wrap around: with no candidate ahead of the cursor, next is the first
				// entry; with none behind it, previous is the last.
				int previousIndex = moves.size() - 1;
				int nextIndex = 0;

				// Stops at the first candidate ahead of the cursor, comparing x first and y on
				// ties; previousIndex is the last candidate behind seen before that, and one on
				// the cursor is skipped. Example: cursor (3,3) with (1,0), (3,5), (5,2) gives
				// previous (1,0), next (3,5).
				for (int i = 0; i < moves.size(); ++i) {
					Point candidate = (Point) moves.elementAt(i);
					int direction;
					if ((direction = MathUtil.signum(candidate.x - this.cursorX)) == 0) {
						direction = MathUtil.signum(candidate.y - this.cursorY);
					}

					if (direction != 0) {
						if (direction >= 0) {
							nextIndex = i;
							break;
						}

						previousIndex = i;
					}
				}

				// Flipping swaps which key goes forward, so the jump follows the rotated screen.
				Point target = (Point) moves.elementAt(keyCode == KEY_POUND ^ this.flipped ? nextIndex : previousIndex);
				this.cursorX = target.x;
				this.cursorY = target.y;
				this.repaint();
				return;
			case KEY_NUM0:
				gameAction = FIRE;
				break;
			case KEY_NUM1:
			case KEY_NUM3:
			case KEY_NUM7:
			case KEY_NUM9:
				gameAction = 49;
				break;
			case KEY_NUM2:
				gameAction = UP;
				break;
			case KEY_NUM4:
				gameAction = LEFT;
				break;
			case KEY_NUM5:
				gameAction = FIRE;
				break;
			case KEY_NUM6:
				gameAction = RIGHT;
				break;
			case KEY_NUM8:
				gameAction = DOWN;
			default:
		}

		switch (gameAction) {
			case UP:
			case DOWN:
				int last = this.engine.getHeight() - 1;
				// UP raises y on an unflipped board, where row 0 is at the bottom; both axes wrap,
				// so with 8 rows UP from 7 goes to 0.
				if (gameAction == UP ^ this.flipped) {
					++this.cursorY;
					if (this.cursorY > last) {
						this.cursorY = 0;
					}
				} else {
					--this.cursorY;
					if (this.cursorY < 0) {
						this.cursorY = last;
					}
				}

				this.repaint();
				break;
			case LEFT:
			case RIGHT:
				last = this.engine.getWidth() - 1;
				if (gameAction == RIGHT ^ this.flipped) {
					++this.cursorX;
					if (this.cursorX > last) {
						this.cursorX = 0;
					}
				} else {
					--this.cursorX;
					if (this.cursorX < 0) {
						this.cursorX = last;
					}
				}

				this.repaint();
				break;
			case FIRE:
				this.selectSquare(this.cursorX, this.cursorY);
				break;
			// Any other action, including the 49 from the corner keys, opens the main menu, but
			// only in phase 1.
			default:
				if (this.phase == 1) {
					this.discardBoardImage();
				}
		}

	}

	public final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		CellMetrics metrics = this.layout.fullSize;
		// Tap to screen cell, then to board cell. Example: origin (10,30), 20 px cells, tap
		// (55,50) gives screen cell (2,1), which is board row 6 on an unflipped 8-row board.
		int col = (x - this.boardOrigin.x) / metrics.cellWidth;
		int row = (y - this.boardOrigin.y) / metrics.cellHeight;
		// The raw coordinates are compared with the origin because integer division turns small
		// negative offsets into column or row 0.
		if (x >= this.boardOrigin.x && col < this.engine.getWidth() && y >= this.boardOrigin.y
				&& row < this.engine.getHeight()) {
			if (this.flipped) {
				col = this.engine.getWidth() - col - 1;
			} else {
				row = this.engine.getHeight() - row - 1;
			}

			this.selectSquare(col, row);
		} else {
			// Taps outside the grid open the main menu.
			this.discardBoardImage();
		}

	}

	/**
	 * A complete move picked cell by cell (step 1) is applied on the next paint. One completed by
	 * auto-extension (step 2) is shown for 500 ms first. A selection without a move only redraws.
	 */
	private void selectSquare(int x, int y) {
		// A new cell always repaints to move the cursor; the same cell repaints only when the
		// selection changes.
		int changed = this.cursorX == x && this.cursorY == y ? 0 : 1;
		this.cursorX = x;
		this.cursorY = y;
		int step;
		// selectCell returns 0 when the cell changes nothing; findMoveIndex then tells whether the
		// selection now forms a complete move.
		if (this.phase == 1 && (step = this.engine.selectCell(new Point(this.cursorX, this.cursorY), true)) != 0) {
			int index;
			if ((index = this.engine.findMoveIndex(this.engine.selection)) >= 0) {
				if (step == 1) {
					this.pendingMove = index;
					// paint applies the move on the repaint that is requested just below.
					this.pendingAction = 2;
				} else {
					this.startAnimation(index, 500);
					this.requestRedraw();
				}
			} else {
				this.requestRedraw();
			}

			changed = 1;
		}

		if (changed != 0) {
			this.repaint();
		}

	}

	private void discardBoardImage() {
		synchronized (this) {
			// The next paint rebuilds the image, since redrawNeeded is set.
			this.redrawNeeded = true;
			this.boardImage = null;
		}

		System.gc();
		MenuScreen.showMainMenu();
	}

	private void requestRedraw() {
		synchronized (this) {
			this.redrawNeeded = true;
		}

	}

	public final int getKind() {
		return this.engine.getKind();
	}

	public final void setKind(int kind) {
		this.engine.setKind(kind);
		this.updateFlip();
	}

	private void startAnimation(int move, int delay) {
		// Phase 3 stops further selection while selectMove shows the move; after delay ms a timer
		// task sets pendingAction 2 so paint applies pendingMove. Serves both computer moves and
		// auto-completed human moves.
		this.phase = 3;
		this.pendingMove = move;
		this.engine.selectMove(this.pendingMove);
		this.timer.schedule(new TimerTask() {
			private final int value;
			private final BoardCanvas canvas;

			{
				this.canvas = BoardCanvas.this;
				this.value = 2;
			}

			public final void run() {
				BoardCanvas.setPendingAction(this.canvas, this.value);
				BoardCanvas.triggerRedraw(this.canvas);
				this.canvas.repaint();
			}
		}, delay);
	}

	private boolean isHumanTurn() {
		int side;
		// With opponents other than 2 and 3 (Hum VS Hum) every turn is a human's.
		switch (this.opponents) {
			case 2:
				side = 0;
				break;
			case 3:
				side = 1;
				break;
			default:
				return true;
		}

		// The inner test is 1 when the side to move isn't the one that moves first, so opponents 2
		// gives the human the second mover and 3 the first. Example: opponents 3, white moves
		// first and is to move, the test is 0, and 1 ^ 0 makes it a human turn.
		if ((side ^ (!(this.engine.whiteToMove ^ !this.engine.whiteMovesFirst()) ? 1 : 0)) != 0
				&& this.animator != null) {
			return true;
		} else {
			return false;
		}
	}

	public final void saveRecord() {
		try {
			try {
				// Deleting and recreating leaves a single record, which gets id 1 in a new store,
				// the id the constructor reads.
				RecordStore.deleteRecordStore("checkersland");
			} catch (RecordStoreNotFoundException notFound) {
			}

			RecordStore store = RecordStore.openRecordStore("checkersland", true);

			try {
				byte[] b;
				(b = new byte[3])[0] = (byte) this.engine.getKind();
				b[1] = (byte) this.difficulty;
				b[2] = (byte) this.opponents;
				store.addRecord(b, 0, b.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			MathUtil.printError(e);
		}

	}

	public final void setOpponents(int opponents) {
		if (opponents == 2 || opponents == 3 || opponents == 1) {
			this.opponents = opponents;
			this.updateFlip();
		}

	}

	/**
	 * Called whenever kind or opponents change. Opponents 2 (Com VS Hum) inverts the orientation.
	 */
	private void updateFlip() {
		// Starts from which colour moves first and is recomputed from scratch each time, so
		// repeated calls agree.
		this.flipped = !this.engine.whiteMovesFirst();
		if (this.opponents == 2) {
			this.flipped = !this.flipped;
		}

	}

	public static final int setPendingAction(BoardCanvas canvas, int pending) {
		// Under the canvas lock, so a paint that is running can't reset the value to 0 afterwards.
		synchronized (canvas) {
			return canvas.pendingAction = pending;
		}
	}

	public static final void triggerRedraw(BoardCanvas canvas) {
		canvas.requestRedraw();
	}
}
