/*
 * Base search adapter that stores a copy of the search text and hands out copies;
 * onSearchTextChanged does nothing until a subclass overrides it.
 */
package com.solroren.sw.SWE.actionbarV5.pages.search;

public abstract class AbsSearchAdapter implements ISearchAdapter {

	private String mSearchText = "";
	
	@Override
	public String getSearchText() {
		return new String(mSearchText);
	}

	@Override
	public void onSearchTextChanged(String newSearchText) {
	}

	@Override
	public void setSearchText(String text) {
		mSearchText = new String(text);	
	}

}
