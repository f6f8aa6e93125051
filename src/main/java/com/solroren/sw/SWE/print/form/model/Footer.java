package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

/**
 * Footer section of a Document, and the only type setFooter and setMediateFooter accept.
 */
public class Footer extends ElementArray {
	
	private static final long serialVersionUID = -7380583819807157339L;
	
	/**
	 * False by default. It is only stored here, and nothing in this class acts on it.
	 */
	private boolean mStayOnFirstPage;
	
	@JSConstructor
	public Footer() {
		
	}
		
	/**
	 * Public override so scripts can add elements.
	 */
	@JSFunction
	@Override
	public void add(Element element){
		super.add(element);
	}

	@Override
	public Element get(int index) {
		return super.get(index);
	}
	
	@Override
	public Element[] get() {
		return super.get();
	}

	@Override
	public int getCount(){
		return super.getCount();
	}
	
	/**
	 * Set control if footer should stay on the first page
	 *
	 * @param val true if footer should stay on the first page
	 * false otherwise
	 */
	@JSSetter
	public void setStayOnFirstPage(boolean val){
		mStayOnFirstPage = val;
	}
	
	/**
	 * Get footer mode
	 *
	 * @return true if footer should stay on the first page
	 */
	@JSGetter
	public boolean getStayOnFirstPage(){
		return mStayOnFirstPage;
	}
	
	@Override
	public String getClassName() {
		return Footer.class.getSimpleName();
	}
	
}
