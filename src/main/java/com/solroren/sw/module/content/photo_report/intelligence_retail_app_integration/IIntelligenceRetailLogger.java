/*
 * Declares a logging contract with a shared log tag and enumerates the outcome statuses of the
 * retail recognition app integration. Each status maps to a string resource. lookup turns a status
 * name string into a constant without throwing.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

import android.content.Context;

import com.solroren.sw.module.content.R;

public interface IIntelligenceRetailLogger {
    String TAG = "IntelligenceRetail";

    /**
     * Implementations receive where the message came from, the text and the calling method name;
     * the interface imposes no format.
     */
    void log(String location, String mMsg, String methodName);

    enum Status {
        RESULT_OK(R.string.label_irapp_status_result_ok),
        ERROR_BUSY(R.string.label_irapp_status_error_busy),
        RESULT_EMPTY(R.string.label_irapp_status_result_empty),
        RESULT_INPROGRESS(R.string.label_irapp_status_result_inprogress),
        RESULT_INPROGRESS_OFFLINE(R.string.label_irapp_status_result_inprogress_offline),
        ERROR(R.string.label_irapp_status_result_error),
        ERROR_TOKEN(R.string.label_irapp_status_result_error_token),
        ERROR_STORE_ID_INCORRECT(R.string.label_irapp_status_result_error_store_id_incorrect),
        ERROR_VISIT_ID_INCORRECT(R.string.label_irapp_status_result_error_visit_id_incorrect),
        ERROR_NOVISIT(R.string.label_irapp_status_result_error_novisit),
        ERROR_STORES_EMPTY(R.string.label_irapp_status_result_error_stores_empty),
        ERROR_INCORRECT_INPUT_PARAMS(R.string.label_irapp_status_result_error_incorrect_input_params),
        ERROR_INCORRECT_METHOD(R.string.label_irapp_status_result_error_incorrect_method),
        ERROR_AUTH(R.string.label_irapp_status_result_error_auth),
        ERROR_NO_INET(R.string.label_irapp_status_result_error_no_inet),
        START(R.string.label_irapp_status_result_start),
        APPLICATION_IS_NOT_INSTALLED(R.string.label_irapp_status_result_application_is_not_installed);

        /**
         * Stores a string resource id rather than text, so getMessage resolves it per Context and
         * follows the current locale.
         */
        private final int message;

        Status(int message) {
            this.message = message;
        }

        public String getMessage(Context context) {
            return context.getString(message);
        }


        /**
         * For example, "ERROR_AUTH" gives ERROR_AUTH, while "error_auth" or an unknown name gives
         * defaultValue because valueOf is case-sensitive. A null name returns defaultValue before
         * valueOf is called, since valueOf(null) would throw NullPointerException instead of
         * IllegalArgumentException.
         */
        public static Status lookup(String name, Status defaultValue) {
            if (name == null) return defaultValue;
            try {
                return Status.valueOf(name);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        }
    }
}
