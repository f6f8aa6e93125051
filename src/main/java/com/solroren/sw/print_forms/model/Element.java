/*
 * Base script-visible element that every form part extends. It carries no state of its own, only
 * shared constants: alignment names, the default alignment and enhancement, an empty string, and
 * opening and closing bold, italic and underline tags.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;

public class Element extends ScriptableObject {
    public final static int INFINITE = -1;

    private static final long serialVersionUID = 3694007814446589463L;
    public static final String TOP = "top";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String CENTER_HORIZONTAL = "center-horizontal";
    public static final String CENTER_VERTICAL = "center-vertical";
    public static final String BOTTOM = "bottom";

    /**
     * Default alignment that Text and RowCell use when a script omits the align argument; it
     * equals LEFT.
     */
    public static final String DEFAULT_ALLING = LEFT;
    public static final String DEFAULT_ENHANCEMENT = "";
    public static final String EMPTY_STRING = "";

    public static final String BOLD_ENABLE = "<b>";
    public static final String BOLD_DISABLE = "</b>";
    public static final String ITALIC_ENABLE = "<i>";
    public static final String ITALIC_DISABLE = "</i>";
    public static final String UNDERLINE_ENABLE = "<u>";
    public static final String UNDERLINE_DISABLE = "</u>";

    @JSConstructor
    public Element() {
    }

    @Override
    public String getClassName() {
        return "Element";
    }

}
