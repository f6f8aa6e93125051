/*
 * Root print-form object that a script builds and fills. It holds page width and height, copy
 * count, feed row, replace map, request number and a font setting as values. It holds header,
 * mediate header, footer, mediate footer and body sections as elements. Each section setter checks
 * the element's runtime type, so those fields hold only Header, Footer or Body instances, or null.
 * createTable asks the current Rhino context to construct a Table in this object's top-level
 * scope, so it works only while a Context is entered on the calling thread.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Document extends ScriptableObject {

    /**
     * Marks a page dimension that has not been given; page width and height both start with it.
     */
    public static final int NON_SET = 0;

    private static final long serialVersionUID = -6670150057853901244L;

    private int mPageWidth = NON_SET;
    private int mPageHeight = NON_SET;
    private Element mHeader;
    private Element mMediateHeader;
    private Element mFooter;
    private Element mMediateFooter;
    private Element mBody;
    private boolean mIsRoll = false;
    /**
     * Copy count starts at one and feed row at thirty until a script assigns other values.
     */
    private int mCopyCount = 1;
    private int mFeedRow = 30;
    private String mReplaceMap = "";
    private int mRequestNumber;
    private String epson9pinFont;

    @JSConstructor
    public Document() {
    }

    /**
     * Packs the column count and the width array into constructor arguments and calls the script
     * constructor named Table, so the result carries that scope's prototype; no alignment array is
     * passed here.
     */
    @JSFunction
    public Object createTable(int cellCount, Object cellWidths) {
        Object[] tableArgs = new Object[2];
        tableArgs[0] = cellCount;
        tableArgs[1] = cellWidths;
        final Scriptable scope = getTopLevelScope(this);
        return Context.getCurrentContext().newObject(
                scope, "Table", tableArgs);
    }

    /**
     * Stored as given; only Java code reads it back, since getEpson9pinFont carries no script
     * annotation.
     */
    @JSFunction
    public void setEpson9pinFont(String value){
        this.epson9pinFont = value;
    }

    public String getEpson9pinFont(){
        return this.epson9pinFont;
    }
    /**
     * Accepts only a Header. Any other element throws IllegalArgumentException and keeps the
     * previous value, and so does null, because instanceof is false for it.
     */
    @JSFunction
    public void setHeader(Element value) {
        if (value instanceof Header) {
            mHeader = value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @JSFunction
    public Element getHeader() {
        return mHeader;
    }

    /**
     * Same rule as setHeader: the mediate header must also be a Header instance.
     */
    @JSFunction
    public void setMediateHeader(Element value) {
        if (value instanceof Header) {
            mMediateHeader = value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @JSFunction
    public Element getMediateHeader() {
        return mMediateHeader;
    }

    /**
     * Accepts only a Footer; anything else, null included, throws IllegalArgumentException.
     */
    @JSFunction
    public void setFooter(Element value) {
        if (value instanceof Footer) {
            mFooter = value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @JSFunction
    public Element getFooter() {
        return mFooter;
    }

    /**
     * Same Footer-only check as setFooter.
     */
    @JSFunction
    public void setMediateFooter(Element value) {
        if (value instanceof Footer) {
            mMediateFooter = value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @JSFunction
    public Element getMediateFooter() {
        return mMediateFooter;
    }

    /**
     * Accepts only a Body; anything else, null included, throws IllegalArgumentException.
     */
    @JSFunction
    public void setBody(Element value) {
        if (value instanceof Body) {
            mBody = value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @JSFunction
    public Element getBody() {
        return mBody;
    }

    /**
     * Plain assignment with no range check; zero means NON_SET.
     */
    @JSSetter
    public void setPageWidth(int value) {
        mPageWidth = value;
    }

    @JSGetter
    public int getPageWidth() {
        return mPageWidth;
    }

    @JSSetter
    public void setPageHeight(int value) {
        mPageHeight = value;
    }

    @JSGetter
    public int getPageHeight() {
        return mPageHeight;
    }

    @JSSetter
    public void setIsRoll(boolean isRoll) {
        mIsRoll = isRoll;
    }

    @JSGetter
    public boolean getIsRoll() {
        return mIsRoll;
    }

    @JSSetter
    public void setFeedRow(int feedrow) {
        mFeedRow = feedrow;
    }

    @JSGetter
    public int getFeedRow() {
        return mFeedRow;
    }

    @JSSetter
    public void setCopyCount(int value) {
        mCopyCount = value;
    }

    @JSGetter
    public int getCopyCount() {
        return mCopyCount;
    }

    @JSGetter
    public String getReplaceMap() {
        return mReplaceMap;
    }

    @JSSetter
    public void setReplaceMap(String value) {
        mReplaceMap = value;
    }

    @JSGetter
    public int getRequestNumber() {
        return this.mRequestNumber;
    }

    @JSSetter
    public void setRequestNumber(int number) {
        this.mRequestNumber = number;
    }

    @Override
    public String getClassName() {
        return "Document";
    }
}
