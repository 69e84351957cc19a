/*
 * Tracks a partial move as a vector of Points and matches it against the candidate moves inherited
 * from BoardSearch, each read by getLine as an int array of cells packed by CoordPacker.
 * availableMoves lists the cells that can follow the current selection, and findMoveIndex finds
 * the line that equals it exactly. selectCell grows, undoes or restarts the selection from clicked
 * cells, and selectMove loads a whole line or clears it. updatePieceCells clears the selection
 * after the inherited update.
 */
package unnamed;

import java.util.Vector;

public final class MoveSelector extends BoardSearch {

    /**
     * Dark cells are the checkered ones, board.isDark(x, y), even where every cell is playable.
     */
    public final boolean isDark(int x, int y) {
        return board.isDark(x, y);
    }

    public final boolean hasStacks() {
        return board.getGameType() == 2;
    }

    /**
     * With a null or empty selection, each line contributes its first cell. Otherwise only lines
     * longer than the selection whose leading packed cells equal it contribute the cell right
     * after that prefix. Shorter or equal-length lines leave add null and contribute nothing.
     */
    public final Vector availableMoves(Vector selection) {

        Vector moves = new Vector();

        for (int a = 0; a < getLineCount(); a++) {

            int[] move = getLine(a);
            Point add = null;
            if (selection == null 
            || selection.size() == 0) {
                add = CoordPacker.unpackPoint(move[0]);
            } else if (selection.size() < move.length) {

                boolean notFound = false;
                for (int b = 0; b < selection.size(); b++) {

                    Point q = (Point) selection.elementAt(b);
                    if (CoordPacker.pack(q.x, q.y) != move[b]) {
                        notFound = true;
                        break;
                    }
                    // Reaching the last selection point means the whole prefix matched; move[b +
                    // 1] exists because the line was checked to be longer than the selection.
                    if (b + 1 == selection.size()) {
                        add = CoordPacker.unpackPoint(move[b + 1]);
                        break;
                    }
                }
                
                if (notFound) 
                    continue;
            }

            if (add != null) {
                // keep the result sorted by x, then y, without duplicates
                for (int c = 0; c < moves.size(); c++) {
                    
                    Point q;
                    if ((q = (Point) moves.elementAt(c)).equals(add)) {
                        
                        // A cell reachable through several lines is listed once.
                        add = null;
                        break;
                    }
                    
                    if (q.x > add.x 
                    || q.x == add.x && q.y > add.y) {
                        
                        // Example: with [(1,2),(3,0)] and add (2,5), the loop stops at (3,0) and
                        // inserts at index 1.
                        moves.insertElementAt(add, c);
                        add = null;
                        break;
                    }
                }
                
                // add is larger than every listed cell, so it goes at the end.
                if (add != null) 
                    moves.addElement(add);
            }
        }
        
        return moves;
    }

    /**
     * Returns the index of the first line with the same length and the same packed cells in the
     * same order as the selection, or -1 for a null selection or no match.
     */
    public final int findMoveIndex(Vector selection) {

        for (int a = 0; a < getLineCount(); a++) {

            int[] move = getLine(a);
            if (selection != null 
            && selection.size() == move.length) {

                boolean notFound = false;
                for (int b = 0; b < move.length; b++) {

                    Point q = (Point) selection.elementAt(b);
                    if (CoordPacker.pack(q.x, q.y) != move[b]) {

                        notFound = true;
                        break;
                    }
                    if (b + 1 == move.length) {
                        return a;
                    }
                }
                
                if (notFound)
                    continue;
                
            }
        }
        
        return -1;
    }

    public final void updatePieceCells() {
        
        super.updatePieceCells();
        // Empties the selection so that a prefix built before the update is not matched against
        // the updated lines.
        selectMove(-1);
    }

    public final void selectMove(int index) {
        
        if (selection == null) 
            return;
        
        // Any non-negative index must be valid for getLine; that line's cells replace the
        // selection in order.
        if (index < 0) {
            
            selection.removeAllElements();
            return;
        }
        
        int[] move = getLine(index);
        selection.removeAllElements();
        for (int a = 0; a < move.length; a++) 
            selection.addElement(CoordPacker.unpackPoint(move[a]));
    }
    
    /**
     * Returns 0 when nothing changed, 1 when the selection shrank, was cleared or gained the
     * clicked cell, and 2 when autoExtend also added forced cells.
     */
    public final int selectCell(Point cell, boolean autoExtend) {

        // Clicking the last selected cell undoes just that cell.
        if (selection.size() > 0 
        && cell.equals(selection.elementAt(selection.size() - 1))) {
            
            selection.removeElementAt(selection.size() - 1);
            return 1;
        }
        
        Vector moves = availableMoves(selection);
        
        if (moves.contains(cell)) {
            selection.addElement(cell);
        } else {
            // A cell that cannot follow the prefix starts a new selection if it begins some line;
            // otherwise the old selection is dropped.
            boolean hadSelection = selection.size() > 0;
            selection.removeAllElements();
            if (!(moves = availableMoves(selection)).contains(cell)) {
                return hadSelection ? 1 : 0;
            }
            
            selection.addElement(cell);
        }
        
        int step = 1;
        if (autoExtend) {
            // extend the selection while only one continuation is possible
            while ((moves = availableMoves(selection)).size() == 1) {
                
                selection.addElement(moves.elementAt(0));
                step = 2;
            }
        }
        
        return step;
    }

    public final boolean whiteMovesFirst() {
        return board.whiteMovesFirst();
    }    
    
    /**
     * Holds the clicked cells in order; selectCell only appends cells that availableMoves offers.
     */
    public final Vector selection = new Vector();
}
