package com.solroren.sw.SWE.print.form.engine;

/**
 *
 * Line of Document
 *
 */
public class Line implements Cloneable {
    /**
     * None type
     */
    public static final int NONE = 0;
    /**
     * Bold property is enabled for the line
     */
    public static final int BOLD = 1;
    /**
     * Underline property is enabled for the line
     */
    public static final int UNDERLINE = 2;
    /**
     * Italic property is enabled for the line
     */
    public static final int ITALIC = 3;
    /**
     * Epson 9 pin font property is enabled for the line
     */
    public static final int EPSON_9PIN_FONT = 6;
    /**
     * Form feed type
     */
    public static final int FORM_FEED = 4;
    /**
     * Line feed type
     */
    public static final int LINE_FEED = 3;
    /**
     * New page type
     */
    public static final int NEW_PAGE = 5;
    /**
     * Print line type
     */
    public static final int LINE = 2;
    /**
     * Start of document type
     */
    public static final int START = 0;
    /**
     * End of document type
     */
    public static final int FINISH = 1;

    /**
     * Ordinary line
     */
    public int type = LINE;

    /**
     * Enhancement property of line: {@link #NONE}, {@link #BOLD} or {@link #UNDERLINE}
     */
    public int enhancement = NONE;
    /**
     * Line text value
     */
    public String line;

    /**
     * Create Line with LINE type and value
     *
     * @param line
     *            text
     */
    public Line(String line) {
        // type stays LINE and enhancement stays NONE.
        this.line = line;
    }

    /**
     * Create Line of the given type with default enhancement property
     *
     * @param type
     *            for line
     */
    public Line(final int type) {
        // line stays null, as control types such as FORM_FEED carry no text.
        this.type = type;
    }

    /**
     * Create Line for custom type and value
     *
     * @param type
     *            for line
     * @param line
     *            text
     */
    public Line(final int type, String line) {
        this.type = type;
        this.line = line;
    }

    /**
     * Create Line with line value and enhancement property ("bold" or "underline")
     *
     * @param line
     * @param enhancement
     */
    public Line(String line, final String enhancement) {
        this.line = line;

        // Only the exact lowercase words "bold" and "underline" match; anything else leaves NONE.
        // A null enhancement throws NullPointerException, and ITALIC is never set here.
        if (enhancement.equals("bold")) {
            this.enhancement = BOLD;
        } else if (enhancement.equals("underline")) {
            this.enhancement = UNDERLINE;
        }
    }

    /**
     * Used by clone to copy all three fields. Type and enhancement codes overlap in value (ITALIC
     * and LINE_FEED are both 3), so read each only against its own field.
     */
    private Line(int type, String line, int enhancement) {
        this.type = type;
        this.line = line;
        this.enhancement = enhancement;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Builds a fresh Line instead of calling super.clone, so no exception is ever thrown.
        return new Line(type, line, enhancement);
    }
}
