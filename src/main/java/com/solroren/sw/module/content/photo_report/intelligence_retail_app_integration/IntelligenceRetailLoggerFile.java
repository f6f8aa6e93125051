/*
 * Turns each integration log call into a core Logger entry. The action chooses the event type, and
 * the status chooses whether the entry counts as a start, a failure or a result. Every message is
 * also written to the debug log.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

import android.util.Log;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

public class IntelligenceRetailLoggerFile implements IIntelligenceRetailLogger {


    @Override
    public void log(String action, String status, String message) {
        // The broadcast event is the default, so an action matching none of the three constants is
        // logged as a broadcast.
        Event eventType = Event.IntelligenceRetailAppBroadcastReceived;
        switch (action) {
            case IntelligenceRetailAppHelper.IR_BROADCAST_ACTION:
                break;
            case IntelligenceRetailAppHelper.IR_SUMMARY_REPORT:
                eventType = Event.IntelligenceRetailAppMethodSummaryReport;
                break;
            case IntelligenceRetailAppHelper.IR_ACTION_VISIT:
                eventType = Event.IntelligenceRetailAppMethodVisit;
        }
        Log.d("IntelligenceRetail", message);

        // The status string is looked up with ERROR passed as the fallback. The switch sends START
        // to Start, the error statuses and anything unlisted to Failed, and the four result
        // statuses to Result.
        Status statusType = IIntelligenceRetailLogger.Status.lookup(status, Status.ERROR);
        switch (statusType) {
            case START:
                Logger.log(eventType, Activity.Start, message);
                break;
            case APPLICATION_IS_NOT_INSTALLED:
            case ERROR:
            case ERROR_AUTH:
            case ERROR_BUSY:
            case ERROR_TOKEN:
            case ERROR_STORE_ID_INCORRECT:
            case ERROR_VISIT_ID_INCORRECT:
            case ERROR_NOVISIT:
            case ERROR_STORES_EMPTY:
            case ERROR_INCORRECT_INPUT_PARAMS:
            case ERROR_INCORRECT_METHOD:
            case ERROR_NO_INET:
                Logger.log(eventType, Activity.Failed, message);
                break;
            case RESULT_OK:
            case RESULT_EMPTY:
            case RESULT_INPROGRESS:
            case RESULT_INPROGRESS_OFFLINE:
                Logger.log(eventType, Activity.Result, message);
                break;
            default:
                Logger.log(eventType, Activity.Failed, message);
        }
    }
}
