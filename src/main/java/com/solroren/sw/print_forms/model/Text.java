/*
 * Text element carrying a string, an alignment, an enhancement string and a maximum length, all
 * exposed to scripts as properties. The Java constructors fill in the empty string, left alignment
 * and empty enhancement. The script constructor substitutes defaults only for an omitted align or
 * enhancement.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Text extends Element {
    private static final long serialVersionUID = -6335020680122936150L;

    private int mMaxLenght;
    private String mText;
    private String mAlign;
    private String mEnhancement;

    public Text() {
        this(Element.EMPTY_STRING, Element.DEFAULT_ALLING, Element.DEFAULT_ENHANCEMENT);
    }

    public Text(final String text) {
        this(text, Element.DEFAULT_ALLING, Element.DEFAULT_ENHANCEMENT);
    }

    /**
     * Omitted arguments arrive as Undefined and get the defaults; other values must be Strings or
     * the cast fails. text itself is stored unchanged.
     */
    @JSConstructor
    public Text(final String text, final Object align, final Object enhancement) {
        this.mText = text;
        this.mAlign = align instanceof Undefined ? Element.DEFAULT_ALLING : (String) align;
        this.mEnhancement = enhancement instanceof Undefined ? Element.DEFAULT_ENHANCEMENT : (String) enhancement;
    }

    @JSSetter
    public void setAlign(final String align) {
        this.mAlign = align;
    }

    @JSGetter
    public String getAlign() {
        return mAlign;
    }

    @JSSetter
    public void setEnhancement(final String enhancement) {
        this.mEnhancement = enhancement;
    }

    @JSGetter
    public String getEnhancement() {
        return mEnhancement;
    }

    @JSSetter
    public void setMaxLenght(final int lenght) {
        this.mMaxLenght = lenght;
    }

    @JSGetter
    public int getMaxLenght() {
        return mMaxLenght;
    }

    /**
     * Accepts a String, or another Text whose text is copied. Any other value, null included, is
     * ignored and the previous text is kept.
     */
    @JSSetter
    public void setText(final Object text) {
        if (text instanceof String) {
            this.mText = (String) text;
        } else if (text instanceof Text) {
            this.mText = ((Text) text).getText();
        }
    }

    @JSGetter
    public String getText() {
        return mText;
    }

    /**
     * Exposed through a script getter; throws NullPointerException when the text is null.
     */
    @JSGetter
    public int lenght() {
        return mText.length();
    }

    /**
     * Copies text, alignment and enhancement through the script constructor, so it needs an
     * entered Context; the copy's maximum length starts at zero.
     */
    @Override
    @JSFunction
    public Object clone() {
        final Object[] textArgs = new Object[3];
        textArgs[0] = mText;
        textArgs[1] = mAlign;
        textArgs[2] = mEnhancement;
        final Scriptable scope = getTopLevelScope(this);
        return Context.getCurrentContext().newObject(scope, "Text", textArgs);
    }

    @Override
    public String getClassName() {
        return "Text";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@"
                + " mText='" + mText + "';"
                + " mAlign='" + mAlign + "';"
                + " mMaxLenght='" + mMaxLenght + ";";

    }
}
