/*
 * Hosts PosSparePartListFragment in the activity frame and defines the intent keys shared with
 * callers. Callers supply REQUEST_ID, REQUEST_TYPE, RO_MODE, COMMENT and SPARE_PARTS, and on save
 * the fragment returns COMMENT_OUT and SPARE_PARTS_OUT with RESULT_OK.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PosSparePartsActivity extends ToolbarActivity {

    public static final int REQUEST_CODE_DUMMY = 12346;

    public static final String REQUEST_ID = "PosSparePartsActivity.REQUEST_ID";
    public static final String REQUEST_TYPE = "PosSparePartsActivity.POS_REQUEST_TYPE";
    public static final String RO_MODE = "PosSparePartsActivity.RO_MODE";

    public static final String COMMENT = "PosSparePartsActivity.SPARE_PART_COMMENT";
    public static final String COMMENT_OUT = "PosSparePartsActivity.SPARE_PART_COMMENT_BACK";

    /**
     * The fragment casts this extra to ArrayList<PosSparePartModel>, so callers must pass that
     * type as a Serializable.
     */
    public static final String SPARE_PARTS = "PosSparePartsActivity.SPARE_PART_SPARE_PARTS";
    public static final String SPARE_PARTS_OUT = "PosSparePartsActivity.SPARE_PART_SPARE_PARTS_OUT";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The list fragment is added only when the frame is empty. After recreation the restored
        // fragment, with its saved list, is kept rather than replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            PosSparePartListFragment f = new PosSparePartListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, f)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_pos_spare_parts;
    }

    @Override
    protected boolean onBackPress() {
        // Records the back event in the log before returning true.
        Logger.log(Event.PosSparePartsList, Activity.Back);
        return true;

    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
