/*
 * Growable array of Elements shared by Body, Header and Footer, which make its protected add
 * public for scripts. Storage starts at 50 slots and grows by 10 whenever full; only the first
 * mElementCount slots hold elements.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class ElementArray extends Element {

	private static final long serialVersionUID = -2077252551671455364L;
	
	private static final int ARRAY_INITIAL_CAPACITY = 50;
	private static final int ARRAY_CAPACITY_INCREMENT = 10;
	
	private Element[] mElement = new Element[ARRAY_INITIAL_CAPACITY];
	private int mElementCount = 0;
	
	@JSConstructor
	public ElementArray() {
		
	}
		
	@JSFunction
	protected void add(Element element){
		addInArray(element);
	}

	public Element get(int index) {
		// Bounds are checked against the count, not the capacity, so empty trailing slots are
		// never returned.
		if (index < 0 || index >= mElementCount) {
			throw new IndexOutOfBoundsException();
		}
		return mElement[index];
	}
	
	public Element[] get() {
		Element[] result;
		// When storage is exactly full the backing array itself is returned, not a copy.
		if(mElementCount == mElement.length){
			result = mElement;
		}
		else{
			result = new Element[mElementCount];
			System.arraycopy(mElement, 0, result, 0, mElementCount);
		}
		return result;
	}

	public int getCount(){
		return mElementCount;
	}

	private void addInArray(Element element){
		Element[] children = mElement;
		final int count = mElementCount;
		final int previousCapacity = children.length;
		if(previousCapacity == count){
			// Growth is checked before storing, so the 51st add moves storage to 60 slots.
			mElement = new Element[previousCapacity + ARRAY_CAPACITY_INCREMENT];
			System.arraycopy(children, 0, mElement, 0, previousCapacity);
			children = mElement;
		}
		children[mElementCount++] = element;
	}
	
	@Override
	public String getClassName() {
		return ElementArray.class.getSimpleName();
	}
	
	
}
