/*
 * Callbacks that let a host remember or forget the focused input field and its list row position.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.widget.EditText;

public interface OnSaveLastSelectedInputWidgetListener {
    void onSaveLastSelectedInputWidget(EditText editText);
    void onSaveListItemPosition(int position);
    void onRemoveLastSelectedInputWidget();
}
