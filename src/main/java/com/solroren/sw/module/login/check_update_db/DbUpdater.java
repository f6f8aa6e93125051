/*
 * Upgrades the active database on a background thread as soon as this view model is created, then
 * reports completion through a one-shot live data. Observers attach through
 * observOnCheckUpdateComple with a lifecycle owner. The worker thread waits two seconds, runs the
 * upgrade on the active database's full path, and then posts "done".
 */
package com.solroren.sw.module.login.check_update_db;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.ActionLiveData;

public class DbUpdater extends AndroidViewModel {

    //region Internal fields
    private ActionLiveData<String> mOnCheckUpdateComplete = new ActionLiveData<>();
    //endregion

    //region Constructor
    public DbUpdater(@NonNull Application application) {
        super(application);

        // The upgrade starts in the constructor, so each new instance begins its own upgrade. A
        // ViewModelProvider hands back the same instance within its scope, so a recreated owner
        // does not start a second run.
        startCheckUpdate();
    }
    //endregion

    //region Methods
    public void observOnCheckUpdateComple(LifecycleOwner owner, Observer<String> observer) {
        mOnCheckUpdateComplete.observe(owner, observer);
    }
    //endregion


    private void startCheckUpdate() {
        new Thread(() -> {
            try {
                // An interrupt during the wait is only printed, and the upgrade still runs.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CoreApplication.upgradeDb(SettingsDbProvider.getDbFullPath(MainDbProvider.getActiveDbName()));
            // The posted string carries no status and is sent only after upgradeDb returns.
            mOnCheckUpdateComplete.postAction("done");
        }).start();
    }
}
