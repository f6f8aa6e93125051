/*
 * Edits one movement request record for the POS named by the caller, with a destination (a picked
 * outlet or a typed outlet code), a warehouse, an expected date, a reason and a comment.
 * onCreateAct loads the request model, binds the widgets, fills them from the model, loads both
 * spinners and then enables or disables the controls. The outlet picker returns through
 * onActivityResult and writes straight into the model. The other fields are copied into the model
 * only by saveModel, which runs from the back-press dialog after canSave passes;
 * DbPosRequestForMovement.set then stores the model.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.directory.outlets.OutletListActivity;
import com.solroren.sw.SWE.pos.db.relocation.DbOutlets;
import com.solroren.sw.SWE.pos.db.relocation.DbPosReasons;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForMovement;
import com.solroren.sw.SWE.pos.db.relocation.DbPosWarehouses;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Calendar;

public class PosRequestForMovementActivity extends BaseActionBarFrAct implements View.OnClickListener,
        CheckBoxWidget.OnCheckedChangeListener {

    private TextView mNameView;
    private InputWidget mCommentInput;
    private InputWidget mExpectedOutletCode;
    private DateOnlyWidget mExpectedDate;
    private SpinnerWidget mWarehouseSpinner;
    private SpinnerWidget mReasonSpinner;
    private View mOutletButton;
    private TextView mOutletValue;
    private CheckBoxWidget mOutletUnavailableCheckBox;

    /**
     * Outlet id from the launching intent, or 0 if the extra is absent (the Bundle default). With
     * the POS id it finds the request when no request id is given, and it is handed to the outlet
     * picker.
     */
    private long                                       mOutletId = 0;
    private String                                     mPosName;
    /**
     * The request being edited. onActivityResult changes olIdTo on it directly, while every other
     * field changes only in saveModel.
     */
    private DbPosRequestForMovement.PosRequestForMovementModel mRequestModel;
    /**
     * When true, every control is disabled and back press leaves without asking, whatever canEdit
     * says.
     */
    private boolean                                    mReadOnly;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.act_pos_request_for_movement);

        Bundle extra = getIntent().getExtras();

        // The keys carry the PosRelocationRequestActivity prefix, so a caller must put its extras
        // under exactly these strings.
        mOutletId = extra.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String requestId = extra.getString("PosRelocationRequestActivity.REQUEST_ID");
        int posId = extra.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = extra.getString("PosRelocationRequestActivity.POS_NAME");
        // mReadOnly is taken from the EDIT_MODEL extra as it stands; an absent key gives false, so
        // editing is allowed.
        mReadOnly = extra.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");

        // An explicit request id takes priority; otherwise the request is looked up by the outlet
        // id and POS id pair.
        if (requestId != null)
            mRequestModel = DbPosRequestForMovement.get(requestId);
        else
            mRequestModel = DbPosRequestForMovement.get(mOutletId, posId);

        // The order matters. Views must be bound before populateView writes to them, and
        // updateViewState runs last because it reads the unavailable checkbox state that
        // populateView sets.
        initView();
        populateView();
        populateSpinner();
        updateViewState();
    }

    @Override
    public void onBackPressed() {
        // When the screen is read-only or the model cannot be edited, nothing can have changed, so
        // the activity closes without prompting.
        if (mReadOnly)
            finish();
        else {
            if (!mRequestModel.canEdit)
                finish();
            else {
                final MessageDialog dialog = new MessageDialog(this,
                        Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)), false);
                dialog.setOnButton(R.string.label_pos_save, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If the check fails, the activity stays open and lists the required
                        // fields; the model is neither updated nor stored.
                        if (canSave()) {
                            saveModel();
                            DbPosRequestForMovement.set(mRequestModel);
                            finish();
                        } else
                            showCantSaveDialog();

                    }
                });
                // Cancel closes without calling set, so widget edits and any olIdTo set in memory
                // by the picker are not persisted.
                dialog.setCancelButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog.show();
            }
        }
    }

    @Override
    protected void onInitActionBar() {
        getSWActionBar().initActionBar(new AbsActionBarAdapter() {
        });
    }

    /**
     * The outlet button, registered in initView, is the only view using this listener, so any
     * click opens the outlet list. Request code 1 is matched again in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, OutletListActivity.class);
        intent.putExtra("ROUTE_ID_KEY", -1);
        intent.putExtra("START_FROM_RELOCATION", true);
        intent.putExtra("OUTLET_ID", mOutletId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        updateViewState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned id of 0 clears the destination. An id of -1 is stored but shows no name,
        // which matches populateView skipping -1. Any other id is looked up for its name. For
        // example, a return of 42 sets olIdTo to 42 and the label shows outlet 42's name.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            long outletId = data.getLongExtra("OUTLET_ID", 0);
            if (outletId != 0) {
                mRequestModel.olIdTo = outletId;
                if (outletId != -1)
                    mOutletValue.setText(DbOutlets.get(outletId).oLName);
            } else
                mRequestModel.olIdTo = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    private void initView() {
        mNameView = (TextView)findViewById(R.id.act_pos_request_for_movement_name);
        mCommentInput = (InputWidget) findViewById(R.id.act_pos_request_for_movement_comment);
        mExpectedOutletCode = (InputWidget)findViewById(R.id.act_pos_request_for_movement_expected_ol_code);
        mExpectedDate = (DateOnlyWidget) findViewById(R.id.act_pos_request_for_movement_date);
        mWarehouseSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_movement_warehouse);
        mOutletButton = findViewById(R.id.act_pos_request_for_movement_outlet);
        mOutletValue = (TextView) findViewById(R.id.act_pos_request_for_movement_outlet_name);
        mReasonSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_movement_reason);
        mOutletUnavailableCheckBox = (CheckBoxWidget)findViewById(R.id.act_pos_request_for_movement_outlet_unavailable);
        mOutletButton.setOnClickListener(this);
        mOutletUnavailableCheckBox.setOnCheckedCheckListener(this);

        // Expected date can't be in the past
        mExpectedDate.setOnDataChanged(new DateOnlyWidget.OnDateChangedListener() {
            @Override
            public void onDateChanged(View view, Calendar newData) {
                // Any date before the value from Utils.getInstanceDateOnly is replaced by that
                // value, and a dialog explains why. An equal date passes, since only before is
                // tested.
                Calendar expectedDate = Utils.getInstanceDateOnly();
                if (newData.before(expectedDate)) {
                    mExpectedDate.setDateTime(expectedDate);
                    new MessageDialog(PosRequestForMovementActivity.this,
                            3000,
                            R.string.msg_pos_request_relocation_invalid_expacted_date).show();
                }
            }
        });
    }

    private void populateView() {
        mNameView.setText(mPosName);
        mCommentInput.setValue(mRequestModel.comment);
        // A null expected date leaves the widget at its own default, and saveModel then stores
        // that value.
        if (mRequestModel.expectedDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            mExpectedDate.setDateTime(calendar);
        }
        // A destination id shows its outlet name, and a stored code checks the checkbox. If both
        // are set, the code branch runs second, so the checkbox ends up checked. If neither is
        // set, the checkbox keeps its layout state.
        if (mRequestModel.olIdTo != null
                && mRequestModel.olIdTo != -1) {
            mOutletValue.setText(DbOutlets.get(mRequestModel.olIdTo).oLName);
            mOutletUnavailableCheckBox.setChecked(false);
        }

        if (mRequestModel.olCodeTo != null) {
            mExpectedOutletCode.setValue(mRequestModel.olCodeTo);
            mOutletUnavailableCheckBox.setChecked(true);
        }
    }

    private void populateSpinner() {
        // Warehouses are listed for the customer of the source outlet olIdFrom. Position 0 is the
        // default, and canSave treats it as no choice made.
        mWarehouseSpinner.initSpinner(DbBase.open(DbPosWarehouses.createPosWarehouseList(DbOutlets.get(mRequestModel.olIdFrom).custId)),
                DbPosWarehouses.PosWarehouseModel.class);
        mWarehouseSpinner.setSelectedPosition(0);
        // A linear search restores the saved warehouse by posWId; if no entry matches, position 0
        // stays selected.
        if (mRequestModel.posWId != null) {
            BaseAdapter adapter = mWarehouseSpinner.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (((DbPosWarehouses.PosWarehouseModel)adapter.getItem(i)).posWId.equals(mRequestModel.posWId)) {
                    mWarehouseSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }

        mReasonSpinner.initSpinner(DbBase.open(DbPosReasons.createPosMovementReasonList()),
                DbPosReasons.PosReasonModel.class);
        // With more than one reason, position 1 is preselected, so canSave's position-0 test
        // passes without any user action. For example, 3 reasons select position 1, but with a
        // single reason it sits at position 0 and canSave fails until the list changes.
        if (mReasonSpinner.getAdapter().getCount() > 1)
            mReasonSpinner.setSelectedPosition(1);
        else
            mReasonSpinner.setSelectedPosition(0);

        // A saved reason overrides the default when one entry has a matching reasonId; otherwise
        // the default stays.
        if (mRequestModel.reason != null) {
            BaseAdapter adapter = mReasonSpinner.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (((DbPosReasons.PosReasonModel)adapter.getItem(i)).reasonId == mRequestModel.reason) {
                    mReasonSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    private void updateViewState() {
        // When editable, the checkbox switches between picking an outlet and typing a code:
        // checked enables only the code input, unchecked enables only the outlet button.
        // onCheckedChanged reruns this on every toggle.
        if (mRequestModel.canEdit && !mReadOnly) {
            mOutletButton.setEnabled(!mOutletUnavailableCheckBox.isChecked());
            mExpectedOutletCode.setEnabled(mOutletUnavailableCheckBox.isChecked());
        } else {
            // In any non-editable case every input is disabled, including the checkbox, so the
            // form cannot be changed.
            mCommentInput.setEnabled(false);
            mExpectedDate.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mOutletButton.setEnabled(false);
            mReasonSpinner.setEnabled(false);
            mExpectedOutletCode.setEnabled(false);
            mOutletUnavailableCheckBox.setEnabled(false);
            mOutletUnavailableCheckBox.setEnabled(false);
        }
    }

    private void saveModel() {
        // Only one form of destination is kept. Checked stores the typed code and clears olIdTo;
        // unchecked clears the code and keeps the olIdTo set by the picker.
        if (mOutletUnavailableCheckBox.isChecked()) {
            mRequestModel.olCodeTo = mExpectedOutletCode.getValue();
            mRequestModel.olIdTo = null;
        } else
            mRequestModel.olCodeTo = null;
        // The selections are read from the adapters at their current positions, so populateSpinner
        // must have run before this.
        mRequestModel.posWId = ((DbPosWarehouses.PosWarehouseModel)mWarehouseSpinner.getAdapter().getItem(mWarehouseSpinner.getSelectedPosition())).posWId;
        // The date is stored as a Julian day number, the same form that populateView converts back
        // into a Calendar.
        mRequestModel.expectedDate = JulianDay.dateToJulianDay(mExpectedDate.getDateTime());
        mRequestModel.comment = mCommentInput.getValue();
        mRequestModel.reason = ((DbPosReasons.PosReasonModel)mReasonSpinner.getAdapter().getItem(mReasonSpinner.getSelectedPosition())).reasonId;
    }

    private boolean canSave() {
        // Position 0 counts as not chosen for both spinners. The destination rule follows the
        // checkbox: a non-empty code when checked, a non-null olIdTo when unchecked. For example,
        // unchecked with no outlet picked leaves olIdTo null, so the result is false. An olIdTo of
        // -1 counts as filled.
        boolean isFilled = mWarehouseSpinner.getSelectedPosition() != 0
                && (mOutletUnavailableCheckBox.isChecked() ?
                        !TextUtils.isEmpty(mExpectedOutletCode.getValue())
                        : mRequestModel.olIdTo != null)
                && mExpectedDate.getDateTime() != null
                && mReasonSpinner.getSelectedPosition() != 0;
        return isFilled;
    }

    private void showCantSaveDialog() {
        // The soft keyboard is hidden first so it does not cover the dialog. This only happens
        // when a view has focus, because the window token comes from that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);

        // The message always names all four required fields, not just the missing ones; the second
        // name depends on the checkbox state.
        String requiredFieldName = TextUtils.join(", ", new String[]{getString(R.string.label_pos_warehouse),
                mOutletUnavailableCheckBox.isChecked() ? getString(R.string.label_pos_expected_ol_code)
                        : getString(R.string.label_pos_outlet),
                getString(R.string.label_pos_expected_date),
                getString(R.string.label_pos_movement_reason)});
        MessageDialog dialog = new MessageDialog(this, Html.fromHtml(requiredFieldName), true);
        dialog.setTitle(R.string.label_pos_required_fields);
        dialog.show();
    }
}
