/*
 * Questionnaire page variant for activities. It reuses the parent's save and cancel queries and
 * edited-card query, but narrows the data check to the questionnaire list of the activity id taken
 * from the ContentValues.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

public class QuestionnaireAsActController extends QuestionnaireController {

    @Override
    public boolean hasData(ContentValues values) {
        boolean hasData = false;
        try (Cursor cur = MainDbProvider.query(SQL_GET_DATA)) {
            if (cur.moveToFirst()) {
                // The columns are outlet id, card id and customer id, in that order. The extra
                // null argument and the TAG_VALUE_ACTIVITY_ID string select the activity's list,
                // and data exists only if that list has an item.
                hasData = (DbQuestionnaireList.getVisitQuestionnaireList(cur.getLong(0), cur.getLong(1),
                        cur.getInt(2), null, values.getAsString("TAG_VALUE_ACTIVITY_ID")).getItem() != null);
            }
        }
        return hasData;
    }

}
