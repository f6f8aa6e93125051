/*
 * Growable ordered list of elements that Header, Footer and Body build on. add appends through
 * addInArray, which grows the backing array in fixed steps, while get and getCount see only the
 * first count slots.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class ElementArray extends Element{

	/**
	 * initial array capacity
	 */
	private static final int ARRAY_INITIAL_CAPACITY = 50;
	/**
	 * array capacity increment, used when the array is full
	 */
	private static final int ARRAY_CAPACITY_INCREMENT = 10;

	private static final long serialVersionUID = -2077252551671455364L;


	private Element[] array = new Element[ARRAY_INITIAL_CAPACITY];
	/** number of elements added to the array */
	private int count = 0;


	@JSConstructor
    public ElementArray(){
        super();
    }


    @JSFunction
	protected void add(final Element pElement) {
		addInArray(pElement);
	}

    /**
     * Bounds are checked against count, not capacity, so unused slots are never returned.
     */
    public Element get(final int idx) {
		if (idx < 0 || idx >= count) {
			throw new IndexOutOfBoundsException();
		}
		return array[idx];
	}

    /**
     * Returns a trimmed copy while spare capacity exists. When the array is exactly full, it
     * returns the backing array itself, and writes into that result change this list.
     */
    public Element[] get() {
		if (count != array.length) { // trim to size
			Element[] temp = new Element[count];
			System.arraycopy(array, 0, temp, 0, count);
			return temp;
		} else {
			return array;
		}
	}
	/**
	 * @return elements count in the array
	 */
    public int getCount() {
		return count;
	}

	/**
	 * Grows by ten slots only when full: the 51st add copies 50 elements into a 60-slot array. The
	 * local variable and the field are assigned together so the write lands in the new array.
	 */
	private void addInArray(final Element newRow) {
		Element[] localArray = array;
		int localCount = count;
		int capacity = localArray.length;
		if (capacity == localCount) {
			Element[] temp = new Element[capacity + ARRAY_CAPACITY_INCREMENT];
			System.arraycopy(localArray, 0, temp, 0, capacity);
			localArray = array = temp;
		}
		localArray[localCount++] = newRow;
		this.count = localCount;
	}

	@Override
    public String getClassName() {
        return "ElementArray";
    }

}
