/*
 * Holds an item's list position, its view group position and a popup tag as a Serializable value,
 * handed to QRegularView and QTableView when a section view is built; getDialogTag returns that
 * popup tag.
 */
package com.solroren.sw.module.questionnaire.components;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class SectionItemData implements Serializable {
    private int mListItemPosition;
    private int mViewGroupPosition;
    private String mPopUpTag;

    public SectionItemData(int listItemPosition, int viewGroupPosition, String popUpTag) {
        mListItemPosition = listItemPosition;
        mViewGroupPosition = viewGroupPosition;
        mPopUpTag = popUpTag;
    }

    public int getListItemPosition() {
        return mListItemPosition;
    }

    public int getViewGroupPosition() {
        return mViewGroupPosition;
    }

    public String getDialogTag() {
        return mPopUpTag;
    }
}
