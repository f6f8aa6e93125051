package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;

/**
 * Interface declares a set of comman methods that all SV_Q db's stuff
 * classes must implement if this stuff is complex structure like Questionnaire, etc.
 *
 *
 * @param <T>
 */
public interface IqDbLoadable<T> {

	/**
	 * Get a cursor on the object describing questionnaire database structure
	 * @param querry_id
	 * @return
	 */
	Cursor getCursor(String querry_id);
	
	/**
	 * Create an object linked to questionnaire
	 * @param questionnaire
	 * @return
	 */
	T create(Questionnaire questionnaire);
	
	/**
	 * Actual loading
	 * @param cursor
	 * @return
	 */
	T load(Cursor cursor);
	
}
