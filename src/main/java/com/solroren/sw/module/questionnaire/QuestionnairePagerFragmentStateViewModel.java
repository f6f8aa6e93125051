/*
 * Holds header filter state in a ViewModel: filter holders and selected filter values, both keyed
 * by header name, plus the last selected header index.
 */
package com.solroren.sw.module.questionnaire;

import androidx.lifecycle.ViewModel;

import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;

import java.util.HashMap;
import java.util.Map;

public class QuestionnairePagerFragmentStateViewModel extends ViewModel {
    /**
     * Getters return the live maps, so callers change the stored state directly; setters replace
     * the whole map reference.
     */
    private Map<String, QuestionnaireHeaderFilterHolder> mHeaderFilterHolders = new HashMap<>();
    private Map<String, Integer> mSelectedHeaderFilters =new HashMap<>();
    /**
     * Stays -1 until setLastSelectedFilterHeader stores a value.
     */
    private int mLastSelectedFilterHeader = -1;

    public Map<String, QuestionnaireHeaderFilterHolder> getHeaderFilterHolders() {
        return mHeaderFilterHolders;
    }

    public void setHeaderFilterHolders(Map<String, QuestionnaireHeaderFilterHolder> headerFilterHolders) {
        this.mHeaderFilterHolders = headerFilterHolders;
    }

    public Map<String, Integer> getSelectedHeaderFilters() {
        return mSelectedHeaderFilters;
    }

    public void setSelectedHeaderFilters(Map<String, Integer> selectedHeaderFilters) {
        this.mSelectedHeaderFilters = selectedHeaderFilters;
    }


    public int getLastSelectedFilterHeader() {
        return mLastSelectedFilterHeader;
    }

    public void setLastSelectedFilterHeader(int lastSelectedFilterHeader) {
        this.mLastSelectedFilterHeader = lastSelectedFilterHeader;
    }



}
