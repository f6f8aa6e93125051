/*
 * Defines the fixed set of main board entries. Each entry holds an upper-cased detail name and an
 * optional module mode that limits where it appears. isForModule checks that mode against the mode
 * read from Preferences on every call. getDetailName returns the stored name with accents removed.
 */
package com.solroren.sw.SWE.main_board;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import org.apache.commons.lang3.StringUtils;

public enum EMainBoard {
    WORKING_DAY("WORKING_DAY", MobileModuleMode.SalesWorks), DASHBOARD("DASHBOARD", MobileModuleMode.SalesWorks), DIRECTORIES("Directories", MobileModuleMode.SalesWorks), VISITS("Visits"),
    TERRITORY("Territory"), TASKS("Tasks"), QUESTIONNAIRES_FOR_MERCHANDISERS("QuestionnairesForMerchandisers", MobileModuleMode.SalesWorks),
    QUESTIONNAIRES_FOR_DIRECTOR("QuestionnairesForLeader", MobileModuleMode.Supervisor), PERSONAL_TASKS("PersonalTasks", MobileModuleMode.SalesWorks),
    GET_INVOICE_NUMBERS("GetInvoiceNumbers", MobileModuleMode.SalesWorks), INFORMATIONAL_CATALOGS("InformationalCatalogs", MobileModuleMode.SalesWorks),
    PRESENTATIONS("Presentations", MobileModuleMode.SalesWorks), INFORMATION("Information"), SYNCHRONIZATION("Synchronization"),
    UPLOAD_ORDERS("UploadOrders", MobileModuleMode.SalesWorks), REPORTS("Reports"), MAP("Map"), WORK_WITH_EKKA("WorkWithEKKA", MobileModuleMode.SalesWorks),
    DAILY_PLANNING("DailyPlanning", MobileModuleMode.SalesWorks), VAN_SELLING("Warehouse", MobileModuleMode.SalesWorks), CALENDAR("Calendar", MobileModuleMode.Supervisor),
    REQUEST_REPAIR("REQUEST_REPAIR", MobileModuleMode.Supervisor), RELOCATION_REQUEST("RELOCATION_REQUEST", MobileModuleMode.Supervisor),
    PROMO_DICTIONARY("PromoActivities"), FILE_CONTENT_DELIVERY("ContentDelivery"), TELEGRAM("Telegram"), BI_TOOL("ReportsBiTool");

    /**
     * Upper-cased once at construction, so "Directories" becomes "DIRECTORIES" and VAN_SELLING's
     * "Warehouse" becomes "WAREHOUSE".
     */
    private final String detailName;
    /**
     * Null for entries built with the one-argument constructor, which means the entry has no
     * module restriction.
     */
    private final MobileModuleMode moduleFilter;

    EMainBoard(String detailName, MobileModuleMode moduleFilter) {
        this.detailName = detailName.toUpperCase();
        this.moduleFilter = moduleFilter;
    }

    EMainBoard(String detailName) {
        this.detailName = detailName.toUpperCase();
        this.moduleFilter = null;
    }

    /**
     * True for unrestricted entries; otherwise CALENDAR, for example, passes only while the
     * current mode is Supervisor.
     */
    public boolean isForModule() {
        return (moduleFilter == null) || moduleFilter == Preferences.getObj().getMMMode();
    }

    /**
     * Accents are stripped on each call and never stored, so the field keeps only the upper-cased
     * form.
     */
    public String getDetailName() {
        return StringUtils.stripAccents(detailName);
    }
}
