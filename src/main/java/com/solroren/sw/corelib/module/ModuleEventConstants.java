/*
 * Event names and parameter keys for module events. Names are dot-separated, so by Event.equals a
 * handler subscribed to "Login" also receives "Login.Start".
 */
package com.solroren.sw.corelib.module;

public class ModuleEventConstants {

    public static class LoginActivity {
        public static final String MODULE_EVENT_START_LOGIN_ACTIVITY = "Login.Start";
        /**
         * Parameter key paired with the start-login event name above.
         */
        public static final String PARAM_MODULE_EVENT_START_LOGIN_ACTIVITY = "LOCK_ONLY";
    }

    public static class DbDelete {
        public static final String MODULE_EVENT_DELETE_DB_ONLY = "DeleteDbOnly";
        public static final String KEY_REQUEST_DB_PATH = "PATH";
        public static final String KEY_REQUEST_CONTEXT = "context";
        public static final String KEY_REQUEST_WITH_DATA = "WITH_DATA";
        public static final String KEY_REQUEST_DB_NAME = "dbName";
    }
}
