/*
 * Builds the game's menu screens on top of BoardCanvas: a splash canvas that shows an image and
 * option lists whose rows map to integer values. showOptions creates a List with a fresh
 * MenuScreen as its listener, storing the list's title and value array, and commandAction uses
 * that title to decide what a command means. A main-menu selection opens a sub-list, the help form
 * or the splash, or quits. Pressing Back on a sub-list writes the selected value into BoardCanvas,
 * and every screen returns through goBack.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import ppa.checkersland.mobile.Main;

public final class MenuScreen extends BaseCanvas implements CommandListener {
  /**
   * Set only on splash instances and cleared again by dismiss.
   */
  private Image splashImage;
  /**
   * commandAction uses this title to choose its behaviour, so it must match the title strings it
   * tests.
   */
  private String title;
  /**
   * Parallel to the list rows: the selected row index picks the value to apply.
   */
  private int[] optionValues;

  MenuScreen() {
  }

  public static void showSplash() {
    final BoardCanvas canvas = BoardCanvas.getInstance();
    MenuScreen that = new MenuScreen();
    that.splashImage = Image.createImage(canvas.splashData, 0, canvas.splashData.length);
    canvas.show(that);
  }

  public static void showMainMenu() {
    // The values are the cases of commandAction, in row order.
    showOptions(false, "Checkersland", new int[] { 0, 1, 2, 3, 4, 5, 6, 7 },
        new String[] { "Continue", "New game", "Opponents", "Difficulty",
        "Kind of checkers", "Help", "About", "Exit" }, 0);
  }

  static void showOptions(boolean exclusive, String title,
      int[] optionValues, String[] optionTexts, int selectedOption) {
    // The arrays must be the same length because a row index is used to look up optionValues.
    MathUtil.requireTrue(optionValues.length == optionTexts.length);
    BoardCanvas canvas = BoardCanvas.getInstance();
    List list = new List(title,
        exclusive ? Choice.EXCLUSIVE : Choice.IMPLICIT);
    // Stays at row 0 when no value matches; for example, Difficulty with canvas.difficulty 3
    // selects row 3, "Normal".
    int selectedIndex = 0;
    for (int i = 0; i < optionTexts.length; ++i) {
      list.append(optionTexts[i], null);
      // If values repeat, the last matching row wins.
      if (optionValues[i] == selectedOption) {
        selectedIndex = i;
      }
    }
    list.addCommand(new Command("Back", Command.BACK, 1));
    list.setSelectedIndex(selectedIndex, true);
    // A new listener for each list lets each one carry its own title and values.
    MenuScreen that = new MenuScreen();
    that.title = title;
    that.optionValues = optionValues;
    list.setCommandListener(that);
    canvas.show(list);
  }

  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    g.setColor(0xffffff);
    g.fillRect(0, 0, w, h);
    // w >> 1 and h >> 1 halve the size, so the image is centred on a white background.
    g.drawImage(this.splashImage, w >> 1, h >> 1,
        Graphics.VCENTER | Graphics.HCENTER);
  }

  protected void keyPressed(int keyCode) {
    super.keyPressed(keyCode);
    dismiss();
  }

  protected void pointerPressed(int x, int y) {
    super.pointerPressed(x, y);
    dismiss();
  }

  /**
   * Any key or tap closes the splash and returns to the previous screen.
   */
  private void dismiss() {
    this.splashImage = null;
    BoardCanvas canvas = BoardCanvas.getInstance();
    canvas.goBack();
  }

  // implementation of the CommandListener methods:

  public void commandAction(Command command, Displayable displayable) {
    if (command == null) {
      return;
    }

    BoardCanvas canvas = BoardCanvas.getInstance();

    // Stays -1 for the help Form, whose listener has no title, so no branch below indexes with it.
    int selectedIndex = -1;

    if (displayable instanceof List) {
      selectedIndex = ((List) displayable).getSelectedIndex();
    }

    // leaving an options list applies the selected value
    if (command.getCommandType() == Command.BACK) {
      // Sub-list choices take effect only when the list is left with Back.
      if ("Difficulty".equals(title)) {
        canvas.difficulty = optionValues[selectedIndex];
      }
      if ("Kind of checkers".equals(title)) {
        int kind = optionValues[selectedIndex];
        // The board is reset only when the kind really changes, so choosing the current kind keeps
        // the game.
        if (canvas.getKind() != kind) {
          canvas.setKind(kind);
          canvas.reset();
        }
      }
      if ("Opponents".equals(title)) {
        canvas.setOpponents(optionValues[selectedIndex]);
      }

      BoardCanvas.getInstance().goBack();
      return;
    }

    // A main-menu choice arrives as the implicit list's select command, which is not BACK.
    if ("Checkersland".equals(title)) {
      switch (optionValues[selectedIndex]) {
        case 0:
          canvas.goBack();
          return;
        case 1:
          canvas.reset();
          canvas.goBack();
          return;
        case 2:
          showOptions(true, "Opponents", new int[] { 3, 2, 1 }, new String[] {
          "Hum VS Com", "Com VS Hum", "Hum VS Hum" },
              canvas.opponents);
          return;
        case 3:
          showOptions(true, "Difficulty", new int[] { 0, 1, 2, 3, 4, 5, 6 },
              new String[] {
              "Novice", "Very easy", "Easy", "Normal", "Hard", "Very Hard",
              "Professional" }, canvas.difficulty);
          return;
        case 4:
          // Values are not in row order: row 12, "Russian", maps to value 2.
          showOptions(true, "Kind of checkers",
              new int[] { 16, 7, 4, 19, 20, 14, 13, 3, 9, 5, 22, 10, 2, 8, 21,
                  18, 1, 15 },
              new String[] { "Armenian", "Brazilian", "Checkers", "Corners 9",
                  "Corners 12", "Czech", "Diagonal", "Give-away", "Italian",
                  "Laska", "Lika", "Pool", "Russian", "Spanish", "Stavropol",
                  "Thai", "Towers", "Turkish" }, canvas.getKind());
          return;
		case 5:
			Form form = new Form("Help");
			StringItem item = new StringItem(
					"Controls\n",
					"Joystick - cursor movements\n" +
					"1, 2, 3 - menu\n" +
					"4 - undo\n" +
					"5 - reset move selection\n" +
					"6 - redo\n" +
					"8 - undo move selection\n" +
					"0 - move selection\n" +
					"*, # - select previous or next cell within available moves");
			form.append(item);
			form.addCommand(new Command("Back", Command.BACK, 1));
			// This listener has a null title, so Back only returns to the previous screen.
			form.setCommandListener(new MenuScreen());
			BoardCanvas.getInstance().show(form);
            return;
		case 6:
			// The About entry reuses the splash screen.
			showSplash();
			return;
        case 7:
          Main.quit();
          return;
      }
    }
  }
}
