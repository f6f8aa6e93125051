/*
 * Holds one table row as a fixed number of RowCell slots for form scripts. A row is built through
 * Rhino from a cell count and an optional source row, whose non-null cells are cloned into it.
 * setCell stores a clone of the given cell at an index, and fill writes texts into already set
 * cells in one call. clone goes back through the script constructor with this row as source, so
 * the copy holds clones of each non-null cell.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class TableRow extends Element
{
    private int mCellCount;
    /**
     * Элементом являются <code>RowCell</code>.
     */
    private Object[] mCells; 
    
    private static final long serialVersionUID = 4366304037491290735L;
    
    /**
     * Leaves mCells null and the cell count zero.
     */
    public TableRow()
    {
        
    }
    
    /**
     * sourse may be undefined or null, leaving every slot empty; a TableRow, whose cells are
     * cloned; or anything else, which is ignored.
     */
    @JSConstructor
    public TableRow(int cellCount, Object sourse)
    {
        this.mCellCount = cellCount;
        mCells = new RowCell[mCellCount];

        if (!(sourse instanceof Undefined) && sourse != null)
        {
            if (sourse instanceof TableRow) {
                for (int i = 0; i < mCellCount; i++)
                {
                    // The source must have at least cellCount cells, and its empty slots stay
                    // empty here.
                    RowCell[] fc = (RowCell[])((TableRow)sourse).getCell();
                    mCells[i] = (fc[i] == null) ? null : (RowCell)fc[i].clone();
                }
            }
        }        
    }
    
    /**
     * Positions outside 0 to cellCount-1 throw, so position 3 on a 3-cell row fails. The element
     * must be a RowCell, and its clone is stored rather than the argument.
     */
    @JSFunction
    public void setCell(int position, Element element)
    {
        if ((position < 0) || (position >= this.mCellCount))
        {   
            throw new IndexOutOfBoundsException("mColumnCount: " + this.mCellCount + "; index: " + position);
        }
        
        mCells[position] = (RowCell)((RowCell)element).clone(); 
    }
    
    /**
     * Returns the live cell array, not a copy.
     */
    @JSGetter
    public Object getCell()
    {
        return mCells;
    }
    
    public int getCellCount() 
    {
        return mCellCount;
    }

    /**
     * Uses Rhino's variadic static form: the second parameter receives the calling object and the
     * third the script arguments, so row.fill('a','b','c') sets the texts of cells 0 to 2. The
     * argument count must equal the cell count, each argument is cast to String and every cell
     * must already be set. A call on anything other than a TableRow does nothing.
     */
    @JSFunction
    public static void fill(Context ctx, Scriptable scope, Object[] object, Function func) {
        if (scope instanceof TableRow) {
            TableRow itself = (TableRow)scope;
            
            if ( object.length != itself.getCellCount()) {
                throw new IllegalArgumentException("row cellss " + itself.getCellCount()+ " != arg celss " + object.length);
            }
            
            int columnNumber = object.length;
            for (int j = 0; j < columnNumber; j++)
            {
                ((RowCell[])itself.getCell())[j].setText((String)object[j]);               
            }            
        }        
    }
    
    @Override
    @JSFunction
    public Object clone()
    {
        // Passes this row as the source so the new row clones each of its cells.
        Object[] obj = new Object[] {this.mCellCount, this };
        
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();    
        
        return ctx.newObject(scope, TableRow.class.getSimpleName(), obj);
    }    

    @Override
    public String getClassName() 
    {
        return TableRow.class.getSimpleName();
    }

    
    @Override
    @JSFunction
    public String toString()
    {
        // Lists the cell count, then each non-empty cell.
        StringBuilder sb = new StringBuilder(100);
        sb.append(getClass().getSimpleName() + "@ mColumnCount='" + mCellCount + "';\n");
        
        for (int i = 0; i < mCellCount; i++)
        {
            Object value = mCells[i];
            if (value instanceof RowCell)
            {
                sb.append(((RowCell)value).toString() + "\n");
            }
        }
        
        return sb.toString();
    }

}
