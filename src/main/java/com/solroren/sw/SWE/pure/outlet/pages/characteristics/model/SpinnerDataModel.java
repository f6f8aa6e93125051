/*
 * Spinner item holding a String value and an int key; getLabel always returns null, and getKey
 * returns the key boxed as an Integer.
 */
package com.solroren.sw.SWE.pure.outlet.pages.characteristics.model;

import com.solroren.sw.SWE.widget.ISpinnerItem;

public class SpinnerDataModel implements ISpinnerItem {
	private String value;
	private int key;

	public SpinnerDataModel(String value, int key) {
		this.value = value;
		this.key = key;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public Object getKey() {
		return this.key;
	}
}
