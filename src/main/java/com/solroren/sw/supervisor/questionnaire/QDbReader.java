/*
 * Loads every row of a cursor into a list of new objects. The given instance only supplies the
 * cursor and creates one object per row, and each new object reads itself from the current row.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple class to load data objects from the db
 * 
 * 
 *
 * @param <T>
 */
public class QDbReader<T extends IqDbLoadable<T>> {

	public List<T> load(String nodeId, T fakeInstance, Questionnaire questionnaire) {
		List<T> list = new LinkedList<T>();
		Cursor cursor = fakeInstance.getCursor(nodeId);
		if (cursor != null && cursor.moveToFirst())
			do {
				list.add(fakeInstance.create(questionnaire).load(cursor));
			} while (cursor.moveToNext());
		// A null cursor yields an empty list, and a non-null cursor is closed after reading, even
		// when it has no rows.
		if (cursor != null)
			cursor.close();
		return list;
	}
}
