/*
 * Shows a settings screen with three switches for visit behaviour. Each switch is loaded in
 * onCreateView and saved in onCheckedChanged according to its view id. Values are applied before
 * the listener is attached, so opening the screen writes nothing. The NFC switch is enabled only
 * when the device supports NFC, and it shows the status from SWECore rather than the preference it
 * writes.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SWECore;

public class VisitsSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {
    public VisitsSettingsFragment() {
        super();

        // Toolbar options kept by ToolbarFragment, set in the constructor so they hold before any
        // lifecycle callback runs.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a create event here, while onStart logs an open event each time the fragment starts
        // again.
        Logger.log(Event.SettingsVisits, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsVisits, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout,
                                Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_main_menu_visits);

        View v = inflater.inflate(R.layout.visits_settings_frg, contentLayout, false);

        SwitchCompat checkBoxAutoInitStocks = v
                .findViewById(R.id.visits_settings_auto_init_stocks_check_box);
        checkBoxAutoInitStocks.setChecked(Preferences.getObj().B_REST_AUTO_INIT.get());
        checkBoxAutoInitStocks.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxNfcReader = v
                .findViewById(R.id.visits_settings_nfc_reader_check_box);
        // On a device without NFC the switch stays disabled, so its preference cannot be changed
        // from this screen.
        checkBoxNfcReader.setEnabled(Nfc.isSupported(getActivity()));
        // The initial state comes from SWECore.getNfcStatus, while toggling the switch writes
        // B_INIT_NFC_READER_BUTTON.
        checkBoxNfcReader.setChecked(SWECore.getNfcStatus(getActivity()));
        checkBoxNfcReader.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxOpenProductFilters = v
                .findViewById(R.id.visits_settings_open_product_filters_check_box);
        checkBoxOpenProductFilters.setChecked(Preferences.getObj().B_OPEN_PRODUCT_CLASSIFICATION_FILTERS.get());
        checkBoxOpenProductFilters.setOnCheckedChangeListener(this);

        contentLayout.addView(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case saves the new state to the preference bound to that switch, and other ids are
        // ignored.
        switch (buttonView.getId()) {
            case R.id.visits_settings_auto_init_stocks_check_box:
                Preferences.getObj().B_REST_AUTO_INIT.set(isChecked);
                break;
            case R.id.visits_settings_nfc_reader_check_box:
                Preferences.getObj().B_INIT_NFC_READER_BUTTON.set(isChecked);
                break;
            case R.id.visits_settings_open_product_filters_check_box:
                Preferences.getObj().B_OPEN_PRODUCT_CLASSIFICATION_FILTERS.set(isChecked);
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        // Uses the same string resource as the toolbar title set in onCreateView.
        return R.string.label_main_menu_visits;
    }
}
