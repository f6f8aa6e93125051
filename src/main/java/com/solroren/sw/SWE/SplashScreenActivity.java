/*
 * Launch screen that picks which activity to start from the active database's module mode,
 * restarts the task on it and closes itself. Release builds make the choice at once, while other
 * builds show the splash layout for 2 seconds first. The choice runs in an AsyncTask whose result
 * leads either to the start or to an unsupported-mode toast.
 */
package com.solroren.sw.SWE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.IntentCompat;
import android.widget.Toast;

import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.corelib.utils.SWEConfigUtil;

public class SplashScreenActivity  extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean releaseEnabled =  Boolean.valueOf(SWEConfigUtil.instance().getConfig("release"));
        if (releaseEnabled)
        {
            new BackgroundInit().execute();
        }
        else
        {
            setContentView(R.layout.act_splash_screen);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new BackgroundInit().execute();
                }
            }, 2000);
        }

    }

    private class BackgroundInit extends AsyncTask<Void, Void, Class<? extends Activity>> {
        @Override
        protected Class<? extends Activity> doInBackground(Void... params) {
            Class<? extends Activity> clazz;
            DbDatabaseList.DbItem item = DbDatabaseList.getActive();

            // Without an active database, or when config_has_600dp is false for the device,
            // SalesWorks mode is used regardless of the stored mode.
            if (item == null || !getResources().getBoolean(R.bool.config_has_600dp)) {
                clazz = MobileModuleMode.MODE_SALESWORKS;
            } else {
                clazz = MobileModuleMode.get(item.mMMode);
            }
            return clazz;
        }

        @Override
        protected void onPostExecute(Class<? extends Activity> result) {
            // A null class falls through to the toast branch.
            if (result != null) {
                startLoginScreen(result);
                SplashScreenActivity.this.finish();
            } else {
                Toast.makeText(SplashScreenActivity.this, "Unsupported mode", Toast.LENGTH_LONG).show();
                Handler h = new Handler();
                // After the 2-second toast, the app falls back to SalesWorks.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashScreenActivity.this.finish();
                        startLoginScreen(MobileModuleMode.MODE_SALESWORKS);
                    }
                }, 2000);
            }
        }
    }

    private void startLoginScreen (Class<? extends Activity> activity) {
        Intent intent = new Intent(SplashScreenActivity.this, activity);

        // makeRestartActivityTask clears the existing task and makes the target its root, so Back
        // does not return to the splash.
        startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
    }
}
