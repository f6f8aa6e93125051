/*
 * Stateless base scriptable model element holding constants shared across the model: alignment
 * keywords, inline enhancement tags and INFINITE.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;

public class Element extends ScriptableObject {


	private static final long serialVersionUID = 3694007814446589463L;
	
	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String CENTER_VERTICAL = "center-vertical";
	public static final String CENTER_HORIZONTAL = "center-horizontal";
	/**
	 * Alignment falls back to left when none is given, as RowCell's constructor does for an
	 * undefined align.
	 */
	public static final String DEFAULT_ALLING = LEFT;
	public static final String EMPTY_STRING = "";
	/**
	 * Enhancement markers come as opening and closing tag pairs.
	 */
	public static final String BOLD_ENABLE = "<b>";
	public static final String BOLD_DISABLE = "</b>";
	public static final String ITALIC_ENABLE = "<i>";
	public static final String ITALIC_DISABLE = "</i>";
	public static final String UNDERLINE_ENABLE = "<u>";
	public static final String UNDERLINE_DISABLE = "</u>";
	public static final String DEFAULT_ENHANCEMENT = EMPTY_STRING;
	public static final int INFINITE = -1;
	
	@JSConstructor
	public Element() {
		
		
	}
	
	/**
	 * getClassName gives the name Rhino uses for this type in scripts; each subclass returns its
	 * own.
	 */
	@Override
	public String getClassName() {
		return Element.class.getSimpleName();
	}


	
}
