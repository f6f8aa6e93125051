/*
 * Host contract for outlet-list selection: multi-select flags, highlighted items, selected and
 * event-initial outlets keyed by id, the event id, menu refresh and clearing the selection.
 */
package com.solroren.sw.general.outlets;

import java.util.ArrayList;
import java.util.HashMap;

public interface IOutletListHelper {

    void updateMenu();
    boolean isMultiSelect();
    boolean isAllowedMultiSelect();
    void clearSelectedItems();
    ArrayList<String> getHighlightedItems();
    HashMap<Long, String> getSelectedItems();
    HashMap<Long, String> getInitialOutletsForEvent();
    String getEventId();
}
