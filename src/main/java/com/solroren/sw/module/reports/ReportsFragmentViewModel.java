/*
 * Holds the report activity id across fragment recreation; -1 means it has not been set yet.
 */
package com.solroren.sw.module.reports;

import androidx.lifecycle.ViewModel;

public class ReportsFragmentViewModel extends ViewModel {
    private int mActId = -1;

    public int getActId() {
        return mActId;
    }

    public void setActId(int mActId) {
        this.mActId = mActId;
    }
}
