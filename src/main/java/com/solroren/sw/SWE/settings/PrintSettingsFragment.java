/*
 * Builds the print settings screen as one ListView with three parts. A header holds the Bluetooth
 * connection-mode spinner, the printer-model spinner and the print-on-roll switch. The list body
 * shows paired Bluetooth devices and saved Wi-Fi hosts from PrintDevicesAdapter, and a footer
 * button opens a dialog to add a host. Tapping a device makes it the active print target in
 * SettingsDb, together with the currently selected printer. Long-pressing a Wi-Fi host offers to
 * delete it. Wi-Fi host names live in a shared-preferences string set, and every change to it is
 * followed by refreshDeviceList. Between onResume and onStop, a receiver refreshes the list
 * whenever Bluetooth turns on or off.
 */
package com.solroren.sw.SWE.settings;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.protocol.network.EBTConnectionMode;
import com.solroren.sw.SWE.settings.adapters.PrintDevicesAdapter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A single instance handles device taps, long presses, the footer button and both spinners,
 * telling the spinners apart by view id.
 */
public class PrintSettingsFragment extends ToolbarFragment
        implements AdapterView.OnItemClickListener,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        AdapterView.OnItemLongClickListener {

    private ListView listView;
    private Button addNetworkButton;
    private View header;

    private SpinnerAdapterInt mPrintConModeAdapter;
    private SpinnerAdapterInt mPrintersAdapter;
    private PrintDevicesAdapter mDeviceAdapter;
    private AlertDialog mAddDialog;
    private EditText mWifiEdit;
    private LinearLayout mContainerLayout;
    private Switch mPrintRollSwitch;

    /**
     * Printer model passed to every updateActive call; it starts as the model of the stored active
     * device and changes with the printer spinner.
     */
    private EPrinters mSelectedPrinter;
    /**
     * True only for EPrinters.Other; showViewsForPrinters uses it to hide the device list.
     */
    private boolean mIsLaserPrinter;

    public PrintSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsPrint, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsPrint, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, final FrameLayout content, final Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_print_form_print_settings);

        // The list is built in code; its id is set so the view can be identified.
        listView = new ListView(getActivity());
        listView.setId(R.id.print_list);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        header = inflater.inflate(R.layout.print_setting_list_header, listView, false);
        mContainerLayout = header.findViewById(R.id.print_settings_printer_container_layout);
        // Bluetooth print connection mode spinner
        Spinner conModeSpinner = header.findViewById(R.id.print_settings_header_con_mode_spinner);

        mPrintConModeAdapter = new SpinnerAdapterInt(getActivity());
        mPrintConModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                EBTConnectionMode.eDefault.getValue(),
                getString(R.string.label_settings_print_bloetooth_con_mode_default)
        ));
        mPrintConModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                EBTConnectionMode.eInsecure.getValue(),
                getString(R.string.label_settings_print_bloetooth_con_mode_insecure)
        ));
        mPrintConModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                EBTConnectionMode.eSecure.getValue(),
                getString(R.string.label_settings_print_bloetooth_con_mode_secure)
        ));
        conModeSpinner.setAdapter(mPrintConModeAdapter);
        // Selects the item whose id equals the stored mode; if no id matches, the spinner keeps
        // its default first position.
        for (int i = 0; i < mPrintConModeAdapter.getCount(); i++) {
            if (mPrintConModeAdapter.getItem(i).mId
                    == Preferences.getObj().I_BLUETOOTH_CONNECTION_MODE.get()) {
                conModeSpinner.setSelection(i);
                break;
            }
        }
        conModeSpinner.setOnItemSelectedListener(this);
        //printer
        Spinner printers = header.findViewById(R.id.print_settings_header_printers);
        mPrintersAdapter = new SpinnerAdapterInt(getActivity());
        int index = 0;
        // Reads the active device's printer so the spinner can start on it and clicks can reuse it
        // before any selection is made.
        mSelectedPrinter = SettingsDb.getPrint().getActive().printer;

        EPrinters printer[] = EPrinters.values();
        // Items are added in EPrinters.values() order, so the array index of the active printer is
        // also its spinner position.
        for (int i = 0; i < printer.length; i++) {
            mPrintersAdapter.add(new SpinnerAdapterInt.SettingsItem(printer[i].getId(), printer[i].getName()));
            if (printer[i] == mSelectedPrinter)
                index = i;
        }
        // The listener is attached before the selection is set, so the initial selection reaches
        // onItemSelected after layout, and showViewsForPrinters runs once at startup.
        printers.setOnItemSelectedListener(this);
        printers.setAdapter(mPrintersAdapter);
        printers.setSelection(index);

        //print on roll switch
        mPrintRollSwitch = header.findViewById(R.id.frg_print_print_on_roll_switch);
        mPrintRollSwitch.setChecked(Preferences.getObj().B_PRINT_ON_ROLL.get());
        mPrintRollSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                Preferences.getObj().B_PRINT_ON_ROLL.set(mPrintRollSwitch.isChecked()));

        // The header takes list position 0, which the click handlers subtract before asking the
        // adapter.
        listView.addHeaderView(header);

        addNetworkButton = new AppCompatButton(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen._button_height));
        addNetworkButton.setLayoutParams(params);
        addNetworkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable._btn_add_wifi_network, 0, 0, 0);
        addNetworkButton.setText(getString(R.string.label_settings_print_host_activate));
        addNetworkButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr));
        addNetworkButton.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        addNetworkButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addNetworkButton.setOnClickListener(this);

        // The footer button sits after the device rows; clicking it goes to onClick, which opens
        // the add-host dialog.
        listView.addFooterView(addNetworkButton);

        //fill adapter
        mDeviceAdapter = new PrintDevicesAdapter(getActivity());
        listView.setAdapter(mDeviceAdapter);

        content.addView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the list position past the header, e.g. a tap on list position 3 reads adapter
        // row 2.
        position = position - 1;
        // The adapter's view type says what the row is: 0 for a paired Bluetooth device, 1 for a
        // Wi-Fi host.
        int type = mDeviceAdapter.getItemViewType(position);
        switch (type) {
            case 0: // bluetooth device
                // The active device is cleared first; if no paired device has a matching name, the
                // loop ends and no device stays active.
                SettingsDb.getPrint().cleanActive();
                for (BluetoothDevice bt : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    // Rows show device names, so the paired device is found by name and its
                    // hardware address is what gets stored.
                    if (bt.getName().equals(mDeviceAdapter.getItem(position))) {
                        SettingsDb.getPrint().updateActive(DeviceType.BLUETOOTH, bt.getAddress(), mSelectedPrinter);
                        mDeviceAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
            case 1: // wifi host
                SettingsDb.getPrint().cleanActive();
                // For Wi-Fi, the row text itself is stored as the address.
                SettingsDb.getPrint().updateActive(DeviceType.WIFI, mDeviceAdapter.getItem(position), mSelectedPrinter);
                mDeviceAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.print_settings_header_con_mode_spinner:
                Preferences.getObj().I_BLUETOOTH_CONNECTION_MODE.set(
                        mPrintConModeAdapter.getItem(position)
                                .mId);
                break;
            case R.id.print_settings_header_printers:
                // Maps the spinner's item id back to the enum and saves it as the active printer.
                mSelectedPrinter = EPrinters.getById(mPrintersAdapter.getItem(position).mId);
                SettingsDb.getPrint().setPrinter(mSelectedPrinter);
                mIsLaserPrinter = mSelectedPrinter == EPrinters.Other;
                // If no address is active yet, a fixed default Wi-Fi host is made active, so a
                // device is set once a printer is picked.
                if (TextUtils.isEmpty(SettingsDb.getPrint().getActive().address)) {
                    SettingsDb.getPrint().updateActive(DeviceType.WIFI, "192.168.1.1", mSelectedPrinter);
                }
                showViewsForPrinters();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so devices paired while the screen was away show up.
        mDeviceAdapter.refreshDeviceList();

        if (getActivity() != null) {
            // From Android 13, registerReceiver needs an explicit export flag; older versions use
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mBroadcastReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                        Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is built once on the first click and reused; the input is cleared before each
        // show.
        if (mAddDialog == null) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
            final TextInputLayout textInputLayout = view.findViewById(R.id.text_input_layout);
            mWifiEdit = textInputLayout.getEditText();
            textInputLayout.setHint(getActivity().getString(R.string.label_wifi_name));

            mAddDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.msq_add_new_wifi_host)
                    .setView(view)
                    .setPositiveButton(R.string.label_sw_actionbar_v5_save, (dialog, which) -> {
                        String str = mWifiEdit.getText().toString();
                        // Host names are kept as a string set under this shared-preferences key,
                        // with an empty LinkedHashSet as the default.
                        Set<String> hostsName = SharedPrefsHlpr.getStringSet("SHARED_PREF_WIFI_HOST_SET_KEY", new LinkedHashSet<String>());
                        // Empty input is ignored, and so is a name already in the set.
                        if (!TextUtils.isEmpty(str) && !hostsName.contains(str)) {
                            hostsName.add(str);
                        }
                        SharedPrefsHlpr.putStringSet("SHARED_PREF_WIFI_HOST_SET_KEY", hostsName);
                        mDeviceAdapter.refreshDeviceList();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        mWifiEdit.setText("");
        mAddDialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Steps back over the header row, as in onItemClick, before querying the adapter.
        if (position != 0)
            --position;
        int type = mDeviceAdapter.getItemViewType(position);
        // Only Wi-Fi host rows can be deleted, and the fixed default host is excluded.
        if (type == 1 && !mDeviceAdapter.getItem(position).equals("192.168.1.1")) {
            final int indexToDelete = position;
            Dialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msq_delete_network)
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.label_delete, (dialog1, which) -> {
                        // Builds a new set without the host rather than removing it from the set
                        // that was read.
                        Set<String> newHosts = new LinkedHashSet<>();
                        Set<String> oldHosts = SharedPrefsHlpr.getStringSet("SHARED_PREF_WIFI_HOST_SET_KEY", new LinkedHashSet<String>());
                        for (String str : oldHosts) {
                            if (!str.equals(mDeviceAdapter.getItem(indexToDelete))) {
                                newHosts.add(str);
                            }
                        }
                        // If the deleted host was the active device, the fixed default Wi-Fi host
                        // becomes active instead.
                        if (SettingsDb.getPrint().getActive().address.equals(mDeviceAdapter.getItem(indexToDelete))) {
                            SettingsDb.getPrint().cleanActive();
                            SettingsDb.getPrint().updateActive(DeviceType.WIFI, "192.168.1.1", mSelectedPrinter);
                        }
                        SharedPrefsHlpr.putStringSet("SHARED_PREF_WIFI_HOST_SET_KEY", newHosts);
                        mDeviceAdapter.refreshDeviceList();
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
        // Bluetooth rows, the default host and header presses are not handled, so the long press
        // is passed on.
        return false;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_STATE defaults to -1 when missing, which matches no case and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                // Only the settled on and off states refresh the list; the turning-on and
                // turning-off states are skipped.
                case BluetoothAdapter.STATE_ON:
                    mDeviceAdapter.refreshDeviceList();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    mDeviceAdapter.refreshDeviceList();
                    break;
            }
        }
    };

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_print_form_print_settings;
    }

    /**
     * Switches the screen between list mode and laser mode, which EPrinters.Other selects.
     */
    private void showViewsForPrinters() {
        if (mIsLaserPrinter) {
            // Unchecking the switch fires its listener, which stores print-on-roll as false.
            mPrintRollSwitch.setChecked(false);
            // INVISIBLE rather than GONE keeps the header and footer space reserved while hidden.
            mContainerLayout.setVisibility(View.INVISIBLE);
            addNetworkButton.setVisibility(View.INVISIBLE);
            // Removing the adapter empties the device list, so no device rows can be tapped in
            // laser mode.
            listView.setAdapter(null);
            listView.setFooterDividersEnabled(false);
            listView.setHeaderDividersEnabled(false);
        } else {
            mContainerLayout.setVisibility(View.VISIBLE);
            addNetworkButton.setVisibility(View.VISIBLE);
            // Puts the device adapter back and turns list dividers on when a non-laser printer is
            // chosen.
            listView.setAdapter(mDeviceAdapter);
            listView.setFooterDividersEnabled(true);
            listView.setHeaderDividersEnabled(true);
        }
    }
}
