/*
 * Callback telling a host to forget the last selected input field.
 */
package com.solroren.sw.module.questionnaire.widgets;

public interface OnRemoveLastSelectedInputWidgetListener {
    void onRemoveLastSelectedInputWidget();
}
