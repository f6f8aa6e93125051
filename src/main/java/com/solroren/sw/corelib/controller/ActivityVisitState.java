package com.solroren.sw.corelib.controller;

/**
 * Result of checking whether an activity exists for the current visit.
 */
public enum ActivityVisitState {
	/** <p>Is activity exists for current visit</p>
	 * */	
    VISITED, 
    /** <p>Is activity doesn't exists for current visit</p>
     * */
    NOT_VISITED, 
    /** <p>Is a activity or a visit is not defined</p>
     * */
    UNKNOWN
}
