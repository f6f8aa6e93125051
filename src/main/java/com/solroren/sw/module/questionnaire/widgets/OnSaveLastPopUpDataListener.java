/*
 * Callback through which a host receives SectionItemData to keep as the latest pop-up data.
 */
package com.solroren.sw.module.questionnaire.widgets;

import com.solroren.sw.module.questionnaire.components.SectionItemData;

public interface OnSaveLastPopUpDataListener {
    void onSaveLastPopUpData(SectionItemData sectionItemData);
}
