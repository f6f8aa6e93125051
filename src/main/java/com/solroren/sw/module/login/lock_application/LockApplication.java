/*
 * Sends the user to the login screen after a timeout, skipped when the given activity is itself
 * LoginActivity, compared by class name, so login is not opened over itself.
 */
package com.solroren.sw.module.login.lock_application;

import android.app.Activity;

import com.solroren.sw.module.login.LoginActivity;

public class LockApplication {

    private Activity activity;

    public LockApplication(Activity activity){
        this.activity = activity;
    }

    public void lock(){
        String loginActivityClassName = LoginActivity.class.getCanonicalName();
        if (!activity.getClass().getName().equals(loginActivityClassName)) {
            LoginActivity.startLogInActivityOnTimeout(activity);
        }
    }
}
