/*
 * Connects the widgets of the general outlet page to the outlet being edited. updatePageData
 * copies values from the outlet and the data proxy into the widgets, and listener callbacks copy
 * edits back. Accepted text edits save all four strings, spinner changes store the selected item's
 * key as status or customer, and the subtype dialog writes back its chosen id. A report from the
 * GPS dialog reloads the coordinates. The proxy's edit mode decides which controls are disabled,
 * while preferences and multi-customer mode decide which are hidden.
 */
package com.solroren.sw.SWE.pure.outlet.pages.general.view;

import android.database.Cursor;
import android.view.View;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialogOld;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerItem;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.ArrayList;

public class OutletPageMediatorGeneral extends OutletPageMediator {

    /**
     * One listener serves all four text edits, so accepting any of them saves every text field,
     * not just the one that changed.
     */
    private OnDataChangeListener mControlClickListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            savePageData();
        }
    };

    /**
     * Holds the most recently opened dialog so that saveOutletSubType can read its selection when
     * the dialog reports back.
     */
    private OutletSubTypeDialog mOutletSubTypeDialog;
    private View.OnClickListener mClickListenerSubType = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog starts from the outlet's current subtype id. If it is closed without
            // picking a leaf row, that same id is written back unchanged.
            mOutletSubTypeDialog = new OutletSubTypeDialog(view.getContext(), mDataProxy.getOutletInst().getSubTypeId(), mDataProxy.autoExpandTree());
            mOutletSubTypeDialog.setOnDataChangeListener(mSubTypeDataChangeListener);
            mOutletSubTypeDialog.show();
        }
    };

    private View.OnClickListener mClickListenerCoordinates = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The GPS dialog gets the outlet id and mGPSDataChangeListener. When it reports a
            // change, updateGPS reloads the coordinates from the data proxy rather than from the
            // dialog.
            OutletGpsListenerDialogOld dialog = new OutletGpsListenerDialogOld(mCurrentOutletPageFragment.getView().getContext(), mOutlet.getOutletId(), mGPSDataChangeListener);
            dialog.show();
        }
    };

    private OnDataChangeListener mStatusSpinnerDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            saveOutletStatus();
        }
    };

    private OnDataChangeListener mCustomerSpinnerDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            saveOutletCustomer();
        }
    };

    private OnDataChangeListener mGPSDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            updateGPS();
        }
    };

    private OnDataChangeListener mSubTypeDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            // The new id is stored first so that updateClassificationSubtype looks up the name of
            // the new subtype, not the old one.
            saveOutletSubType();
            updateClassificationSubtype();
        }
    };

    @Override
    public void updatePageData() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;

        generalFragment.mOLNameLegal.setValue(mOutlet.getName());
        generalFragment.mOLNameActual.setValue(mOutlet.getTraidingName());
        generalFragment.mOLAddressLegal.setValue(mOutlet.getAddress());

        generalFragment.mClassificationCode.setValueText(Long.toString(mOutlet.getOutletId()));
        generalFragment.mClassificationForeignCode.setValue(mOutlet.getCode());

        generalFragment.mOLAddressActual.setValue(mOutlet.getDeliveryAddress());

        // The template name comes from the data proxy, looked up by the outlet's getAtId() value.
        generalFragment.mTemplate.setValueText(mDataProxy.getTemplate(mOutlet.getAtId()));

        updateClassificationSubtype();

        updateGPS();
        // Status and customer are chosen by matching item keys, not positions. These searches find
        // nothing unless setupControls has filled the spinners. An id with no matching item leaves
        // the spinner's current selection as it was.
        selectStatusSpinnerItem(mOutlet.getStatus());
        selectCustomerSpinnerItem(mOutlet.getCustId());
    }

    @Override
    protected ArrayList<View> getDisableControls() {
        ArrayList<View> disableControls = new ArrayList<>();
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;

        // Mode 0 disables every view. Mode 1 disables the outlet id, foreign code and template.
        // Mode 2 falls through, adding status and customer to the mode 1 set. Mode 3 disables
        // everything except the coordinate views. Any other mode disables nothing.
        int mode = mDataProxy.getEditMode();
        switch (mode) {
            case 0:
                getAllViews(mCurrentOutletPageFragment.getView(), disableControls);
                break;

            case 2:
                disableControls.add(generalFragment.mStatusSpinner);
                disableControls.add(generalFragment.mCustomerSpinner);
                // falls through

            case 1:
                disableControls.add(generalFragment.mClassificationCode);
                disableControls.add(generalFragment.mClassificationForeignCode);
                disableControls.add(generalFragment.mTemplate);
                break;

            case 3:
                // everything except the coordinates
                getAllViews(mCurrentOutletPageFragment.getView(), disableControls);
                // Taking the coordinate container and both coordinate values out of the collected
                // list keeps them out of the set returned for disabling.
                disableControls.remove(generalFragment.mCoordianes);
                disableControls.remove(generalFragment.mCoordianesLatitude);
                disableControls.remove(generalFragment.mCoordianesLongitude);
                break;

            default:
                break;
        }

        return disableControls;
    }

    @Override
    protected void disableViews() {
        super.disableViews();
        // This runs after the base class has done its disabling. In mode 3 it re-enables the
        // coordinate views only when the outlet has no coordinates yet. In mode 3 with coordinates
        // present, those views stay as the base class left them.
        if (mDataProxy.getEditMode() == 3 && !mDataProxy.hasCoordinates()) {
            OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;

            generalFragment.mCoordianes.setEnabled(true);
            generalFragment.mCoordianesLatitude.setEnabled(true);
            generalFragment.mCoordianesLongitude.setEnabled(true);
        }
    }

    private void updateClassificationSubtype() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;
        generalFragment.mClassificationSubtype.setValueText(mDataProxy.getSubTypeName(mOutlet.getSubTypeId()));
    }

    private void updateGPS() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;
        // The proxy fills this two-element array. Index 0 is shown as longitude and index 1 as
        // latitude, and each value is formatted by FormatterUtility before display.
        float[] coordinates = new float[2];
        mDataProxy.getOutletCoordinates(coordinates);
        generalFragment.mCoordianesLongitude.setValueText(FormatterUtility.initCoordinates(coordinates[0]));
        generalFragment.mCoordianesLatitude.setValueText(FormatterUtility.initCoordinates(coordinates[1]));
    }

    @Override
    protected void hideControls() {
        // The two checks are independent. The coordinates block is hidden when GPS use is off in
        // preferences, and the customer spinner is hidden outside multi-customer mode.
        if (!Preferences.getObj().getUseGPS()) {
            OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;
            generalFragment.mCoordianes.setVisibility(View.GONE);
        }

        if (!mDataProxy.isMultiCustomerMode()) {
            OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;
            generalFragment.mCustomerSpinner.setVisibility(View.GONE);
        }
    }

    private void selectStatusSpinnerItem(int statusId) {
        SpinnerWidget statusSpinner = ((OutletPageFragmentGeneral) getViewComponent()).mStatusSpinner;
        ISpinnerWidgetAdapter adapter = statusSpinner.getAdapter();

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerItem item = (SpinnerItem) adapter.getItem(i);
            // Keys are unboxed as Integer, matching the int ids that setupStatusSpinner stored.
            // The loop stops at the first position whose key matches.
            int id = (Integer) item.getKey();
            if (id == statusId) {
                statusSpinner.setSelectedItemPosition(i);
                break;
            }
        }
    }

    private void setupStatusSpinner() {
        SpinnerWidget statusSpinner = ((OutletPageFragmentGeneral) getViewComponent()).mStatusSpinner;
        // A null cursor leaves the spinner without items. For each row, _id becomes the item key
        // and LValue its label, and the cursor is closed once every row has been read.
        Cursor itemSource = mDataProxy.getOutletStatuses();
        if (itemSource != null) {
            ArrayList<Object> itemArray = new ArrayList<Object>(1);
            int columnIndexId = itemSource.getColumnIndex("_id");
            int columnIndexName = itemSource.getColumnIndex("LValue");

            while (itemSource.moveToNext()) {
                int id = itemSource.getInt(columnIndexId);
                String name = itemSource.getString(columnIndexName);
                SpinnerItem si = new SpinnerItem(id, name);
                itemArray.add(si);
            }

            itemSource.close();

            statusSpinner.setItemSource(itemArray);
        }
    }

    /**
     * Same key search as selectStatusSpinnerItem, done over the customer spinner.
     */
    private void selectCustomerSpinnerItem(int customerId) {
        SpinnerWidget customerSpinner = ((OutletPageFragmentGeneral) getViewComponent()).mCustomerSpinner;
        ISpinnerWidgetAdapter customerAdapter = customerSpinner.getAdapter();

        int count = customerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerItem item = (SpinnerItem) customerAdapter.getItem(i);
            int id = (Integer) item.getKey();
            if (id == customerId) {
                customerSpinner.setSelectedItemPosition(i);
                break;
            }
        }
    }

    private void setupCustomerSpinner() {
        SpinnerWidget customerSpinner = ((OutletPageFragmentGeneral) getViewComponent()).mCustomerSpinner;
        // Builds the customer items the same way as the status items, from the proxy's customer
        // cursor.
        Cursor itemSource = mDataProxy.getOutletCustomers();
        if (itemSource != null) {
            ArrayList<Object> itemArray = new ArrayList<Object>(1);
            int columnIndexId = itemSource.getColumnIndex("_id");
            int columnIndexName = itemSource.getColumnIndex("LValue");

            while (itemSource.moveToNext()) {
                int id = itemSource.getInt(columnIndexId);
                String name = itemSource.getString(columnIndexName);
                SpinnerItem si = new SpinnerItem(id, name);
                itemArray.add(si);
            }

            itemSource.close();

            customerSpinner.setItemSource(itemArray);
        }
    }

    @Override
    protected void setupControls() {
        setupStatusSpinner();
        setupCustomerSpinner();
    }

    @Override
    protected void setupListeners() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;

        generalFragment.mOLNameLegal.setOnAcceptListener(mControlClickListener);
        generalFragment.mOLNameActual.setOnAcceptListener(mControlClickListener);
        generalFragment.mOLAddressLegal.setOnAcceptListener(mControlClickListener);
        generalFragment.mOLAddressActual.setOnAcceptListener(mControlClickListener);

        // Each click creates a new dialog and replaces the one held in mOutletSubTypeDialog.
        generalFragment.mClassificationSubtype.setOnClickListener(mClickListenerSubType);

        generalFragment.mStatusSpinner.setOnDataChangeListener(mStatusSpinnerDataChangeListener);
        generalFragment.mCustomerSpinner.setOnDataChangeListener(mCustomerSpinnerDataChangeListener);

        generalFragment.mCoordianesLatitude.setOnClickListener(mClickListenerCoordinates);
        generalFragment.mCoordianesLongitude.setOnClickListener(mClickListenerCoordinates);
    }

    private void saveOutletSubType() {
        mOutlet.setSubTypeId(mOutletSubTypeDialog.getSelectedSubType());
    }

    private void saveOutletStatus() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;
        // The key of the selected item is the status _id stored by setupStatusSpinner, so the
        // outlet receives the id and not the label.
        mOutlet.setStatus((Integer) ((SpinnerItem) generalFragment.mStatusSpinner.getAdapter().getItem(generalFragment.mStatusSpinner.getSelectedItemPosition())).getKey());
    }

    private void saveOutletCustomer() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;
        mOutlet.setCustId((Integer) ((SpinnerItem) generalFragment.mCustomerSpinner.getAdapter().getItem(generalFragment.mCustomerSpinner.getSelectedItemPosition())).getKey());
    }

    @Override
    public void savePageData() {
        OutletPageFragmentGeneral generalFragment = (OutletPageFragmentGeneral) mCurrentOutletPageFragment;

        // Every text field is overwritten, including ones the user did not touch. Each getValue()
        // must return non-null, because toString() is called on it.
        mOutlet.setName(generalFragment.mOLNameLegal.getValue().toString());
        mOutlet.setTraidingName(generalFragment.mOLNameActual.getValue().toString());
        mOutlet.setAddress(generalFragment.mOLAddressLegal.getValue().toString());
        mOutlet.setDeliveryAddress(generalFragment.mOLAddressActual.getValue().toString());
    }
}
