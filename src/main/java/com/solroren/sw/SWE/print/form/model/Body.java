/*
 * Ordered container of body elements, built from scripts through its constructor and add; every
 * override simply delegates to ElementArray, and Document.setBody accepts only instances of this
 * class.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class Body extends ElementArray {


	private static final long serialVersionUID = -6634026734458216267L;

	
	@JSConstructor
		public Body() {
			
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

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public String getClassName() {
		return Body.class.getSimpleName();
	}
	
}
