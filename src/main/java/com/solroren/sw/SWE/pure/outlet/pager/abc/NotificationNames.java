/*
 * Notification names used within the outlet pager core; matching is by string value, so each value
 * must stay distinct. The facade maps six of them, namely startup, page startup, page selection,
 * save, cancel and unchecked data, to commands.
 */
package com.solroren.sw.SWE.pure.outlet.pager.abc;

public class NotificationNames {

    public static final String STARTUP_PAGER = "startup_pager";
    public static final String STARTUP_OUTLET_PAGE = "strtup_outlet_page";
    public static final String PAGE_SELECTED = "page_selected";
    public static final String SHOW_INVALID_PAGE_MESSAGE = "show_invalid_page_message";
    public static final String SET_PAGE_NAME = "set_page_name";
    public static final String CHECK_SELECTED_PAGE = "check_selected_page";
    public static final String SELECT_PAGE = "select_page";
    public static final String FIRE_SAVE = "fire_save";
    public static final String FIRE_CANCEL = "fire_cancels";
    public static final String CLOSE_ACTIVITY = "close_activity";
    public static final String UPDATE_PAGE_INDICATOR = "update_page_indicator";
    public static final String DATA_NOT_CHECKED = "data_not_checked";
}
