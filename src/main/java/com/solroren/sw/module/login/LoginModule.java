/*
 * Routes module requests by their id after the parent class has handled them first. One id opens
 * the login screen in a fresh task. One shows a delete dialog in the activity the request carries.
 * One deletes the database directly using the request's name, path and with-data flag. Any other
 * id does nothing beyond the parent's handling.
 */
package com.solroren.sw.module.login;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleEventConstants;
import com.solroren.sw.corelib.module.ModuleRequest;

/**
 * The login module: answers the requests that open the login screen ("Login.Start") and delete a
 * database ("DeleteDb" asks the user in the given activity, "DeleteDbOnly" deletes at once).
 */
public class LoginModule extends AtomModule {
    /**
     * getModuleId returns this value as the module's id.
     */
    public static final String MODULE_NAME = "LoginModule";

    public LoginModule(AtomModule parent) {
        super(parent);
    }

    @Override
    protected String getModuleId() {
        return MODULE_NAME;
    }

    @Override
    protected void handleRequest(ModuleRequest request) {
        super.handleRequest(request);
        String id = request.getRequestId();
        if (ModuleEventConstants.LoginActivity.MODULE_EVENT_START_LOGIN_ACTIVITY.equals(id)) {
            // The application context is used, so this request needs no activity. The flags ask
            // for a new task with the existing one cleared.
            LoginActivity.startLoginActivity(CoreApplication.getContext(),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, false, false);
        } else if ("DeleteDb".equals(id)) {
            // The requester must put a FragmentActivity under the context key, or this cast fails.
            // If the value is null, the show call below fails instead.
            FragmentActivity activity = (FragmentActivity) request.getObject(ModuleEventConstants.DbDelete.KEY_REQUEST_CONTEXT);
            DeleteDBDialog.newInstance(request.getString(ModuleEventConstants.DbDelete.KEY_REQUEST_DB_NAME),
                    request.getString(ModuleEventConstants.DbDelete.KEY_REQUEST_DB_PATH))
                    .show(activity.getSupportFragmentManager(), "dbDelete_dialog");
        } else if (ModuleEventConstants.DbDelete.MODULE_EVENT_DELETE_DB_ONLY.equals(id)) {
            // No activity is needed here. The boolean under the with-data key is passed on as the
            // last argument.
            DeleteDBDialog.deleteDb(CoreApplication.getContext(),
                    request.getString(ModuleEventConstants.DbDelete.KEY_REQUEST_DB_NAME),
                    request.getString(ModuleEventConstants.DbDelete.KEY_REQUEST_DB_PATH),
                    request.getBoolean(ModuleEventConstants.DbDelete.KEY_REQUEST_WITH_DATA));
        }
    }
}
