package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

/**
 * Print document built from JavaScript through Rhino. Its sections, page size and options are read
 * by the print engine.
 */
public class Document extends ScriptableObject {

	private static final long serialVersionUID = -6670150057853901244L;

	/**
	 * Marks a page width or height that was never set.
	 */
	public static final int NON_SET = 0;

	private Element mHeader;
	private Element mMediateHeader;
	private Element mFooter;
	private Element mMediateFooter;
	private Element mBody;
	/**
	 * Stays null unless a script sets it, and the engine applies it only when non-null.
	 */
	private String epson9pinFont;
	private int mPageWidth = NON_SET;
	private int mPageHeight = NON_SET;
	private boolean mIsRoll = false;
	/**
	 * Defaults are one copy and a feed row of 30.
	 */
	private int mCopyCount = 1;
	private int mFeedRow = 30;

	@JSConstructor
	public Document() {

	}


		
	/**
	 * Must run while a Rhino Context is entered, because getCurrentContext returns null otherwise.
	 * Creating the Table through Rhino gives it the top-level scope, with columnsNumber and
	 * columnsWidth passed to its constructor.
	 */
	@JSFunction
		public Object createTable(int columnsNumber, Object columnsWidth) {
			Object obj[] = new Object[2];
			obj[0] = columnsNumber;
			obj[1] = columnsWidth;
			Scriptable scope = ScriptableObject.getTopLevelScope(this);
			Context cx = Context.getCurrentContext();
			return cx.newObject(scope, Table.class.getSimpleName(),
					obj);
		}

	@JSFunction
	public void setEpson9pinFont(String epson9pinFont) {
		this.epson9pinFont = epson9pinFont;
	}

	public String getEpson9pinFont() {
		return epson9pinFont;
	}
		
	/**
	 * Set header of the document
	 *
	 * @param header
	 *            of the document
	 */
	@JSFunction
	public void setHeader(Element header) {
		// Null or any non-Header throws IllegalArgumentException, so getHeader returns either null
		// or a Header.
		if (!(header instanceof Header)) {
			throw new IllegalArgumentException();
		}
		this.mHeader = header;
		}
		
	/**
	 * Get header of the document
	 */
	@JSFunction
	public Element getHeader() {
		return mHeader;
	}

	/**
	 * Set mediate header of the document
	 *
	 * @param header
	 *            of the document
	 */
	@JSFunction
	public void setMediateHeader(Element header) {
		// Same rule as setHeader: only a Header is accepted.
		if (!(header instanceof Header)) {
			throw new IllegalArgumentException();
		}
		this.mMediateHeader = header;
	}

	/**
	 * Get mediate header of the document
	 */
	@JSFunction
	public Element getMediateHeader() {
		return mMediateHeader;
	}
		
	/**
	 * Set footer of the document
	 *
	 * @param footer
	 *            of the document.
	 */
	@JSFunction
	public void setFooter(Element footer) {
		// Null or any non-Footer is rejected.
		if (!(footer instanceof Footer)) {
			throw new IllegalArgumentException();
		}
		this.mFooter = footer;
		}
		
	/**
	 * Get footer of the document
	 */
	@JSFunction
	public Element getFooter() {
		return mFooter;
	}

	/**
	 * Set mediate footer of the document
	 *
	 * @param footer
	 *            of the document.
	 */
	@JSFunction
	public void setMediateFooter(Element footer) {
		if (!(footer instanceof Footer)) {
			throw new IllegalArgumentException();
		}
		this.mMediateFooter = footer;
	}

	/**
	 * Get mediate footer of the document
	 */
	@JSFunction
	public Element getMediateFooter() {
		return mMediateFooter;
	}
		
	/**
	 * Set body of the document
	 *
	 * @param body
	 *            of the document.
	 */
	@JSFunction
	public void setBody(Element body) {
		// Null or any non-Body is rejected, so the engine's instanceof check only filters an unset
		// body.
		if (!(body instanceof Body)) {
			throw new IllegalArgumentException();
		}
		this.mBody = body;
		}
		
	/**
	 * Get body of the document
	 */
	@JSFunction
	public Element getBody() {
		return mBody;
	}
		
	/**
	 * Set page width for document
	 *
	 * @param pageWidth
	 *            of the document view
	 */
	@JSSetter
	public void setPageWidth(int pageWidth) {
		// Not validated, so zero or negative values reach the engine as given.
		this.mPageWidth = pageWidth;
		}
		
	/**
	 * Get page width for document
	 *
	 * @return width of document
	 */
	@JSGetter
	public int getPageWidth() {
		return mPageWidth;
	}

	
	/**
	 * Set page height for document
	 *
	 * @param pageHeight
	 *            of the document view
	 */
	@JSSetter
	public void setPageHeight(int pageHeight) {
		this.mPageHeight = pageHeight;
	}

	/**
	 * Get page Height for document
	 *
	 * @return height of document
	 */
	@JSGetter
	public int getPageHeight() {
		return mPageHeight;
	}

	/**
	 * Set page is roll
	 *
	 * @param isRoll
	 *            of the document view
	 */
	@JSSetter
	public void setIsRoll(boolean isRoll) {
		this.mIsRoll = isRoll;
	}

	/**
	 * Get page is roll
	 *
	 * @return document is roll
	 */
	@JSGetter
	public boolean getIsRoll() {
		return mIsRoll;
	}

	/**
	 * Sets feed row
	 *
	 * @param feedRow
	 *            of the document view
	 */
	@JSSetter
	public void setFeedRow(int feedRow) {
		mFeedRow = feedRow;
	}

	/**
	 * Gets feed row
	 *
	 * @return feedRow of document
	 */
	@JSGetter
	public int getFeedRow() {
		return mFeedRow;
	}
				
	@JSSetter
	public void setCopyCount(int copyCount) {
		mCopyCount = copyCount;
	}

	@JSGetter
	public int getCopyCount() {
		return mCopyCount;
	}

	@Override
	public String getClassName() {
		return Document.class.getSimpleName();
	}
	
	
}
