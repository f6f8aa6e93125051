/*
 * One table row with a fixed number of RowCell slots. setCell and the copying constructor both
 * store clones, so a row never shares cell objects with its source. fill overwrites the text of
 * cells already present, and clone rebuilds the row through the script constructor with this row
 * as the source.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class TableRow extends Element {
	private static final long serialVersionUID = 4366304037491290735L;

	private int mCellCount;

    private Object[] mCells;

    @SuppressWarnings("UnusedDeclaration")
    public TableRow() {
    }

    /**
     * When row is a TableRow, clones its first columnCount cells; that source must have at least
     * that many cells, and its unset cells stay null. Any other second argument leaves every cell
     * null.
     */
    @JSConstructor
    public TableRow(final int columnCount, final Object row) {
        mCellCount = columnCount;
        // The array's runtime type is RowCell[], and getCell callers and fill rely on that when
        // they cast it back.
        mCells = new RowCell[mCellCount];
        // copy the cells of the given row, if any
        if (!(row instanceof Undefined) && row != null) {
            if (row instanceof TableRow) {
                for (int pos = 0; pos < mCellCount; pos++) {
                    RowCell cell = ((RowCell[]) ((TableRow) row).getCell())[pos];
                    mCells[pos] = cell == null ? null : cell.clone();
                }
            }
        }
    }

    /**
     * @param columnIndex
     *            - index (necessary)
     * @param cell
     *            - cell (necessary)
     */
    @JSFunction
    public void setCell(final int columnIndex, final Element cell) {
        // Rejects indexes outside 0..cellCount-1 with a message giving both values. A cell that is
        // not a RowCell fails the cast below with ClassCastException.
        if (columnIndex < 0 || columnIndex >= mCellCount) {
            throw new IndexOutOfBoundsException(new StringBuilder().append("mColumnCount: ")
                    .append(mCellCount).append("; index: ").append(columnIndex).toString());
        }
        // Stores a clone, so later changes to the caller's cell do not reach this row.
        mCells[columnIndex] = ((RowCell) cell).clone();
    }

    /**
     * Returns the live cell array, not a copy.
     */
    @JSGetter
    public Object getCell() {
        return mCells;
    }

    public int getCellCount() {
        return mCellCount;
    }

    /**
     * Uses Rhino's variadic signature, so a script passes exactly one string per cell. Each slot
     * must already hold a RowCell, whose text is replaced in place. On anything but a TableRow it
     * does nothing.
     */
    @JSFunction
    public static void fill(Context ctx, Scriptable thisObject, Object[] args, Function funObj) {
    	if (thisObject instanceof TableRow) {
    		TableRow row = (TableRow)thisObject;
    		if (args.length != row.getCellCount()) {
				throw new IllegalArgumentException("row cellss " + row.getCellCount() + " != arg celss " + args.length);
    		}
    		for (int i = 0, count = args.length; i < count; i += 1) {
    			RowCell cell = ((RowCell[]) row.getCell())[i];
    			cell.setText((String)args[i]);
    		}
    	}
    }

    /**
     * Needs an entered Context; passing this as the source makes the constructor clone every cell.
     */
    @Override
    @JSFunction
    public Object clone() {
        final Object[] rowArgs = new Object[2];
        rowArgs[0] = mCellCount;
        rowArgs[1] = this;
        final Scriptable scope = getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();
        return ctx.newObject(scope, "TableRow", rowArgs);
    }

    @Override
    public String getClassName() {
        return "TableRow";
    }

    @Override
    @JSFunction
    public String toString() {
        final StringBuilder buf = new StringBuilder(100);
        buf.append(getClass().getSimpleName() + "@ mColumnCount='" + mCellCount + "';\n");
        // Only slots holding a RowCell are written, so unset cells are skipped.
        for (int i = 0; i < mCellCount; i++) {
            final Object obj = mCells[i];
            if (obj instanceof RowCell) {
                buf.append(obj.toString() + "\n");
            }
        }
        return buf.toString();
    }
}
