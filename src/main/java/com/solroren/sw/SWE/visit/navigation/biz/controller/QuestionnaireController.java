/*
 * Questionnaire page of a visit. It finds the questionnaire list for the outlet card in edit,
 * saves the response working set, and on cancel deletes both the response working set and photo
 * report content.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionnaireController extends AbsController {

    /**
     * The column order (OL_Id, OLCard_Id, Cust_Id) is relied on by index in this class and in
     * QuestionnaireAsActController.
     */
    protected static final String SQL_GET_DATA =
            "SELECT OL_Id, OLCard_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1";

    @Override
    public boolean hasData(ContentValues values) {
        boolean hasData = false;
        // No card in edit means no first row, so the result stays false.
        try (Cursor cur = MainDbProvider.query(SQL_GET_DATA)) {
            if (cur.moveToFirst()) {
                hasData = (DbQuestionnaireList.getVisitQuestionnaireList(cur.getLong(0), cur.getLong(1), cur.getInt(2)).getItem() != null);
            }
        }
        return hasData;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        // Response deletions come first, followed by the photo report cancel queries, in one
        // mutable list.
        List<String> list = new ArrayList<>(Arrays.asList(DbQResponses.getDeleteWorkingSet()));
        list.addAll(new ArrayList<>(Arrays.asList(DbPhotoReportContentHelper.getSQLtoCancel())));
        return list;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        // Only responses are saved here; photo report content has no save step in this controller.
        return Arrays.asList(DbQResponses.getSaveWorkingSet());
    }
}
