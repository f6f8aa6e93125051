package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class RowCell extends Element {

    private static final long serialVersionUID = 3949831369292825967L;

    private String mAlign;    // align may be: 'right', 'left' or 'center-horizontal'
    private String mText;    // text of the table row      

    /**
     * Leaves text and align null.
     */
    public RowCell() {
    }

    /**
     * An undefined align from a script falls back to left, while a null align stays null. Null
     * text becomes an empty string.
     */
    @JSConstructor
    public RowCell(String text, Object align) {
        mAlign = (String) (align instanceof Undefined ? Element.DEFAULT_ALLING
                : align);
        setText(text == null ? Element.EMPTY_STRING : text);
    }

    /**
     * Set text for tableRow object
     *
     * @param text
     *            of the row
     */
    @JSSetter
    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Get text for table row
     *
     * @return text
     */
    @JSGetter
    public String getText() {
        return mText;
    }

    /**
     * Set align for table row
     *
     * @param align
     *            of the row
     */
    @JSSetter
    public void setAlign(String align) {
        this.mAlign = align;
    }

    /**
     * Get align for table row
     *
     * @return align of row
     */
    @JSGetter
    public String getAlign() {
        return mAlign;
    }
    
    @Override
    @JSFunction
    public Object clone() {
        // Text and align are copied as they are.
        Object[] obj = new Object[2];
        obj[0] = mText;
        obj[1] = mAlign;

        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Context cx = Context.getCurrentContext();
        // With a script context active, the copy is made through Rhino so it gets scope and
        // prototype. Without one, a plain Java RowCell is built.
        return cx != null ? cx.newObject(scope, RowCell.class.getSimpleName(), obj) :
                new RowCell(mText, mAlign);
    }
    
    @Override
    public String getClassName() {
        return RowCell.class.getSimpleName();
    }

    @Override
    public String toString() {
        // Debug text only, with align shown under the label cAlign.
        return this.getClass().getSimpleName() + "@"
                + " cAlign='" + this.mAlign + "'"
                + " mText='" + this.mText + "';";
    }
    
}
