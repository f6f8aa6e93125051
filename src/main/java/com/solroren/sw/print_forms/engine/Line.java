/*
 * Describes one output line by a type code (text, line or form feed, start and finish markers, new
 * page or font switch), optional text and an enhancement code. Constructors fill any subset of
 * these; type defaults to LINE when only text is given, and enhancement defaults to NONE.
 */
package com.solroren.sw.print_forms.engine;

public class Line implements Cloneable {
	
	public final static int START 		= 0;
	public final static int FINISH 		= 1;
	public final static int LINE 		= 2;
	public final static int LINE_FEED 	= 3;
	public final static int FORM_FEED 	= 4;
	public final static int NEW_PAGE 	= 5;
	public final static int EPSON_9PIN_FONT 	= 6;
	
	public final static int NONE 		= 0;
	public final static int BOLD 		= 1;
	public final static int UNDERLINE 	= 2;
	public final static int ITALIC 		= 3;
	
	/**
	 * Type of line
	 */
	public int type;
	/**
	 * Content of line
	 */
	public String line;
	/**
	 * Enhancement for line
	 */
	public int enhancement = NONE;
	
	public Line(int type) {
		this.type = type;
	}
	
	public Line(int type, String line) {
		this.type = type;
		this.line = line;
	}
	
	public Line(String line) {
		type = LINE;
		this.line = line;
	}
	
	public Line(int type, String line, int enhancement) {
		this.type = type;
		this.line = line;
		this.enhancement = enhancement;
	}
	
	/**
	 * Only "bold" and "underline" are recognised; any other string leaves NONE, and a null
	 * enhancement throws NullPointerException.
	 */
	public Line(String line, String enhancement) {
		type = LINE;
		this.line = line;
		if(enhancement.equals("bold")) {
			this.enhancement = BOLD;
		} else if(enhancement.equals("underline")) {
			this.enhancement = UNDERLINE;
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a new Line from the three fields instead of calling super.clone, so it never
		// throws.
		return new Line(this.type, this.line, this.enhancement);
	}
	
}
