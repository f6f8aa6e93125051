/*
 * Contract for tracking which visit window is active and looking up the model held for each window
 * id.
 */
package com.solroren.sw.SWE.visit.transactions;

import com.solroren.sw.SWE.core.AbsModel;

import java.util.LinkedList;

public interface IVisitNavigator {
    void setCurrentActiveModelWindow(int windowNumber);

    int getCurrentActiveModelWindow();

    LinkedList<Integer> getActiveModelWindowsId();

    boolean containsModelByWindowId(int windowId);

    AbsModel getModelByWindowId(int windowId);
}
