/*
 * One table cell holding text and an alignment string. Scripts build it with (text, align), and
 * TableRow clones it whenever it stores or copies a cell, so a row keeps its own cell objects.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class RowCell extends Element {
	private static final long serialVersionUID = 3949831369292825967L;

	private String mText;
    private String mAlign;

    /**
     * Leaves text and align null; only the two-argument constructor fills in defaults.
     */
    public RowCell() {
    }

    /**
     * An omitted align arrives as Undefined and becomes the default left alignment; any other
     * value must be a String or the cast fails. Null text is stored as the empty string.
     */
    @JSConstructor
    public RowCell(String text, Object align) {
        mAlign = align instanceof Undefined ? Element.DEFAULT_ALLING : (String) align;
        setText(text == null ? Element.EMPTY_STRING : text);

    }

    @JSSetter
    public void setText(String text) {
        this.mText = text;
    }

    @JSGetter
    public String getText() {
        return mText;
    }

    @JSSetter
    public void setAlign(String align) {
        this.mAlign = align;
    }

    @JSGetter
    public String getAlign() {
        return mAlign;
    }

    /**
     * With an active Context, the copy is built through the script constructor and gets the
     * scope's prototype. Without one, it falls back to a plain Java instance with the same text
     * and alignment.
     */
    @Override
    @JSFunction
    public Object clone() {
        final Object[] cellArgs = new Object[2];
        cellArgs[0] = mText;
        cellArgs[1] = mAlign;
        final Scriptable scope = getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();
        if (ctx != null) {
	        return ctx.newObject(scope, "RowCell", cellArgs);
        } else {
        	return new RowCell(this.mText, this.mAlign);
        }
    }

    @Override
    public String getClassName() {
        return "RowCell";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@"
                + " cAlign='" + mAlign + "'"
                + " mText='" + mText + "';";
    }
}
