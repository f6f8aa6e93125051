package com.solroren.sw.SWE.visit.utils;

import android.app.Activity;
import android.content.Intent;

import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.binders.Preferences;

public class VisitUtils {

    /** Opens the photos of the visit (the drawer's visit photo item). */
    public static void startVisitContent(Activity activity, long olCardId) {
        Intent intent = new Intent(activity, NewVisitPhotoActivity.class);
        intent.putExtra("olCardId", olCardId);
        // Limits are passed as [visit start, visit end].
        int[] photosLimits = {Preferences.getObj().getMaxCountOfPhotosOnVisitStart(), Preferences.getObj().getMaxCountOfPhotosOnVisitEnd()};
        intent.putExtra("PhotoOfTheVisitLimits", photosLimits);
        activity.startActivity(intent);
    }
}
