/*
 * Each of the three static methods ignores its arguments and returns null. Callers therefore
 * receive a null Intent or null String whatever they pass.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail;

import android.content.Context;
import android.content.Intent;

public class IntelligenceRetailCameraHelper {

    public static Intent getIRCameraIntent(String irSessionId, String sectionId, long outletId, String sectionName, long olCardId, String irParam) {
        return null;
    }

    public static String getDocumentClassification(String questionnaireId) {
        return null;
    }

    public static String getIrCameraStatusesText(Context context, String sectionId, int stepNumber,
                                                 String responseId) {
        return null;
    }
}
