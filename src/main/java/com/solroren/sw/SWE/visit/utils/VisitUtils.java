package com.solroren.sw.SWE.visit.utils;

import android.app.Activity;
import android.content.Intent;

import com.solroren.sw.SWE.activities.NewVisitPhotoActivity;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class VisitUtils {

    /** Opens the photos of the visit (the drawer's visit photo item). */
    public static void startVisitContent(Activity activity, long olCardId) {
        Intent intent = new Intent(activity, NewVisitPhotoActivity.class);
        intent.putExtra("KEY_OLCARD_ID", olCardId);
        // Limits are passed as [visit start, visit end].
        int[] photosLimits = {((Number) UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_START.get()).intValue(), ((Number) UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_END.get()).intValue()};
        intent.putExtra("PhotoOfTheVisitLimits", photosLimits);
        activity.startActivity(intent);
    }
}
