/*
 * App module that, once bootstrapped, listens for DbQResponses events and forwards them to static
 * DbQResponses operations. bootstrap calls the parent first and then subscribes one
 * DbQResponsesHandler. That handler compares each event id with three named events and passes the
 * event's values on; ids that match none of them are ignored. The EXTRA constants are public
 * string keys.
 */
package com.solroren.sw.module.questionnaire;

import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.Event;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleEventHandler;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class QuestionnaireModule extends AppModule {

    public final static String EXTRA_AUDIT_MODE = "EXTRA_KEY_MODE";
    public final static String EXTRA_KEY_REVIEW_MODE = "EXTRA_KEY_REVIEW_MODE";
    public final static String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public final static String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public final static String EXTRA_SESSION_ID = "EXTRAS_SESSION_ID";


    public QuestionnaireModule(boolean isEnabled) {
        super(isEnabled);
    }

    @Override
    protected String getModuleId() {
        return "QuestionnaireModule";
    }

    @Override
    protected void initModule() {
    }

    @Override
    public void bootstrap(ModuleManager moduleManager) {
        super.bootstrap(moduleManager);
        moduleManager.subscrybe(new DbQResponsesHandler());
    }

    static class DbQResponsesHandler extends ModuleEventHandler {

        public DbQResponsesHandler() {
            super("DbQResponses");
        }

        @Override
        protected void handleEvent(ModuleEvent moduleEvent) {

            // Each check builds a new Event and relies on equals, so incoming ids must match these
            // literals exactly.
            if (moduleEvent.getEventId().equals(new Event("DbQResponses.clearUnnecessaryResponses"))) {
                DbQResponses.clearUnnecessaryResponses(moduleEvent.getString("requestId"));
            }
            else if (moduleEvent.getEventId().equals(new Event("DbQResponses.makeWorkingSet"))) {
                // Passes the outlet as a long plus the document_id and requestId strings from the
                // event.
                DbQResponses.makeWorkingSet(moduleEvent.getLong("outlet"), moduleEvent.getString("document_id"),
                        moduleEvent.getString("requestId"));
            }
            else if (moduleEvent.getEventId().equals(new Event("DbQResponses.localSave"))) {
                // localSave receives only the draft flag from the event; its other two arguments
                // are passed as null.
                DbQResponses.localSave(null, moduleEvent.getBoolean("draft"), null);
            }
        }
    }

}
