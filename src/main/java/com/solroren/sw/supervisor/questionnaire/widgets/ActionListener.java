/*
 * Callback a questionnaire widget uses to report value edits and content-launch taps.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

public interface ActionListener {
    void onValueChanged();
    void onLaunchContent();
}
