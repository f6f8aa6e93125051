/*
 * Does the same start reporting as SWAppCompatActivity, for fragments and without the timeout. On
 * each start, it sends the English-locale screen name to SalesWorksTracker when getFragmentName
 * returns a resource id. It always logs a Firebase screen view, using the class's simple name when
 * no name id is given.
 */
package com.solroren.sw.corelib.tracking;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.utils.Utils;

public abstract class SWFragment extends Fragment{

    public abstract Integer getFragmentName();

    @Override
    public void onStart() {
        super.onStart();
        final Integer activityNameId = getFragmentName();
        if (activityNameId != null) {
            final String activityName = Utils.getStringInEnglishLocale(activityNameId, getActivity());
            SalesWorksTracker.getInstance().activityStart(activityName);
        }

        logScreenFirebaseAnalytics();
    }

    /*
    Log open screen to Firebase
     */
    private void logScreenFirebaseAnalytics() {
        String activityName = getFragmentName() == null ? null : Utils.getStringInEnglishLocale(getFragmentName(), getActivity());
        FirebaseHelper.logEventScreenView(getContext(), activityName == null ?
                getClass().getSimpleName() :
                activityName, getClass().getSimpleName());
    }
}
