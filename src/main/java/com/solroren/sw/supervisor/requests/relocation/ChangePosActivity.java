/*
 * Lets the user narrow a Pos choice for a relocation request through four linked spinners (type,
 * brand, production year, serial) and returns the chosen Pos id to the caller. Each spinner's
 * selection goes through updateFields, which stores the new value and rebuilds the adapters of the
 * spinners below it from DbPosChanger, filtered by the choices above. The selected values are then
 * reselected. The four selection fields and the error flag survive recreation through the
 * instance-state bundle. Save returns a result only when a serial is chosen; otherwise the serial
 * label turns red until the user picks a serial.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbPosChanger;

public class ChangePosActivity extends ToolbarActivity {

    /**
     * Keys for the intent extras, the saved-state bundle and the result intent; BUNDLE_POS carries
     * both the incoming preselected id (-1 for none) and the outgoing result id.
     */
    public static final String EXTRAS_REQUEST_ID = "EXTRAS_REQUEST_ID";
    public static final String BUNDLE_POS = "BUNDLE_POS";
    public static final String BUNDLE_POS_TYPE = "BUNDLE_POS_TYPE";
    public static final String BUNDLE_POS_BRAND = "BUNDLE_POS_BRAND";
    public static final String BUNDLE_POS_YEAR = "BUNDLE_POS_YEAR";
    public static final String BUNDLE_POS_SERIAL_NO = "BUNDLE_POS_SERIAL_NO";
    public static final String BUNDLE_POS_ID = "EXTRAS_POS_ID";
    public static final String BUNDLE_ERROR_SERIAL = "BUNDLE_ERROR_SERIAL";

    private String mRequestId;
    /**
     * Selected ids, where null means nothing is chosen at that level; mPosId holds the serial
     * spinner's item id and is what Save returns.
     */
    private Integer mPosId;
    private Integer mPosType;
    private Integer mPosBrand;
    private Integer mPosYearProduction;
    private String mPosSerialNo;
    /**
     * While true, the serial label is painted red; it is set by a Save with no serial and cleared
     * only by a serial pick the user makes.
     */
    private boolean mErrorSerial = false;
    /**
     * Set by a touch on the serial spinner, so that only a user's pick, and not a setSelection
     * call from code, clears mErrorSerial.
     */
    private boolean mUserClick = false;

    private Spinner mPosTypeSpinner;
    private Spinner mPosBrandSpinner;
    private Spinner mPosYearSpinner;
    private Spinner mPosSerialSpinner;
    private TextView mSerialLabel;

    private PosChangeAdapter mPosTypeAdapter;
    private PosChangeAdapter mPosBrandAdapter;
    private PosChangeAdapter mPosYearAdapter;
    private PosChangeAdapter mPosSerialAdapter;

    @Override
    protected void onCreateActivity(Bundle savedInstance) {
        setActivityLayout(R.layout.act_change_pos);
        mSerialLabel = findViewById(R.id.act_change_pos_serial_number_label);
        // After recreation the values come from the bundle; a key left out because its field was
        // null reads back as 0.
        if (savedInstance != null) {
            mRequestId = savedInstance.getString(EXTRAS_REQUEST_ID);
            // a stored value of 0 means "not selected"
            mPosId = savedInstance.getInt(BUNDLE_POS_ID) == 0 ? null : Integer.valueOf(savedInstance.getInt(BUNDLE_POS_ID));
            mPosType = savedInstance.getInt(BUNDLE_POS_TYPE) == 0 ? null : Integer.valueOf(savedInstance.getInt(BUNDLE_POS_TYPE));
            mPosBrand = savedInstance.getInt(BUNDLE_POS_BRAND) == 0 ? null : Integer.valueOf(savedInstance.getInt(BUNDLE_POS_BRAND));
            mPosYearProduction = savedInstance.getInt(BUNDLE_POS_YEAR) == 0 ? null : Integer.valueOf(savedInstance.getInt(BUNDLE_POS_YEAR));
            mPosSerialNo = savedInstance.getString(BUNDLE_POS_SERIAL_NO);
        } else {
            // First launch: the caller passes the request id and a preselected Pos id, where -1
            // means none.
            mRequestId = getIntent().getExtras().getString(EXTRAS_REQUEST_ID);
            int tmpPosId = getIntent().getExtras().getInt(BUNDLE_POS);
            mPosId = tmpPosId != -1 ? tmpPosId : null;
        }
        // The adapters start with every entry for the request, unfiltered; initSelectedItems below
        // replaces the lower three with filtered ones.
        mPosTypeAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.TYPE);
        mPosTypeAdapter.addAll(DbPosChanger.getPosTypes(mRequestId));
        mPosBrandAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.BRAND);
        mPosBrandAdapter.addAll(DbPosChanger.getPosBrands(mRequestId));
        mPosYearAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.YEAR);
        mPosYearAdapter.addAll(DbPosChanger.getProductionYears(mRequestId));
        mPosSerialAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.SERIAL);
        mPosSerialAdapter.addAll(DbPosChanger.getPosSerials(mRequestId));

        mPosTypeSpinner = findViewById(R.id.act_change_pos_type);
        mPosTypeSpinner.setAdapter(mPosTypeAdapter);
        mPosTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);
        mPosBrandSpinner = findViewById(R.id.act_change_pos_brand);
        mPosBrandSpinner.setAdapter(mPosBrandAdapter);
        mPosBrandSpinner.setOnItemSelectedListener(onItemSelectedListener);
        mPosYearSpinner = findViewById(R.id.act_change_pos_year);
        mPosYearSpinner.setAdapter(mPosYearAdapter);
        mPosYearSpinner.setOnItemSelectedListener(onItemSelectedListener);
        mPosSerialSpinner = findViewById(R.id.act_change_pos_serial_number);
        mPosSerialSpinner.setAdapter(mPosSerialAdapter);
        mPosSerialSpinner.setOnItemSelectedListener(onItemSelectedListener);
        // Returning false lets the spinner still handle the touch and open its dropdown; the flag
        // only marks that the next serial selection came from the user.
        mPosSerialSpinner.setOnTouchListener((v, event) -> {
            mUserClick = true;
            return false;
        });
        mSerialLabel = findViewById(R.id.act_change_pos_serial_number_label);

        // Applies the restored or preselected values top-down before the label color is painted.
        initSelectedItems();
        if (savedInstance != null) {
            mErrorSerial = savedInstance.getBoolean(BUNDLE_ERROR_SERIAL);
        }
        updateSerialColor();

        setTitle(R.string.label_relocation_request_select_pos);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null fields are left out rather than stored, so onCreateActivity reads them back as 0
        // and turns them into null.
        outState.putString(EXTRAS_REQUEST_ID, mRequestId);
        if (mPosId != null) {
            outState.putInt(BUNDLE_POS_ID, mPosId);
        }
        if (mPosType != null) {
            outState.putInt(BUNDLE_POS_TYPE, mPosType);
        }
        if (mPosBrand != null) {
            outState.putInt(BUNDLE_POS_BRAND, mPosBrand);
        }
        if (mPosYearProduction != null) {
            outState.putInt(BUNDLE_POS_YEAR, mPosYearProduction);
        }
        if (mPosSerialNo != null) {
            outState.putString(BUNDLE_POS_SERIAL_NO, mPosSerialNo);
        }
        outState.putBoolean(BUNDLE_ERROR_SERIAL, mErrorSerial);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.label_save)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_action_bar_save:
                // Only a chosen serial counts as a result; type, brand and year act as filters and
                // are not returned.
                if (mPosId != null) {
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_POS, mPosId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.label_relocation_request_serial_no_not_selected, Toast.LENGTH_SHORT).show();
                    // Marks the serial label red until the user picks a serial.
                    mErrorSerial = true;
                    updateSerialColor();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_relocation_request_select_pos;
    }

    /**
     * Reapplies the stored selections in cascade order: each lower adapter is rebuilt with the
     * filters above it before its own value is looked up, so every position comes from the list
     * that spinner will show. Year and serial are both rebuilt before either is selected.
     * mUserClick is cleared so these selections from code do not clear the error flag.
     */
    private void initSelectedItems() {
        mUserClick = false;
        if (mPosType != null) {
            mPosTypeSpinner.setSelection(mPosTypeAdapter.getPosition(mPosType));
        }
        updatePosBrandSpinner();
        if (mPosBrand != null) {
            mPosBrandSpinner.setSelection(mPosBrandAdapter.getPosition(mPosBrand));
        }
        updateYearSpinner();
        updateSerialSpinner();
        if (mPosYearProduction != null) {
            mPosYearSpinner.setSelection(mPosYearAdapter.getPosition(mPosYearProduction));
        }
        if (mPosId != null) {
            mPosSerialSpinner.setSelection(mPosSerialAdapter.getPosition(mPosId));
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    /**
     * One listener serves all four spinners: it passes the chosen item's id into the slot for that
     * spinner and the current field values into the other three, which appropriation then treats
     * as unchanged.
     */
    private final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            switch (adapterView.getId()) {
                case R.id.act_change_pos_type:
                    updateFields((int) id, mPosBrand, mPosYearProduction, mPosId);
                    break;
                case R.id.act_change_pos_brand:
                    updateFields(mPosType, (int) id, mPosYearProduction, mPosId);
                    break;
                case R.id.act_change_pos_year:
                    updateFields(mPosType, mPosBrand, (int) id, mPosId);
                    break;
                // The error highlight is cleared only when the touch flag shows the user made this
                // pick; the flag is then reset so a later selection from code does not count.
                case R.id.act_change_pos_serial_number:
                    updateFields(mPosType, mPosBrand, mPosYearProduction, (int) id);
                    if (mUserClick) {
                        mErrorSerial = false;
                        updateSerialColor();
                        mUserClick = false;
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Applies a new selection top-down: each changed level stores its value, with an item id of -1
     * becoming null, and rebuilds the adapters below it. For example, picking type 5 stores
     * mPosType = 5 and reloads brands, years and serials for type 5. The unchanged brand, year and
     * serial arguments fall through without effect.
     */
    private void updateFields(Integer posType, Integer posBrand, Integer posYear, Integer posSerial) {

        Integer newPosType = appropriation(mPosType, posType);
        if (newPosType != Integer.MIN_VALUE) {
            mPosType = newPosType != -1 ? newPosType : null;
            updatePosBrandSpinner();
            updateYearSpinner();
            updateSerialSpinner();
        }

        Integer newPosBrand = appropriation(mPosBrand, posBrand);
        if (newPosBrand != Integer.MIN_VALUE) {
            mPosBrand = newPosBrand != -1 ? newPosBrand : null;
            updateYearSpinner();
            updateSerialSpinner();
        }

        Integer newPosYear = appropriation(mPosYearProduction, posYear);
        if (newPosYear != Integer.MIN_VALUE) {
            mPosYearProduction = newPosYear != -1 ? newPosYear : null;
            updateSerialSpinner();
        }

        Integer newPosSerial = appropriation(mPosId, posSerial);
        if (newPosSerial != Integer.MIN_VALUE) {
            mPosId = newPosSerial != -1 ? newPosSerial : null;
        }

        // The lower three spinners may hold freshly built adapters, so they are pointed back at
        // the kept values; a null value is looked up as id 0.
        mPosBrandSpinner.setSelection(mPosBrandAdapter.getPosition(mPosBrand != null ? mPosBrand : 0));
        mPosYearSpinner.setSelection(mPosYearAdapter.getPosition(mPosYearProduction != null ? mPosYearProduction : 0));
        mPosSerialSpinner.setSelection(mPosSerialAdapter.getPosition(mPosId != null ? mPosId : 0));
    }

    /**
     * Replaces the brand adapter with brands filtered by the chosen type, or not filtered by type
     * when none is chosen; callers reselect the brand afterwards.
     */
    private void updatePosBrandSpinner() {
        mPosBrandAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.BRAND);
        mPosBrandAdapter.addAll(DbPosChanger.getPosBrands(mRequestId, mPosType == null ? null : mPosType.toString()));
        mPosBrandSpinner = findViewById(R.id.act_change_pos_brand);
        mPosBrandSpinner.setAdapter(mPosBrandAdapter);
    }

    /**
     * Years are filtered by type and brand; either filter is passed as null when that level has no
     * choice.
     */
    private void updateYearSpinner() {
        mPosYearAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.YEAR);
        mPosYearAdapter.addAll(DbPosChanger.getProductionYears(mRequestId,
                                                                        mPosType == null ? null : mPosType.toString(),
                                                                        mPosBrand != null ? mPosBrand.toString() : null));
        mPosYearSpinner = findViewById(R.id.act_change_pos_year);
        mPosYearSpinner.setAdapter(mPosYearAdapter);
    }

    /**
     * Serials are filtered by all three choices above, each passed as its id's text or as null.
     */
    private void updateSerialSpinner() {
        mPosSerialAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.SERIAL);
        mPosSerialAdapter.addAll(DbPosChanger.getPosSerials(mRequestId,
                mPosType == null ? null : mPosType.toString(),
                mPosBrand == null ? null : mPosBrand.toString(),
                mPosYearProduction != null ? mPosYearProduction.toString() : null));
        mPosSerialSpinner = findViewById(R.id.act_change_pos_serial_number);
        mPosSerialSpinner.setAdapter(mPosSerialAdapter);
    }

    private void updateSerialColor() {
        // Red marker color while the serial is flagged as missing, the normal text color
        // otherwise.
        mSerialLabel.setTextColor(ContextCompat.getColor(this, mErrorSerial ? R.color._color_audit_red_marker : R.color.c__text_color_600));
    }

    // returns Integer.MIN_VALUE when the value did not change, otherwise the new value
    private Integer appropriation(Integer oldValue, Integer newValue) {

        // Worked cases: old 3 and new 3 gives MIN_VALUE; old null and new null also gives
        // MIN_VALUE, since the presence bits XOR to 0 and oldValue is null; old 3 and new 7 gives
        // 7; old null and new 7 gives 7, because the presence bits differ.
        int nullSafeOldValueHas = ((oldValue == null) ? 0 : 1);
        int nullSafeNewValueHas = ((newValue == null) ? 0 : 1);
        if (
                ((nullSafeOldValueHas ^ nullSafeNewValueHas) == 0) &&
                ((oldValue == null) || oldValue.equals(newValue))
           ) {
            return Integer.MIN_VALUE;
        }
        return newValue;
    }
}
