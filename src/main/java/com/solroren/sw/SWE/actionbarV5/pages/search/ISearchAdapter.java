package com.solroren.sw.SWE.actionbarV5.pages.search;

public interface ISearchAdapter {
	
	/**
	 * Realisation should return actual search text of adapter.
	 * 
	 * SearchPageView is auto call this method.
	 * 
	 * @return current search text
	 */
	public String getSearchText();
	
	/**
	 * Call when search text changed. Realisation should refresh adapter content.
	 * 
	 * @param newSearchText new search text
	 */
	public void onSearchTextChanged(String newSearchText);

    /**
     * Method set user entered text to adapter.
     *
     * @param text text entered by user
     */
    public void setSearchText(String text);
}
