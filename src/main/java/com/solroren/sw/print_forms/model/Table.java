/*
 * Table element built with a column count, column widths and column alignments. addRow appends
 * TableRow objects into a backing array that grows in steps of ten. The header, mediate header and
 * footer slots accept any element. Border, row-separator, cell-separator and tax-invoice flags, an
 * alignment and a maximum position are exposed as script properties. newRow, createHeader and
 * createFooter call script constructors in the table's top-level scope, so they need a Rhino
 * Context entered on the current thread. toString writes the sections and every row as bracketed
 * text.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Table extends Element {
    private static final int ARRAY_CAPACITY_INCREMENT = 10;
    private static final int ARRAY_INITIAL_CAPACITY = 50;
    private static final long serialVersionUID = 8818099716479998602L;
    private Element mHeader;
    private Element mMediateHeader;
    private Element mFooter;
    private int mRowCount;
    private int mCellCount;
    private Element[] mRows;
    private int[] mCellWidth;
    private String[] mCellAlign;
    private String mAlign;
    private boolean mIsRowSeparator;
    private boolean mIsCellSeparator;
    private boolean mIsBorder;
    private boolean mIsTaxInvoice;
    private int mMaxPosition = 0;

    /**
     * Leaves every field at its Java default; the row, width and alignment arrays stay null.
     */
    public Table() {
    }

    /**
     * Java-side constructor: copies the first columnCount entries of each array, so both must hold
     * at least that many. Defaults are center alignment, a border, and no separators or
     * tax-invoice layout.
     */
    public Table(final int columnCount, final int[] cellWidth, final String[] cellAlign) {
        mCellCount = columnCount;
        mHeader = null;
        mMediateHeader = null;
        mRowCount = 0;
        mAlign = "center";
        mIsRowSeparator = false;
        mIsCellSeparator = false;
        mIsBorder = true;
        mIsTaxInvoice = false;
        mCellWidth = new int[mCellCount];
        for (int i = 0; i < mCellCount; i++) {
            mCellWidth[i] = cellWidth[i];
        }
        mCellAlign = new String[mCellCount];
        for (int i = 0; i < mCellCount; i++) {
            mCellAlign[i] = cellAlign[i];
        }
        mRows = new TableRow[ARRAY_INITIAL_CAPACITY];
    }

    /**
     * Script-side constructor. JS numbers arrive as Double, so each width is truncated: 12.9
     * becomes 12. Each array must have at least columnCount entries. If an argument is not a JS
     * array, that width or alignment array stays null.
     */
    @JSConstructor
    public Table(final int columnCount, final Object cellWidth, final Object cellAlign) {
        mCellCount = columnCount;
        mHeader = null;
        mMediateHeader = null;
        mRowCount = 0;
        mAlign = "center";
        mIsRowSeparator = false;
        mIsCellSeparator = false;
        mIsBorder = true;
        mIsTaxInvoice = false;

        if (cellWidth instanceof NativeArray) {
            final NativeArray widthArray = (NativeArray) cellWidth;
            final Object[] ai = widthArray.toArray();
            mCellWidth = new int[mCellCount];
            for (int i = 0; i < mCellCount; i++) {
                final Double dc = (Double) ai[i];
                final int cw = dc.intValue();
                mCellWidth[i] = cw;
            }
        }
        if (cellAlign instanceof NativeArray) {
            final NativeArray alignArray = (NativeArray) cellAlign;
            final Object[] ai = alignArray.toArray();
            mCellAlign = new String[mCellCount];
            for (int i = 0; i < mCellCount; i++) {
                mCellAlign[i] = (String) ai[i];
            }
        }
        mRows = new TableRow[ARRAY_INITIAL_CAPACITY];
    }

    @JSSetter
    public void setIsBorder(final boolean value) {
        this.mIsBorder = value;
    }

    @JSGetter
    public boolean getIsBorder() {
        return mIsBorder;
    }

    @JSSetter
    public void setIsTaxInvoice(final boolean value) {
        this.mIsTaxInvoice = value;
    }

    @JSGetter
    public boolean getIsTaxInvoice() {
        return mIsTaxInvoice;
    }

    @JSSetter
    public void setIsRowSeparator(final boolean value) {
        this.mIsRowSeparator = value;
    }

    @JSGetter
    public boolean getIsRowSeparator() {
        return mIsRowSeparator;
    }

    @JSSetter
    public void setIsCellSeparator(final boolean value) {
        this.mIsCellSeparator = value;
    }

    @JSGetter
    public boolean getIsCellSeparator() {
        return mIsCellSeparator;
    }


    @JSSetter
    public void setMaxPosition(int value) {
        this.mMaxPosition = value;
    }

    @JSGetter
    public int getMaxPosition() {
        return mMaxPosition;
    }

    /**
     * Passes the column count and alignment array to the script constructor named Header and
     * returns the new object without storing it; setHeader must be called to attach it.
     */
    @JSFunction
    public Object createHeader() {
        Object[] headerArgs = new Object[2];
        headerArgs[0] = mCellCount;
        headerArgs[1] = mCellAlign;
        final Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Object header = Context.getCurrentContext().newObject(scope, "Header", headerArgs);
        return header;
    }

    /**
     * Same as createHeader but builds a Footer; the result is attached only through setFooter.
     */
    @JSFunction
    public Object createFooter() {
        Object[] footerArgs = new Object[2];
        footerArgs[0] = mCellCount;
        footerArgs[1] = mCellAlign;
        final Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Object footer = Context.getCurrentContext().newObject(scope, "Footer", footerArgs);
        return footer;
    }

    /**
     * Builds a TableRow with this table's column count. The second argument is the alignment
     * array, not a TableRow, so the row starts with every cell null and needs setCell on each slot
     * before fill.
     */
    @JSFunction
    public Object newRow() {
        Object[] rowArgs = new Object[2];
        rowArgs[0] = mCellCount;
        rowArgs[1] = mCellAlign;
        final Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Object newTR = Context.getCurrentContext().newObject(scope,
                "TableRow",
                rowArgs);
        return newTR;
    }

    /**
     * Appends the row as given, without copying it or checking its cell count against this table.
     */
    @JSFunction
    public void addRow(final TableRow row) {
        addInArray(row);
    }

    /**
     * Reads the backing array directly. An index past the last row but under capacity returns
     * null, and one at or past capacity throws.
     */
    public Element getRow(final int idx) {
        return mRows[idx];
    }

    /**
     * Same trim rule as ElementArray.get: returns a copy unless the array is exactly full, in
     * which case it returns the backing array itself.
     */
    public Element[] getRows() {
        if (mRowCount != mRows.length) { // trim to size
            Element[] temp = new Element[mRowCount];
            System.arraycopy(mRows, 0, temp, 0, mRowCount);
            return temp;
        } else {
            return mRows;
        }
    }

    @JSSetter
    public void setAlign(final String align) {
        this.mAlign = align;
    }

    @JSGetter
    public String getAlign() {
        return mAlign;
    }

    @JSFunction
    public void setHeader(final Element header) {
        this.mHeader = header;
    }

    @JSFunction
    public void setMediateHeader(final Element mediateHeader) {
        this.mMediateHeader = mediateHeader;
    }

    @JSFunction
    public void setFooter(final Element footer) {
        this.mFooter = footer;
    }

    public Element getHeader() {
        return mHeader;
    }

    public Element getMediateHeader() {
        return mMediateHeader;
    }

    public Element getFooter() {
        return mFooter;
    }

    @JSFunction
    public int getCellCount() {
        return mCellCount;
    }

    /**
     * Returns the internal width array, not a copy.
     */
    public int[] getCellsWidth() {
        return mCellWidth;
    }

    @JSFunction
    public int getRowCount() {
        return mRowCount;
    }

    /**
     * Grows by ten when full: adding row 51 copies 50 rows into a 60-slot array before storing at
     * index 50.
     */
    private void addInArray(final TableRow newRow) {
        Element[] tempArray = mRows;
        int countRow = mRowCount;
        int length = tempArray.length;
        if (length == countRow) {
            tempArray = new Element[length + ARRAY_CAPACITY_INCREMENT];
            System.arraycopy(mRows, 0, tempArray, 0, length);
            mRows = tempArray;
        }
        tempArray[countRow++] = newRow;
        this.mRowCount = countRow;
    }

    @Override
    public String getClassName() {
        return "Table";
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder("================================>\n");
        buf.append(getClass().getSimpleName() + "@"
                + " isBorder:" + mIsBorder + ";"
                + " rowCount:'" + mRowCount + "';"
                + " colCount:'" + mCellCount + "';\n");
        if (mHeader != null) {
            buf.append("----> Header\n");
            buf.append(mHeader.toString());
            buf.append("<---- Header\n");
        }
        if (mMediateHeader != null) {
            buf.append("----> Mediate Header\n");
            buf.append(mMediateHeader.toString());
            buf.append("<---- Mediate Header\n");
        }
        if (mFooter != null) {
            buf.append("----> Footer\n");
            buf.append(mFooter.toString());
            buf.append("<---- Footer\n");
        }
        int rc = mRowCount;
        for (int i = 0; i < rc; i++) {
            buf.append(mRows[i].toString() + "\n");
        }
        buf.append("<================================\n");
        return buf.toString();
    }

}
