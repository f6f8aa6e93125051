package com.solroren.sw.SWE.visit.visit_pref;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * "Can't visit" screen of an outlet: the visit is opened (KEY_VISIT_MODE 1 new, 2 today's last visit),
 * {@link OutletAvailabilityFragment} marks it inaccessible and takes the reason and a comment; Save
 * stores the visit (RESULT_OK), Back drops it (RESULT_CANCELED). Extras: KEY_OUTLET_ID, KEY_ROUTE_ID.
 */
public class OutletAvailabilityActivity extends ToolbarActivity {
    private static final String TAG_FRAGMENT = "OutletAvailabilityFragment";

    private BizModel mBizModel;
    private long mOutletId;
    private boolean mIsNewVisit;

    @Override
    protected int getDrawerState(Bundle savedState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_visit_outlet_availability;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_visit_outlet_availability);
        Bundle extras = getIntent().getExtras();
        mOutletId = extras.getLong("KEY_OUTLET_ID");
        mIsNewVisit = extras.getInt("KEY_VISIT_MODE") == 1;
        if (savedInstanceState != null)
            mBizModel = BizModel.getActive();
        else if (mIsNewVisit)
            mBizModel = BizModel.create(extras.getLong("KEY_ROUTE_ID"), mOutletId, null);
        else
            mBizModel = BizModel.get(mOutletId);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_frame_layout, new OutletAvailabilityFragment(), TAG_FRAGMENT)
                    .commit();
    }

    public BizModel getBizModel() {
        return mBizModel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.ab_activity_save, Menu.NONE, R.string.activity_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ab_activity_save) {
            OutletAvailabilityFragment fragment = (OutletAvailabilityFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (fragment != null)
                fragment.saveComment();
            finishVisit(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onBackPress() {
        finishVisit(false);
        return false;
    }

    /** Saves or cancels the visit off the main thread, then closes with RESULT_OK or RESULT_CANCELED. */
    private void finishVisit(boolean save) {
        final long olCardId = mBizModel.getVisit().getOlCardId();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                BizController controller = new BizController(mOutletId);
                controller.init(mIsNewVisit, olCardId, mOutletId);
                if (save)
                    controller.save(olCardId, false, false);
                else
                    controller.cancel(olCardId, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                setResult(save ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }.execute();
    }
}
