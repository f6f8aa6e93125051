/*
 * Defines the fixed set of screens and actions whose working time is tracked, each pairing a
 * numeric code with a screen or action name. TimingsController stores these codes as Step_ID, and
 * some of its SQL refers to codes 1, 4, 10, 11, 13, 16, 30 and 31 directly.
 */
package com.solroren.sw.corelib.tracking;

/**
 * The definite enum with all Activities which need to track the time of working
 */

 public enum TimingsActivities {
    /**
     * Code -1 sits outside the range used by the other constants.
     */
    BLANK_ACTIVITY(-1, "BlankActivity"),
    CREATE_VISIT(1, "StartVisit"),
    ORDERING_SINGLE(2, "OrderingSingle"),
    DISTRIBUTION (3, "DistributionFragment"),
    POS_EQUIPMENT(4, "PosFragment"),
    MERCHANDISING(5, "MerchendisingFragment"),
    PRICE_CUT(6, "PriceCutFragment"),
    QUESTION(7, "QuestionnaireFragment"),
    SAVE_SINGLE_QUESTION_AS_DRAFT(8,"SaveSingleQuestionAsDraft"),
    TASK_FOR_TT(9, "TaskSingleView"),
    LOCAL_POS_EQUIPMENT(10, "LocalPosFragment"),
    BARCODE_SCANNING(11, "BarcodeScanning"),
    PRESENTATION(12, "PresentationFragment"),
    GPS_COORDINATES(13, "GpsCoordinates"),
    ALTCLASSIFICATION(14,"AltClassificationBizFragment"),
    DEBTS(15,"DebtsMLListFragment"),
    INVENTORIZATION(16,"InventorizationFragment"),
    PROMO(17,"PromoDetailsFragment"),
    ORDERING_WITH_DISTRIBUTION(18,"OrderingWithDistribution"),
    IMAGE_RECOGNITION(19,"ImageRecognitionFragment"),
    SAVE_VISIT(30,"SavedVisit"),
	START_EDIT_VISIT(31, "StartEditVisit"),
    SAVE_EDIT_VISIT(32, "SaveEditVisit"),
    SURVEY_VISIT(33,"QuestionnairePagerFragment"),
    TASK_VISIT(34,"TaskDetailsFragment"),
    CONTENT_SHOW(35, "ContentFragment"),
    REPORT_AT_VISIT_START(36, "VisitStartReportFragment"),
    REPORT_AT_VISIT_END(37, "VisitEndReportFragment"),
    /**
     * This constant and the next share the name "ReportViewFragment", so a name alone does not
     * tell them apart; only their codes, 38 and 39, differ.
     */
    REPORT_VIEW_FRAGMENT_VISIT_START(38, "ReportViewFragment"),
    REPORT_VIEW_FRAGMENT_VISIT_END(39, "ReportViewFragment"),
    HOLD_VISIT(40, "HoldVisit"),
    DAILY_REPORT(41, "DailyReportFragment"),
    ORDERING(50, "OrderingPagerFragment");

    private int mActivityCode;
    private String mActivityName;

    TimingsActivities(int activityCode, String activityName) {
        this.mActivityCode = activityCode;
        this.mActivityName = activityName;
    }

    public int getActivityCode() {
        return mActivityCode;
    }

    public String getActivityName() {
        return mActivityName;
    }

    /**
     * Returns this constant's code when the given name equals its own name, otherwise 0, which no
     * constant uses, so 0 means "no match". For example, CREATE_VISIT with "StartVisit" gives 1,
     * and with "SavedVisit" gives 0. A null argument throws, because equals is called on it.
     */
    public int getActivityCodeFromCurrent(String activityName){
        if(activityName.equals(mActivityName)){
            return mActivityCode;
        }else{
            return 0;
        }
    }
}
