/*
 * Shows the daily plan types read from DbDailyPlans once the view exists. A tap logs a click and
 * opens DailyPlansActivity with the tapped type's key as an extra.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesModel;
import com.solroren.sw.SWE.directory.daily_plans.adapters.DailyPlansTypeAdapter;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

/**
 * The daily plan types; a tap opens DailyPlansActivity with the type's key.
 */
public class DailyPlansTypesFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The types are queried again each time the view is created.
        setListAdapter(new DailyPlansTypeAdapter(requireContext(), DbDailyPlans.getDailyPlansTypes()));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Logger.log(Event.DailyPlansTypes, Activity.Click);
        // The cast holds because the adapter is built over the types model list.
        DailyPlansTypesModel type = (DailyPlansTypesModel) getListAdapter().getItem(position);
        startActivity(new Intent(requireContext(), DailyPlansActivity.class)
                .putExtra(DailyPlansActivity.EXTRAS_DAILY_PLAN_TYPE_TAG, type.key));
    }
}
