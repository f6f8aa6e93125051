/*
 * Ordered container of header elements with the same delegating overrides as Body; getCount is
 * also a script getter, giving scripts a read-only element count, and Document's header setters
 * accept only this class.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class Header extends ElementArray {


	private static final long serialVersionUID = -2414970277185744195L;


	@JSConstructor
	public Header() {
		
	}
		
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

	@JSGetter
	@Override
	public int getCount(){
		return super.getCount();
	}

	@Override
	public String getClassName() {
		return Header.class.getSimpleName();
	}
	
	
}
