/*
 * Callbacks a widget uses to request content and report value changes.
 */
package com.solroren.sw.general.questionnaire.widgets;

public interface ActionListener {
    public void onLaunchContent();
    public void onValueChanged();
}
