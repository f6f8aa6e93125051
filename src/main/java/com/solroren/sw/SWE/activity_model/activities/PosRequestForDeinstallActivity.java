/*
 * Shows the form for one request to deinstall a piece of equipment from an outlet, and saves it
 * when the user chooses to. onCreateAct loads the request model, either by its request id or by
 * outlet and equipment id, and then fills the widgets from it. saveModel copies the widget values
 * back into the model, and DbPosRequestForDeinstall.set stores it. The back-press dialog is the
 * only path that saves, and it saves only when canSave finds a warehouse, a date and a reason
 * chosen.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Context;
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
import com.solroren.sw.SWE.pos.db.relocation.DbOutlets;
import com.solroren.sw.SWE.pos.db.relocation.DbPosReasons;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForDeinstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosWarehouses;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Calendar;

public class PosRequestForDeinstallActivity extends BaseActionBarFrAct
{
    private TextView mNameView;
    private InputWidget mCommentInput;
    private DateOnlyWidget mExpectedDate;
    private SpinnerWidget mWarehouseSpinner;
    private SpinnerWidget mReasonSpinner;

    /**
     * Loaded once in onCreateAct; only saveModel writes the widget values back into it, just
     * before it is stored.
     */
    private DbPosRequestForDeinstall.PosRequestForDeinstallModel mRequestModel;
    /**
     * Comes from the intent extras and is shown in the name view, not taken from the model.
     */
    private String mPosName;
    /**
     * Read from the EDIT_MODEL extra; when true every input is disabled and back closes the screen
     * without asking.
     */
    private boolean mReadOnly;

    @Override
    protected void onCreateAct(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_pos_request_for_deinstall);

        Bundle arguments = getIntent().getExtras();

        long outletId = arguments.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String modelId = arguments.getString("PosRelocationRequestActivity.REQUEST_ID");
        int posId = arguments.getInt("PosRelocationRequestActivity.POS_ID");
        mPosName = arguments.getString("PosRelocationRequestActivity.POS_NAME");
        mReadOnly = arguments.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");

        // A request id means an existing request is opened; otherwise the model is looked up by
        // outlet and equipment id.
        if (modelId != null)
            mRequestModel = DbPosRequestForDeinstall.get(modelId);
        else
            mRequestModel = DbPosRequestForDeinstall.get(outletId, posId);

        // The steps must run in this order: the widget fields are null until initView, the
        // spinners need the model's outlet id, and disabling comes last so it applies to widgets
        // that are already filled.
        initView();
        populateView();
        populateSpinner();
        updateViewState();
    }

    @Override
    public void onBackPressed()
    {
        // Read-only screens and requests the model marks as not editable close at once; only
        // editable ones ask whether to save.
        if (mReadOnly)
            finish();
        else if (mRequestModel.canEdit)
        {
            final MessageDialog dialog = new MessageDialog(this, Html.fromHtml(getString(R.string.msg_pos_request_save_or_cancel)), false);
            dialog.setOnButton(R.string.label_pos_save, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    // If a required field is missing, the dialog is already dismissed and the
                    // activity stays open, so the user can complete the form.
                    if (canSave())
                    {
                        saveModel();
                        DbPosRequestForDeinstall.set(mRequestModel);
                        finish();
                    }
                    else
                        showCantSaveDialog();
                }
            });
            dialog.setCancelButton(R.string.label_cancel, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
        else
            finish();
    }

    @Override
    protected void onInitActionBar()
    {
        getSWActionBar().initActionBar(new AbsActionBarAdapter()
        {

        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    private void initView()
    {
        mNameView =  (TextView) findViewById(R.id.act_pos_request_for_deinstall_name);

        mCommentInput = (InputWidget) findViewById(R.id.act_pos_request_for_deinstall_comment);
        mExpectedDate = (DateOnlyWidget) findViewById(R.id.act_pos_request_for_deinstall_date);

        mWarehouseSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_deinstall_warehouse);
        mReasonSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_deinstall_reason);

        // Any date before today is replaced with today and a message is shown, so a past expected
        // date can never reach saveModel.
        mExpectedDate.setOnDataChanged(new DateOnlyWidget.OnDateChangedListener() {
            @Override
            public void onDateChanged(View sender, Calendar newData) {
                Calendar today = Utils.getInstanceDateOnly();

                if(newData.before(today))
                {
                    mExpectedDate.setDateTime(today);
                    new MessageDialog(PosRequestForDeinstallActivity.this, 3000,
                        R.string.msg_pos_request_relocation_invalid_expacted_date).show();
                }
            }
        });
    }

    private void populateView()
    {
        mNameView.setText(mPosName);
        mCommentInput.setValue(mRequestModel.comment);

        // With no stored date the widget keeps whatever it starts with, and canSave then rejects a
        // null date. Stored dates are Julian day numbers and are converted to a Calendar here.
        if (mRequestModel.expectedDate != null)
        {
            Calendar expectedDate = Calendar.getInstance();
            expectedDate.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            mExpectedDate.setDateTime(expectedDate);
        }
    }

    private void populateSpinner()
    {
        // Warehouses are limited to the customer of the request's outlet, looked up through the
        // model's outlet id.
        mWarehouseSpinner.initSpinner(DbBase.open(DbPosWarehouses.createPosWarehouseList(DbOutlets.get(mRequestModel.olId.longValue()).custId)),
                DbPosWarehouses.PosWarehouseModel.class);
        mWarehouseSpinner.setSelectedPosition(0);

        // Stored ids are found by a linear scan of the adapter; if none matches, the selection
        // stays at position 0, which canSave treats as nothing chosen.
        if (mRequestModel.posWId != null)
        {
            BaseAdapter adapter = mWarehouseSpinner.getAdapter();

            for (int i = 0; i < adapter.getCount(); ++i)
            {
                DbPosWarehouses.PosWarehouseModel warehouseModel = (DbPosWarehouses.PosWarehouseModel) adapter.getItem(i);
                if(warehouseModel.posWId.equals(mRequestModel.posWId))
                {
                    mWarehouseSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }

        mReasonSpinner.initSpinner(DbBase.open(DbPosReasons.createPosDeinstallReasonList()), DbPosReasons.PosReasonModel.class);
        mReasonSpinner.setSelectedPosition(0);

        if (mRequestModel.reason != null)
        {
            BaseAdapter adapter = mReasonSpinner.getAdapter();

            for (int i = 0; i < adapter.getCount(); ++i)
            {
                DbPosReasons.PosReasonModel reasonModel = (DbPosReasons.PosReasonModel) adapter.getItem(i);
                if (reasonModel.reasonId == mRequestModel.reason)
                {
                    mReasonSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Disables only; nothing here re-enables widgets, so the layout's default enabled state stands
     * for editable requests.
     */
    private void updateViewState()
    {
        if (!mRequestModel.canEdit || mReadOnly)
        {
            mCommentInput.setEnabled(false);
            mExpectedDate.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mReasonSpinner.setEnabled(false);
        }
    }

    private void saveModel()
    {
        DbPosWarehouses.PosWarehouseModel warehouseModel = (DbPosWarehouses.PosWarehouseModel) mWarehouseSpinner.getAdapter()
                .getItem(mWarehouseSpinner.getSelectedPosition());
        mRequestModel.posWId = warehouseModel.posWId;
        // The date is stored back as a Julian day number, the same form populateView reads.
        mRequestModel.expectedDate = JulianDay.dateToJulianDay(mExpectedDate.getDateTime());

        DbPosReasons.PosReasonModel reasonModel = (DbPosReasons.PosReasonModel) mReasonSpinner.getAdapter()
                .getItem(mReasonSpinner.getSelectedPosition());
        mRequestModel.reason = reasonModel.reasonId;

        mRequestModel.comment = mCommentInput.getValue();
    }

    private boolean canSave()
    {
        boolean isOk = true;

        // Position 0 counts as unset. For example, warehouse 2 with reason 0 fails the check, and
        // the save is refused.
        if (mWarehouseSpinner.getSelectedPosition()==0
                || mExpectedDate.getDateTime() == null
                || mReasonSpinner.getSelectedPosition()==0)
            isOk = false;

        return isOk;
    }

    private void showCantSaveDialog()
    {
        // Hides the soft keyboard through the currently focused view's window token before showing
        // the dialog.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // All three required labels are listed whichever one is actually missing, joined as "A, B,
        // C".
        String[] params = {getString(R.string.label_pos_warehouse), getString(R.string.label_pos_expected_date), getString(R.string.label_pos_deinstall_reason)};
        String fields = TextUtils.join(", ", params);

        MessageDialog dialog = new MessageDialog(PosRequestForDeinstallActivity.this, Html.fromHtml(fields), true);
        dialog.setTitle(R.string.label_pos_required_fields);
        dialog.show();
    }
}
