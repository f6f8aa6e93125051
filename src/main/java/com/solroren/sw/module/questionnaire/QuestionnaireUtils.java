/*
 * Static helper that reads the questionnaire table's maximum field count from an integer resource
 * through the application context.
 */
package com.solroren.sw.module.questionnaire;

import com.solroren.sw.corelib.CoreApplication;

public class QuestionnaireUtils {
    private QuestionnaireUtils() {
    }

    public static int maxFieldCount() {
        return CoreApplication.getContext().getResources().getInteger(R.integer.questionnaire_table_max_field_count);
    }
}
