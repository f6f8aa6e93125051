/*
 * Lets the user choose a cash register model and a Bluetooth device for it, and stores the pair
 * through the print settings of SettingsDb. The model spinner is filled from DeviceType entries
 * and preselected from the saved register type. The device list is rebuilt from
 * BluetoothDeviceListProvider when the view is built, on each resume and whenever the adapter
 * state broadcast reports on or off. Tapping a device saves the spinner's current model with that
 * device's address, while changing the model alone rewrites only an already saved register.
 */
package com.solroren.sw.SWE.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.settings.provider.BluetoothDeviceListProvider;
import com.solroren.sw.SWE.print.form.activity.settings.view.components.BluetoothDeviceItem;
import com.solroren.sw.SWE.settings.adapters.SimpleDeviceAdapter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class CashRegSettingsFragment extends ToolbarFragment implements
        AdapterView.OnItemSelectedListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Spinner mModelSpinner;
    private SimpleDeviceAdapter mDeviceAdapter;
    /**
     * True only when a register type is saved but is not among the offered models; it makes
     * onItemSelected ignore the first reported selection, so the saved type is not replaced by the
     * first item.
     */
    private boolean mSkipInitialModelSelection;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1 and falls to default; the turning-on and turning-off
            // states are ignored, so the list is rebuilt only once the adapter has settled on or
            // off.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                case BluetoothAdapter.STATE_ON:
                    refreshDeviceList();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    refreshDeviceList();
                    break;
                default:
                    break;
            }
        }
    };

    public CashRegSettingsFragment() {
        super();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsCashReg, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_cash_register;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsCashReg, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_cash_register);

        View layout = inflater.inflate(R.layout.cash_reg_settings_frg, content, false);
        layout.findViewById(R.id.cash_reg_settings_bluetooth).setOnClickListener(this);

        //prepare printer device model
        mModelSpinner = layout.findViewById(R.id.cash_reg_settings_model_spinner);
        SpinnerAdapterInt modelsAdapter = new SpinnerAdapterInt(getActivity());
        for (DeviceType printerDevice : DeviceType.values()) {
            // Only types with id 100 or above are offered, and GROTEM_MOBILE only while
            // B_MARS_MODE is on. Items keep enum order, so a position is not an id, which is why
            // the saved type is found by scanning below.
            if (printerDevice.getId() >= 100
                && (printerDevice == DeviceType.GROTEM_MOBILE
                    ? Preferences.getObj().B_MARS_MODE.get()
                    : true)) {
                modelsAdapter.add(new SpinnerAdapterInt.SettingsItem(
                    printerDevice.getId(), printerDevice.getValue()));
            }
        }
        mModelSpinner.setAdapter(modelsAdapter);

        ListView deviceList = (ListView) layout.findViewById(R.id.cash_reg_settings_device_list);
        mDeviceAdapter = new SimpleDeviceAdapter(getActivity());

        //prepare printer devices
        refreshDeviceList();

        deviceList.setAdapter(mDeviceAdapter);

        DeviceType typeModel = SettingsDb.getPrint().getCashRegisterType();

        if (typeModel != null) {
            mSkipInitialModelSelection = true;
            // On a match the skip flag is cleared, because the restored selection will write
            // nothing. With no saved type the flag stays false and the spinner stays on its first
            // item.
            for (int i = 0, cnt = modelsAdapter.getCount(); i < cnt; i++) {
                if (modelsAdapter.getItem(i).mId == typeModel.getId()) {
                    mModelSpinner.setSelection(i);
                    mSkipInitialModelSelection = false;
                    break;
                }
            }
        }
        // Listeners are attached after the initial selection, so setting it up is not handled as a
        // user choice.
        mModelSpinner.setOnItemSelectedListener(this);
        deviceList.setOnItemClickListener(this);

        content.addView(layout);
    }

    /**
     * Clears and refills the adapter from the provider's known devices, numbering the copies in
     * provider order. For example, two devices get ids 0 and 1 on every refresh, so an id follows
     * the list position, not the device.
     */
    private void refreshDeviceList() {
        mDeviceAdapter.clear();
        int id = 0;
        for (BluetoothDeviceItem st : BluetoothDeviceListProvider.getKnownDeviceList()) {
            mDeviceAdapter.add(new BluetoothDeviceItem(id++, st.mDeviceName, st.mDeviceAddress));
        }
        mDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registerReceiver overload that takes an export flag exists from API 33 (TIRAMISU);
        // older releases use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(
                mBroadcastReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                Context.RECEIVER_EXPORTED
            );
        } else {
            getActivity().registerReceiver(
                mBroadcastReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            );
        }
        // Also refreshes here, because changes made while the receiver was not registered bring no
        // broadcast to it.
        refreshDeviceList();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only an existing register gets its model changed, and its address is kept. With no
        // register saved, picking a model stores nothing until a device is tapped. When the
        // restored selection is reported, the types already match and nothing is written. When
        // the saved model was not offered, the first reported selection is skipped.
        if (mSkipInitialModelSelection) {
            mSkipInitialModelSelection = false;
            return;
        }
        Printer printer = SettingsDb.getPrint().getCashRegister();

        // Reads the id from the current item rather than using the position, because positions
        // follow the filtered enum order.
        int curDeviceModel = ((SpinnerAdapterInt.SettingsItem) mModelSpinner.getAdapter().getItem(
                mModelSpinner.getSelectedItemPosition())).mId;

        if (printer != null && printer.type.getId() != curDeviceModel) {
            SettingsDb.getPrint().setCashRegister(DeviceType.getById(curDeviceModel),
                    printer.address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_reg_settings_bluetooth:
                // Opens the system Bluetooth settings screen; on return, onResume rebuilds the
                // list with whatever changed there.
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        switch (listView.getId()) {
            case R.id.cash_reg_settings_device_list:
                // Uses the model the spinner shows at tap time and the address of the tapped row,
                // replacing any register saved before.
                final DeviceType selectedType = DeviceType.getById(
                        ((SpinnerAdapterInt.SettingsItem) mModelSpinner.getAdapter().getItem(
                                mModelSpinner.getSelectedItemPosition())).mId);
                SettingsDb.getPrint().setCashRegister(selectedType,
                        mDeviceAdapter.getItem(position).mDeviceAddress);
                mDeviceAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
