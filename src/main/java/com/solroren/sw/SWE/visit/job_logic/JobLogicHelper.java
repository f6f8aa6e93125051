/*
 * A single shared helper keeps the URI that starts an external job visit and turns its JL_* query
 * parameters into visit data. init stores the URI and opens the main database if needed, and clear
 * drops it again. getOlId resolves the target outlet or returns a negative error code, which
 * getOLIdErrorText turns into a message. Once a visit is active in BizModel, prepareVisit sets its
 * comment and pre-fills questionnaire responses. getOlId and prepareVisit read the stored URI, so
 * init must come first.
 */
package com.solroren.sw.SWE.visit.job_logic;

import android.database.Cursor;
import android.net.Uri;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.Arrays;
import java.util.List;

public class JobLogicHelper {
    /**
     * Created on the first getObj call and reused afterwards.
     */
    private static JobLogicHelper sObj;
    /**
     * Null means no job URI is loaded, which is exactly what isInited tests.
     */
    private Uri mJobLogicUri = null;

    private JobLogicHelper() {
    }

    public static JobLogicHelper getObj() {
        if(sObj == null)
            sObj = new JobLogicHelper();
        return sObj;
    }

    /**
     * Opening the database here lets the later queries in getOlId and prepareVisit run.
     */
    public void init(Uri uri) {
        mJobLogicUri = uri;
        if(!MainDbProvider.isOpened())
            CoreApplication.connectMainDb(MainDbProvider.getActiveDbName());
    }

    public void clear() {
        mJobLogicUri = null;
    }

    public boolean isInited() {
        return mJobLogicUri != null;
    }

    /**
     * Returns -3 if an outlet card is already being edited, -2 if JL_SITE_OUID is missing or
     * empty, and -1 if no outlet was found. Otherwise it returns the OL_Id.
     */
    public long getOlId() {
        long result = -2; //URI without JL_SITE_OUID

        // Checked before the parameter, so an unfinished visit reports -3 even when the URI lacks
        // JL_SITE_OUID.
        if(MainDbProvider.hasRows("SELECT 1 FROM tblOutletCardH WHERE Edit = 1"))
            return -3; //open visit before start new one

        String olCode = mJobLogicUri.getQueryParameter(JobLogicConstants.JL_SITE_OUID);
        if (olCode != null && !olCode.isEmpty()) {
            result = MainDbProvider.queryForLong(-1,
                    DbJobLogic.GET_OL_ID_BY_OL_CODE.replace("[olCode]", Utils.fixField(olCode)));
            // Example: the code "A1" has no row, so the query returns its -1 default, and the
            // virtual code 91919191 is tried instead. A result of -1 remains only when neither
            // outlet exists.
            if(result == -1) //cannot find outlet by code in DB -> fall back to the virtual outlet
                result = MainDbProvider.queryForLong(-1,
                    DbJobLogic.GET_OL_ID_BY_OL_CODE.replace("[olCode]", JobLogicConstants.VIRTUAL_OL_CODE));
        }
        return result; // returned error code ((-3 or -2 or -1) or outlet Id
    }

    public String getOLIdErrorText(long olId) {
        String errorMsg = null;
        // Non-negative ids, and negative values other than -1, -2 and -3, leave the message null.
        if(olId < 0)
            switch ((int) olId) {
                case -1:
                    errorMsg = "Site OUID is not found";
                    break;
                case -2:
                    errorMsg = "Site OUID is not passed";
                    break;
                case -3:
                    errorMsg = "Previous visit is not finished";
                    break;
            }

        return errorMsg;
    }

    /**
     * Runs a fresh lookup on each call. If the virtual outlet is absent, the -1 default is what
     * the visit's outlet id is compared with.
     */
    private boolean isOutletVirtual() {
        long olIdVirtual = MainDbProvider.queryForLong(-1,
                DbJobLogic.GET_OL_ID_BY_OL_CODE.replace("[olCode]", JobLogicConstants.VIRTUAL_OL_CODE));
        return BizModel.getActive().getVisit().getOutletId() == olIdVirtual;
    }

    /**
     * Example: JL_JOB_NUMBER=J42 and JL_JOB_DESCRIPTION=Leak on a real outlet with JL_USER_NAME=u1
     * give "J42;Leak;u1". On the virtual outlet the user name is left out, because that outlet
     * gets it as a questionnaire answer instead.
     */
    private String getVisitComment() {
        String visitComment = mJobLogicUri.getQueryParameter(JobLogicConstants.JL_JOB_NUMBER) + ";" +
                              mJobLogicUri.getQueryParameter(JobLogicConstants.JL_JOB_DESCRIPTION);
        if(!isOutletVirtual())
            visitComment += ";" + mJobLogicUri.getQueryParameter(JobLogicConstants.JL_USER_NAME);
        return visitComment;
    }

    public void prepareVisit() {
        BizVisit bizVisit = BizModel.getActive().getVisit();
        // A null comment marks a visit that was not yet prepared. Once the comment is set, later
        // calls skip everything, so responses are inserted only once per visit.
        if (bizVisit.getComments() == null) {
            bizVisit.setComments(getVisitComment());
            prepareQuestionnaire();
        }
    }

    /**
     * Gets the questionnaires available to the active visit, then fills them by one of two
     * strategies depending on whether the visit's outlet is the virtual one.
     */
    private void prepareQuestionnaire() {
        List<QuestionnaireListModel> qList;
        {
            BizVisit bizVisit = BizModel.getActive().getVisit();
            qList =
                    DbQuestionnaireList.getVisitQuestionnaireList(
                            bizVisit.getOutletId(),
                            bizVisit.getOlCardId(),
                            bizVisit.getCustId(),
                            null,
                            ""
                    ).getItems();
        }
        if(isOutletVirtual()) //virtual outlet
            prepareQuestionnaireVirtual(qList);
        else //usual outlet
            prepareQuestionnaire(qList);
    }

    /**
     * Only documents whose ExternalCode is OverBar or PhytonRepl get a response. For each of them,
     * the bar names from JL_BAR_NAMES fill the 'Bar' items of section 888888 in SortOrder.
     */
    private void prepareQuestionnaire(List<QuestionnaireListModel> qList) {
        for(QuestionnaireListModel qModel : qList) {
            String extCode = MainDbProvider.queryForString(DbJobLogic.GET_DOCUMENT_EXTERNAL_CODE.replace("[Document_Id]", qModel.questionnaireId));
            if (Arrays.asList(JobLogicConstants.DOCUMENT_EXTERNAL_CODES).contains(extCode)) {
                String responseId = Commons.makeNewGuidForDB();
                // The header is written before the items are read, so a response row exists even
                // when no details follow.
                DbJobLogic.prepareQuestionnaireResponseHeader(responseId, qModel.questionnaireId);
                // try-with-resources closes the cursor after the loop, including when an insert
                // throws.
                try (Cursor cursor = MainDbProvider.query(
                        DbJobLogic.GET_DOCUMENT_ITEMS
                                .replace("[Document_Id]", qModel.questionnaireId)
                                .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_SECTION_EXTERNAL_CODE)
                )) {
                    String barNamesParam = mJobLogicUri.getQueryParameter(JobLogicConstants.JL_BAR_NAMES);
                    // split drops trailing empty entries: "A;B;" gives two names, while "A;;B"
                    // gives three, one of them empty.
                    String[] barNames = barNamesParam != null ? barNamesParam.split(";") : null;
                    if (barNames != null && barNames.length > 0 && cursor.moveToFirst()) {
                        int i = 0;
                        // Pairs the i-th item row with the i-th name and stops at the shorter of
                        // the two. Example: three names and two items insert two details, and the
                        // third name is ignored.
                        do {
                            DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                                    cursor.getString(0), // Item_Id
                                    "S_" + barNames[i]); // ResponseValue
                        } while (++i < barNames.length && cursor.moveToNext());
                    }
                }
            }
        }
    }

    /**
     * Handles only documents whose ExternalCode equals the virtual outlet code. Each JL_* value
     * goes into the item whose own ExternalCode identifies it.
     */
    private void prepareQuestionnaireVirtual(List<QuestionnaireListModel> qList) {
        for(QuestionnaireListModel qModel : qList) {
            String extCode = MainDbProvider.queryForString(DbJobLogic.GET_DOCUMENT_EXTERNAL_CODE.replace("[Document_Id]", qModel.questionnaireId));
            if (JobLogicConstants.DOCUMENT_EXTERNAL_CODE_VIRTUAL.equals(extCode)) {
                String responseId = Commons.makeNewGuidForDB();
                DbJobLogic.prepareQuestionnaireResponseHeader(responseId, qModel.questionnaireId);
                // Each field below is looked up by its item code (30, 40, 50, 60, 70). A document
                // lacking that item skips just that field.
                String itemId;
                // JL_SITE_NAME
                itemId = MainDbProvider.queryForString(
                        DbJobLogic.GET_DOCUMENT_ITEMS_VIRTUAL
                                .replace("[Document_Id]", qModel.questionnaireId)
                                .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_ITEM_JL_SITE_NAME));
                if(itemId != null)
                    DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                            itemId, // Item_Id
                            "S_" + mJobLogicUri.getQueryParameter(JobLogicConstants.JL_SITE_NAME)); // ResponseValue
                // JL_SITE_ADDRESS
                itemId = MainDbProvider.queryForString(
                        DbJobLogic.GET_DOCUMENT_ITEMS_VIRTUAL
                                .replace("[Document_Id]", qModel.questionnaireId)
                                .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_ITEM_JL_SITE_ADDRESS));
                if(itemId != null)
                    DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                            itemId, // Item_Id
                            "S_" + mJobLogicUri.getQueryParameter(JobLogicConstants.JL_SITE_ADDRESS)); // ResponseValue
                // JL_SITE_OUID
                itemId = MainDbProvider.queryForString(
                        DbJobLogic.GET_DOCUMENT_ITEMS_VIRTUAL
                                .replace("[Document_Id]", qModel.questionnaireId)
                                .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_ITEM_JL_SITE_OUID));
                if(itemId != null)
                    DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                            itemId, // Item_Id
                            "S_" + mJobLogicUri.getQueryParameter(JobLogicConstants.JL_SITE_OUID)); // ResponseValue
                // JL_SITE_POSTCODE
                itemId = MainDbProvider.queryForString(
                        DbJobLogic.GET_DOCUMENT_ITEMS_VIRTUAL
                                .replace("[Document_Id]", qModel.questionnaireId)
                                .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_ITEM_JL_SITE_POSTCODE));
                if(itemId != null)
                    DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                            itemId, // Item_Id
                            "S_" + mJobLogicUri.getQueryParameter(JobLogicConstants.JL_SITE_POSTCODE)); // ResponseValue
                // JL_USER_NAME
                itemId = MainDbProvider.queryForString(
                        DbJobLogic.GET_DOCUMENT_ITEMS_VIRTUAL
                                .replace("[Document_Id]", qModel.questionnaireId)
                                .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_ITEM_JL_USER_NAME));
                if(itemId != null)
                    DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                            itemId, // Item_Id
                            "S_" + mJobLogicUri.getQueryParameter(JobLogicConstants.JL_USER_NAME)); // ResponseValue
                // Prepare bar values
                String barNamesParam = mJobLogicUri.getQueryParameter(JobLogicConstants.JL_BAR_NAMES);
                String[] barNames = barNamesParam != null ? barNamesParam.split(";") : null;
                if (barNames != null) {
                    // At most five names are used, mapped in order to items 80 to 120. Example:
                    // seven names fill five items, and the last two are dropped.
                    for (int i = 0; i < barNames.length && i < JobLogicConstants.DOCUMENT_ITEM_JL_BAR_NAMES.length; ++i) {
                        itemId = MainDbProvider.queryForString(
                                DbJobLogic.GET_DOCUMENT_ITEMS_VIRTUAL
                                        .replace("[Document_Id]", qModel.questionnaireId)
                                        .replace("[ExternalCode]", JobLogicConstants.DOCUMENT_ITEM_JL_BAR_NAMES[i]));
                        // Each name has its own item lookup, so a missing slot skips only that
                        // name and the later names still land in their slots.
                        if(itemId != null)
                            DbJobLogic.prepareQuestionnaireResponseDetail(responseId,
                                    itemId, // Item_Id
                                    "S_" + barNames[i]); // ResponseValue
                    }
                }
            }
        }
    }
}
