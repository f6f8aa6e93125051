/*
 * Shows the form for one request to install equipment at an outlet, with warehouse, equipment type
 * and specific equipment chosen in a cascade. The warehouse selection decides the type list, and
 * the type and warehouse together decide the equipment list. Each rebuild resets the dependent
 * spinner to position 0. The out-of-stock checkbox removes the warehouse limit on types and
 * disables the equipment choice. Saving happens only through the back-press dialog, where canSave
 * checks the required fields, saveModel copies the widgets into the model and
 * DbPosRequestForInstall.set stores it.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.pos.controller.PosSpinnerWidgetAdapter;
import com.solroren.sw.SWE.pos.db.relocation.DbOutlets;
import com.solroren.sw.SWE.pos.db.relocation.DbPos;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForInstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosTypes;
import com.solroren.sw.SWE.pos.db.relocation.DbPosWarehouses;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.ArrayList;
import java.util.Calendar;

public class PosRequestForInstallActivity extends BaseActionBarFrAct implements CheckBoxWidget.OnCheckedChangeListener
{
    private InputWidget mCommentInput;
    private DateOnlyWidget mExpectedDate;
    private SpinnerWidget mWarehouseSpinner;
    private SpinnerWidget mTypesSpinner;
    private SpinnerWidget mEquipmentSpinner;
    private CheckBoxWidget mOutOfStockCheckBox;

    /**
     * Loaded once in onCreateAct, by request id or by outlet id; saveModel writes the widget
     * values into it just before it is stored.
     */
    private DbPosRequestForInstall.PosRequestForInstallModel mRequestModel;
    /**
     * Read from the EDIT_MODEL extra; when true every input, including the checkbox, is disabled
     * and back closes the screen without asking.
     */
    private boolean mReadOnly;

    @Override
    protected void onCreateAct(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_pos_request_for_install);

        Bundle arguments = getIntent().getExtras();

        long outletId = arguments.getLong("PosRelocationRequestActivity.OUTLET_ID");
        String modelId = arguments.getString("PosRelocationRequestActivity.REQUEST_ID");
        mReadOnly = arguments.getBoolean("PosRelocationRequestActivity.EDIT_MODEL");

        if (modelId != null)
            mRequestModel = DbPosRequestForInstall.get(modelId);
        else
            mRequestModel = DbPosRequestForInstall.get(outletId);

        // Order matters: populateView sets the checkbox before populateSpinner, because the type
        // list is filtered by the checkbox state, and updateViewState then disables the equipment
        // spinner according to that state.
        initView();
        populateView();
        populateSpinner();
        updateViewState();
    }

    @Override
    public void onBackPressed()
    {
        // Only editable requests on a non-read-only screen get the save-or-cancel dialog; every
        // other case simply finishes.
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
                    // When canSave fails, the dialog is dismissed but the activity stays open and
                    // the missing fields are listed.
                    if (canSave())
                    {
                        saveModel();
                        DbPosRequestForInstall.set(mRequestModel);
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
        mCommentInput = (InputWidget) findViewById(R.id.act_pos_request_for_install_comment);
        mExpectedDate = (DateOnlyWidget) findViewById(R.id.act_pos_request_for_install_date);
        mWarehouseSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_install_warehouse);
        mTypesSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_install_types);
        mEquipmentSpinner = (SpinnerWidget) findViewById(R.id.act_pos_request_for_install_equipment);
        mOutOfStockCheckBox = (CheckBoxWidget) findViewById(R.id.act_pos_request_for_install_outofstock);

        // Any past date is reset to today and a message is shown, so saveModel never stores a date
        // earlier than today.
        mExpectedDate.setOnDataChanged(new DateOnlyWidget.OnDateChangedListener() {
            @Override
            public void onDateChanged(View sender, Calendar newData) {
                Calendar today = Utils.getInstanceDateOnly();

                if(newData.before(today))
                {
                    mExpectedDate.setDateTime(today);
                    new MessageDialog(PosRequestForInstallActivity.this, 3000,
                        R.string.msg_pos_request_relocation_invalid_expacted_date).show();
                }
            }
        });
    }

    private void populateView()
    {
        mCommentInput.setValue(mRequestModel.comment);
        mOutOfStockCheckBox.setChecked(mRequestModel.outOfStock);

        // A null stored date leaves the widget at its initial value; canSave rejects the save if
        // getDateTime is then null.
        if (mRequestModel.expectedDate != null)
        {
            Calendar expectedDate = Calendar.getInstance();
            expectedDate.setTime(JulianDay.julianDayToDate(mRequestModel.expectedDate));
            mExpectedDate.setDateTime(expectedDate);
        }
    }

    private void populateSpinner()
    {
        // Warehouses are limited to the customer of the request's outlet.
        mWarehouseSpinner.initSpinner(DbBase.open(DbPosWarehouses.createPosWarehouseList(DbOutlets.get(mRequestModel.olId.longValue()).custId)),
                DbPosWarehouses.PosWarehouseModel.class);
        mWarehouseSpinner.setSelectedPosition(0);

        BaseAdapter warehouseAdapter = mWarehouseSpinner.getAdapter();
        if (mRequestModel.posWId != null)
        {
            for (int i = 0, count = warehouseAdapter.getCount(); i < count; ++i)
            {
                DbPosWarehouses.PosWarehouseModel warehouseModel = (DbPosWarehouses.PosWarehouseModel) warehouseAdapter.getItem(i);
                if(warehouseModel.posWId.equals(mRequestModel.posWId))
                {
                    mWarehouseSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }

        // The type list is rebuilt from the warehouse just restored above, so the stored type is
        // searched in the list that belongs to that warehouse.
        updateTypeSpinnerState();
        if (mRequestModel.posTypeId != null)
        {
            BaseAdapter adapter = mTypesSpinner.getAdapter();

            for (int i = 0, count = adapter.getCount(); i < count; ++i)
            {
                DbPosTypes.PosTypeModel posTypeModel = (DbPosTypes.PosTypeModel) adapter.getItem(i);
                if (posTypeModel.posTypeId == mRequestModel.posTypeId)
                {
                    mTypesSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }
        // Likewise, the equipment list is built from the restored type and warehouse before the
        // stored equipment id is looked up; an id that is not found leaves position 0.
        updateEquipmetntSpinnerState();
        if (mRequestModel.posId != null)
        {
            BaseAdapter adapter = mEquipmentSpinner.getAdapter();

            for (int i = 0, count = adapter.getCount(); i < count; ++i)
            {
                DbPos.PosModel posModel = (DbPos.PosModel) adapter.getItem(i);
                if (posModel.posId == mRequestModel.posId)
                {
                    mEquipmentSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }

        // The listeners are attached only after all stored selections have been restored.
        mOutOfStockCheckBox.setOnCheckedCheckListener(this);

        // A warehouse change directly rebuilds only the type list, which is reset to position 0.
        mWarehouseSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
            @Override
            public void onItemSelect(SpinnerWidget spinnerWidget, Object object, int i) {
                updateTypeSpinnerState();
            }
        });
        mTypesSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
            @Override
            public void onItemSelect(SpinnerWidget spinnerWidget, Object object, int i) {
                updateEquipmetntSpinnerState();
            }
        });
    }

    @Override
    public void onCheckedChanged(View sender, boolean isChecked) {
        updateViewState();
        updateTypeSpinnerState();
    }

    private void updateTypeSpinnerState()
    {
        // Reads the currently selected warehouse, so the warehouse spinner must already be
        // initialised when this runs.
        DbPosWarehouses.PosWarehouseModel warehouseModel = (DbPosWarehouses.PosWarehouseModel) mWarehouseSpinner.getAdapter()
                .getItem(mWarehouseSpinner.getSelectedPosition());
        String deliveryPointId = warehouseModel.posWId;

        // out of stock: types are not limited to the selected warehouse
        if (mOutOfStockCheckBox.isChecked())
            deliveryPointId = "";

        // Rebuilding replaces the previous cursor-backed list and drops the current type choice
        // back to position 0.
        mTypesSpinner.initSpinner(DbBase.open(DbPosTypes.createPosTypesList(-1, deliveryPointId)), DbPosTypes.PosTypeModel.class);
        mTypesSpinner.setSelectedPosition(0);
    }

    private void updateEquipmetntSpinnerState()
    {
        DbPosTypes.PosTypeModel posTypeModel = (DbPosTypes.PosTypeModel) mTypesSpinner.getAdapter()
                .getItem(mTypesSpinner.getSelectedPosition());
        // The equipment list depends on both the chosen type and the chosen warehouse.
        int posType = posTypeModel.posTypeId;

        DbPosWarehouses.PosWarehouseModel warehouseModel = (DbPosWarehouses.PosWarehouseModel) mWarehouseSpinner.getAdapter()
                .getItem(mWarehouseSpinner.getSelectedPosition());
        String deliveryPointId = warehouseModel.posWId;

        final Cursor posCursor = DbBase.open(DbPos.createPOSList(posType, deliveryPointId));
        // Equipment rows go through PosSpinnerWidgetAdapter instead of the class-based initSpinner
        // form used for the other spinners.
        PosSpinnerWidgetAdapter adapter = new PosSpinnerWidgetAdapter(PosRequestForInstallActivity.this, posCursor);
        mEquipmentSpinner.initSpinner(adapter);
        mEquipmentSpinner.setSelectedPosition(0);
    }

    private void updateViewState()
    {
        // For editable requests, the equipment spinner is enabled only while out of stock is
        // unchecked.
        if (!mRequestModel.canEdit || mReadOnly)
        {
            mCommentInput.setEnabled(false);
            mExpectedDate.setEnabled(false);
            mWarehouseSpinner.setEnabled(false);
            mTypesSpinner.setEnabled(false);
            mEquipmentSpinner.setEnabled(false);
            mOutOfStockCheckBox.setEnabled(false);
        }
        else
            mEquipmentSpinner.setEnabled(!mOutOfStockCheckBox.isChecked());
    }

    private void saveModel()
    {
        DbPosWarehouses.PosWarehouseModel warehouseModel = (DbPosWarehouses.PosWarehouseModel) mWarehouseSpinner.getAdapter()
                .getItem(mWarehouseSpinner.getSelectedPosition());
        mRequestModel.posWId = warehouseModel.posWId;
        mRequestModel.expectedDate = JulianDay.dateToJulianDay(mExpectedDate.getDateTime());

        mRequestModel.comment = mCommentInput.getValue();
        mRequestModel.outOfStock = mOutOfStockCheckBox.isChecked();

        DbPosTypes.PosTypeModel posTypeModel = (DbPosTypes.PosTypeModel) mTypesSpinner.getAdapter()
                .getItem(mTypesSpinner.getSelectedPosition());
        // The type id is taken from whatever position is selected, including 0, because canSave
        // may accept a chosen equipment item without a chosen type.
        mRequestModel.posTypeId = posTypeModel.posTypeId;

        // An out-of-stock request never keeps an equipment id, even if one had been chosen before
        // the box was checked.
        if (mRequestModel.outOfStock)
            mRequestModel.posId = null;
        else
        {
            DbPos.PosModel posModel = (DbPos.PosModel) mEquipmentSpinner.getAdapter()
                    .getItem(mEquipmentSpinner.getSelectedPosition());
            // -1 means no equipment selected
            mRequestModel.posId = (posModel.posId == -1 ? null : Integer.valueOf(posModel.posId));
        }
    }

    private boolean canSave()
    {
        boolean isOk = true;

        // Warehouse and date are always required. Out of stock needs a type; otherwise a type or
        // an equipment item is enough. For example, with the box unchecked, type 0 and equipment 3
        // pass, but type 0 and equipment 0 fail.
        if (mWarehouseSpinner.getSelectedPosition()==0
                || (mOutOfStockCheckBox.isChecked()
                    ? mTypesSpinner.getSelectedPosition()==0
                    : (mTypesSpinner.getSelectedPosition()==0 && mEquipmentSpinner.getSelectedPosition()==0))
                || mExpectedDate.getDateTime() == null)
            isOk = false;

        return isOk;
    }

    private void showCantSaveDialog()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the focused view's window token before the dialog appears.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        ArrayList<String> fieldsList = new ArrayList<String>(3);
        fieldsList.add(getString(R.string.label_pos_warehouse));
        fieldsList.add(getString(R.string.label_pos_expected_date));
        // The third label follows the checkbox, matching which choice canSave required: the type
        // when out of stock, otherwise the model or equipment.
        fieldsList.add(getString((mOutOfStockCheckBox.isChecked() ?
                R.string.label_pos_type : R.string.label_pos_model_or_equipment)));
        String fields = TextUtils.join(", ", fieldsList);

        MessageDialog dialog = new MessageDialog(PosRequestForInstallActivity.this, Html.fromHtml(fields), true);
        dialog.setTitle(R.string.label_pos_required_fields);
        dialog.show();
    }
}
