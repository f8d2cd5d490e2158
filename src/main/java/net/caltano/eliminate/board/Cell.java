/*
 * Board cell model with position, type, selection flag and bound icon view.
 */
package net.caltano.eliminate.board;

import android.view.View;

public final class Cell {
    public int cellId;
    public int row;
    public int column;
    public int type;
    public View view;
    public boolean selected;

    /**
     * Null, or a type of zero or below, counts as empty.
     */
    public static boolean isEmpty(Cell cell) {
        return cell == null || cell.type <= 0;
    }

    public static boolean isSameType(Cell cellA, Cell cellB) {
        return cellA != null && cellB != null && cellA.type == cellB.type;
    }

    /**
     * Identity is cellId alone; type and position are ignored.
     */
    @Override public boolean equals(Object obj) {
        return obj instanceof Cell && ((Cell) obj).cellId == cellId;
    }

    @Override public int hashCode() {
        return cellId;
    }
}
