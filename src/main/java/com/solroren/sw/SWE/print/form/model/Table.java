/*
 * Models a printable table for form scripts run under Rhino: a fixed column count with per-column
 * widths and alignments, an optional header, mediate header and footer, and a growable list of
 * rows. Scripts call newRow, createHeader or createFooter to build parts through the current Rhino
 * Context, fill them, then attach them with addRow, setHeader, setMediateHeader or setFooter;
 * building a part does not attach it. Rows live in mRows, where only the first mRowCount slots are
 * in use. addInArray grows that array, and getRows hands back just the used part. Java-side
 * getters return the rows, parts and widths.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Table extends Element
{
    /**
     * Number of slots added each time mRows is full. Growth is linear, so a table of 70 rows
     * reallocates twice, from 50 to 60 and then to 70.
     */
    private static final int ARRAY_CAPACITY_INCREMENT = 10;
    private static final int ARRAY_INITIAL_CAPACITY   = 50;    
    
    private static final long serialVersionUID = 8818099716479998602L;
    /**
     * Number of columns, passed to every header, footer and row created here.
     */
    private int mCellCount;    
    private int mRowCount;    
    private String mAlign;
    private int[] mCellWidth;
    private String[] mCellAlign;    
    /**
     * Backing store for rows: its length is the capacity, and mRowCount is how many slots hold
     * rows. It starts as a TableRow[] and becomes an Element[] after the first growth.
     */
    private Element[] mRows;
    private Element mHeader;
    private Element mMediateHeader;
    private Element mFooter;
    private boolean mIsRowSeparator;
    private boolean mIsCellSeparator;
    private boolean mIsBorder;
    private boolean mIsTaxInvoice;
    /**
     * Stored and exposed to scripts only; nothing in this class reads it.
     */
    private int mMaxPosition;    

    /**
     * Leaves every field at its Java default: null arrays and parts, zero counts and false flags.
     */
    public Table()
    {
        
    }
    
    /**
     * Copies the first columnCount entries of both arrays, so each must hold at least that many or
     * an ArrayIndexOutOfBoundsException is thrown; extra entries are ignored. A new table is
     * centred and bordered, has no separators and has room for 50 rows.
     */
    public Table(int columnCount, int[] cellWidth, String[] cellAlign)
    {
        mMaxPosition = 0;
        mCellCount = columnCount;
        mHeader = null;
        mMediateHeader = null;
        mRowCount = 0;
        mAlign = "center";
        mIsRowSeparator = false;
        mIsCellSeparator = false;
        mIsBorder = true;
        mIsTaxInvoice = false;
        
        mCellWidth = new int[columnCount];
        for (int i = 0; i < mCellCount; i++) {
            mCellWidth[i] = cellWidth[i];
        }

        mCellAlign = new String[columnCount];
        for (int i = 0; i < mCellCount; i++) {
            mCellAlign[i] = cellAlign[i];
        }

        mRows = new TableRow[ARRAY_INITIAL_CAPACITY];
    }    

    /**
     * Script constructor, where widths and alignments arrive as JavaScript arrays and must hold at
     * least columnCount entries.
     */
    @JSConstructor
    public Table(int columnCount, Object cellWidthArray, Object cellAlignArray)
    {
        mMaxPosition = 0;
        mCellCount = columnCount;
        mHeader = null;
        mMediateHeader = null;
        mRowCount = 0;
        mAlign = "center";
        mIsRowSeparator = false;
        mIsCellSeparator = false;
        mIsBorder = true;
        mIsTaxInvoice = false;
        
        // When the width argument is not a NativeArray, mCellWidth stays null.
        if (cellWidthArray instanceof NativeArray) {
            Object[] temp = ((NativeArray)cellWidthArray).toArray();
                                                    
            mCellWidth = new int[columnCount];
            for (int i = 0; i < mCellCount; i++) {
                // Each entry is cast to Double and truncated by intValue, so 12.7 becomes 12; an
                // entry of another type throws ClassCastException.
                mCellWidth[i] = ((Double)temp[i]).intValue();
            }            
        }

        // mCellAlign likewise stays null unless a NativeArray is passed, and its entries are cast
        // to String.
        if (cellAlignArray instanceof NativeArray) {
            Object[] temp = ((NativeArray)cellAlignArray).toArray();
                                   
            mCellAlign = new String[columnCount];
            for (int i = 0; i < mCellCount; i++) {
                mCellAlign[i] = (String)temp[i];
            }            
        }
        
        mRows = new TableRow[ARRAY_INITIAL_CAPACITY];
    }
    
    @JSSetter
    public void setIsBorder(boolean isBorder) 
    {
        mIsBorder = isBorder;
    }

    @JSGetter
    public boolean getIsBorder()
    {
        return mIsBorder;
    }    

    @JSSetter    
    public void setIsTaxInvoice(boolean isTaxInvoice)
    {
        mIsTaxInvoice = isTaxInvoice;
    }

    @JSGetter
    public boolean getIsTaxInvoice()
    {
        return mIsTaxInvoice;
    }    
    
    @JSSetter  
    public void setIsRowSeparator(boolean isRowSeparator) 
    {
        mIsRowSeparator = isRowSeparator;
    }

    @JSGetter
    public boolean getIsRowSeparator()
    {
        return mIsRowSeparator;
    }    
    
    @JSSetter   
    public void setIsCellSeparator(boolean isSellSeparator) 
    {
        mIsCellSeparator = isSellSeparator;
    }

    @JSGetter
    public boolean getIsCellSeparator()
    {
        return mIsCellSeparator;
    }    

    @JSSetter
    public void setMaxPosition(int lPosition)
    {
        mMaxPosition = lPosition;
    }
    
    @JSGetter
    public int getMaxPosition()
    {
        return mMaxPosition;
    }
    
    /**
     * Builds a Header in this table's top-level scope with the column count and alignments as
     * constructor arguments; a Rhino Context must be entered on the current thread. The header is
     * returned unattached, so setHeader is still needed.
     */
    @JSFunction
    public Object createHeader()
    {
        Object[] obj = new Object[] { mCellCount, mCellAlign};
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();    
        
        return ctx.newObject(scope, Header.class.getSimpleName(), obj);
    }
    
    /**
     * Same as createHeader but builds a Footer, which is attached only through setFooter.
     */
    @JSFunction
    public Object createFooter()
    {
        Object[] obj = new Object[] {mCellCount, mCellAlign};
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();    
        
        return ctx.newObject(scope, Footer.class.getSimpleName(), obj);
    }
    
    /**
     * Creates a TableRow whose second argument is the alignment array, which the row constructor
     * does not take as a source row, so every cell starts null. The row is not counted until it is
     * passed to addRow.
     */
    @JSFunction    
    public Object newRow() 
    {    
        Object[] obj = new Object[] { mCellCount, mCellAlign};
        
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();    
        
        return ctx.newObject(scope, TableRow.class.getSimpleName(), obj);
    }
    
    /**
     * Appends the row by reference after the last one, so the same row added twice takes two
     * slots.
     */
    @JSFunction
    public void addRow(TableRow row) 
    {
        addInArray(row);
    }
    
    /**
     * Reads mRows with no check against mRowCount: an index past the last row but inside capacity
     * returns null, and one beyond capacity throws.
     */
    public Element getRow(int row) 
    {
        return mRows[row];
    }
    
    /**
     * Returns the backing array itself when it is exactly full, otherwise a copy trimmed to
     * mRowCount. For example, 3 rows in capacity 50 give a new 3-element array, while 50 rows in
     * 50 give mRows.
     */
    public Element[] getRows() 
    {
        Element[] element;  
        if (mRowCount == mRows.length)
        {
            element = mRows;
        }
        else
        {
            element = new Element[mRowCount];
            System.arraycopy(mRows, 0, element, 0, mRowCount);
        }
        
        return element;
    }
    
    @JSSetter    
    public void setAlign(String align)
    {
        mAlign = align;
    }

    @JSGetter  
    public String getAlign()
    {
        return mAlign;
    }

    @JSFunction    
    public void setHeader(Element header)
    {
        mHeader = header;
    }

    @JSFunction    
    public void setMediateHeader(Element header)
    {
        mMediateHeader = header;
    }

    @JSFunction
    public void setFooter(Element footer)
    {
        mFooter = footer;
    }
    
    public Element getHeader() 
    {
        return mHeader;
    }
    
    public Element getMediateHeader() 
    {
        return mMediateHeader;
    }

    public Element getFooter() 
    {
        return mFooter;
    }    

    @JSFunction
    public int getCellCount() 
    {
        return mCellCount;
    }

    /**
     * Returns the width array itself, so a caller's changes reach this table.
     */
    public int[] getCellsWidth() 
    {
        return mCellWidth;
    }

    @JSFunction
    public int getRowCount() 
    {
        return mRowCount;
    }    
    
    
    /**
     * When every slot is used, allocates an array 10 longer, copies the old slots and writes the
     * row there; the 51st row lands at index 50 of a 60-slot array.
     */
    private void addInArray(TableRow element) 
    {
        Element[] rows = mRows;
        int size = rows.length;
        int rowCount = mRowCount;
        
        if (size == rowCount) 
        {
            mRows = new Element[size + ARRAY_CAPACITY_INCREMENT];
            System.arraycopy(rows, 0, mRows, 0, size);
            // The local is repointed so the write below goes into the new array rather than the
            // discarded one.
            rows = mRows;
        }

        rows[mRowCount++] = element;
    }    
    

    @Override
    public String getClassName() 
    {
        return Table.class.getSimpleName();
    }
    
    
    @Override
    public String toString()
    {
        // Dumps the flags and counts, then any header, mediate header and footer, then each used
        // row; every row slot is cast to TableRow.
        StringBuilder sb = new StringBuilder();
        sb.append("================================>\n");
        sb.append(getClass().getSimpleName() + "@ isBorder:" + mIsBorder + "; rowCount:'" + mRowCount + "'; colCount:'" + mCellCount + "';\n");
        if (mHeader != null)
        {
            sb.append("----> Header\n");
            sb.append(mHeader.toString());
            sb.append("<---- Header\n");
        }
        if (mMediateHeader != null)
        {
            sb.append("----> Mediate Header\n");
            sb.append(mMediateHeader.toString());
            sb.append("<---- Mediate Header\n");
        }

        if (mFooter != null)
        {
            sb.append("----> Footer\n");
            sb.append(mFooter.toString());
            sb.append("<---- Footer\n");
        }

        final int size = mRowCount;

        for (int i = 0; i < size; i++)
        {
            sb.append(((TableRow)mRows[i]).toString() + "\n");
        }

        sb.append("<================================\n");

        return sb.toString();
    }

}
