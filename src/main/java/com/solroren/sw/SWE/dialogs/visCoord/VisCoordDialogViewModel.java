/*
 * Turns VISIT_COORD notifier events into LiveData updates. The constructor registers a Runnable,
 * and each event sets a new Object, so observers fire on every event. onCleared unregisters the
 * same Runnable.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.mainDb.Notifier;

public class VisCoordDialogViewModel extends ViewModel {
    public final static Object NULL_COORD_UPDATE_OBJECT = new Object();
    private final Runnable mVisitCoordinatesUpdate = () -> gpsOutletContentObserver();
    private final MutableLiveData<Object> mCoordUpdateLiveData = new MutableLiveData<>();

    public VisCoordDialogViewModel() {
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
    }

    private void gpsOutletContentObserver() {
        // LiveData.setValue must run on the main thread, so the notifier has to call this Runnable
        // there.
        getCoordUpdateLiveData().setValue(new Object());
    }

    @Override
    protected void onCleared() {
        unRegisterFromCoordUpdate();
        super.onCleared();
    }

    public MutableLiveData<Object> getCoordUpdateLiveData() {
        return mCoordUpdateLiveData;
    }

    public void unRegisterFromCoordUpdate() {
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
    }
}
