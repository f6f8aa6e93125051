/*
 * Builds the outlet display settings screen: three spinners choose how an outlet's name, address
 * and legal-entity line are shown. In SalesWorks mode, two switches and a reminder-days button are
 * added below them. Each spinner is set from the stored preference and uses this fragment as its
 * selection listener. That listener writes the chosen item id back to both Preferences and
 * UserPrefs. Item ids double as spinner positions because items are added in id order, so a stored
 * value can be passed straight to setSelection.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * One OnItemSelectedListener serves all three spinners; onItemSelected tells them apart by the
 * spinner's view id.
 */
public class OutletsSettingsFragment extends ToolbarFragment
        implements AdapterView.OnItemSelectedListener {

    /**
     * The adapters are kept as fields so onItemSelected can turn a selected position back into the
     * item id it stores.
     */
    private SpinnerAdapterInt mOutletsNameAdapter;
    private SpinnerAdapterInt mOutletsAddressAdapter;
    private SpinnerAdapterInt mOutletsJurPersonAdapter;

    /**
     * Ids for the two-choice name and address spinners; LEGAL is always added first, so each id
     * equals its item's position.
     */
    private static final int LEGAL = 0;
    private static final int REAL = 1;

    /**
     * Legal-entity spinner ids: items are added as 0, LEGAL_NAME, then LEGAL_HIDE, so ids 0 to 2
     * line up with positions 0 to 2.
     */
    private static final int LEGAL_NAME = 1;
    private static final int LEGAL_ADDRESS = 0;

    private static final int LEGAL_HIDE = 2;

    /**
     * Asks the toolbar base class for a back arrow and no common menu on this screen.
     */
    public OutletsSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsOutlets, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsOutlets, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, final FrameLayout content, final Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(R.string.label_settings_outlets);

        // Inflated without attaching, so the view can be filled in first and added to content as
        // the last step.
        View result = inflater.inflate(R.layout.outlets_settings_frg, content, false);

        //outlet name spinner
        mOutletsNameAdapter = new SpinnerAdapterInt(getActivity());
        mOutletsNameAdapter.add(new SpinnerAdapterInt.SettingsItem(
                LEGAL,
                getActivity().getString(R.string.label_settings_personal_others_legal_name)));
        mOutletsNameAdapter.add(new SpinnerAdapterInt.SettingsItem(
                REAL,
                getActivity().getString(R.string.label_settings_personal_others_real_name)));

        Spinner outletNameSpinner = result.findViewById(R.id.outlets_settings_name_spinner);
        outletNameSpinner.setAdapter(mOutletsNameAdapter);
        // The boolean preference picks a position: true selects REAL (position 1), false selects
        // LEGAL (position 0); Android reports this initial selection to the listener after layout,
        // which writes the same value back.
        outletNameSpinner.setSelection(Preferences.getObj().B_OUTLET_NAME_SHOW.get() ? REAL : LEGAL);
        outletNameSpinner.setOnItemSelectedListener(this);

        //outlet address spinner
        mOutletsAddressAdapter = new SpinnerAdapterInt(getActivity());
        mOutletsAddressAdapter.add(new SpinnerAdapterInt.SettingsItem(
                LEGAL,
                getActivity().getString(R.string.label_settings_personal_others_legal_address)));
        mOutletsAddressAdapter.add(new SpinnerAdapterInt.SettingsItem(
                REAL,
                getActivity().getString(R.string.label_settings_personal_others_real_address)));

        Spinner outletAddressSpinner = result.findViewById(R.id.outlets_settings_address_spinner);
        outletAddressSpinner.setAdapter(mOutletsAddressAdapter);
        outletAddressSpinner.setSelection(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? REAL : LEGAL);
        outletAddressSpinner.setOnItemSelectedListener(this);

        //outlet jur person spinner
        mOutletsJurPersonAdapter = new SpinnerAdapterInt(getActivity());
        mOutletsJurPersonAdapter.add(new SpinnerAdapterInt.SettingsItem(
                LEGAL,
                getActivity().getString(R.string.label_settings_personal_others_real_address)));
        mOutletsJurPersonAdapter.add(new SpinnerAdapterInt.SettingsItem(
                LEGAL_NAME,
                getActivity().getString(R.string.label_settings_personal_others_legal_name)));
        mOutletsJurPersonAdapter.add(new SpinnerAdapterInt.SettingsItem(
                LEGAL_HIDE,
                getActivity().getString(R.string.label_settings_personal_others_legal_do_not_display)));

        Spinner outletJurPersonSpinner = result.findViewById(R.id.outlets_settings_person_spinner);
        outletJurPersonSpinner.setAdapter(mOutletsJurPersonAdapter);
        // The stored int is used directly as a position, so 2 selects the do-not-display item and
        // 1 the legal name item.
        outletJurPersonSpinner.setSelection(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get());
        outletJurPersonSpinner.setOnItemSelectedListener(this);

        // additional outlet fields
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            // additional outlet classification
            final SwitchCompat cb = result.findViewById(R.id.outlets_settings_alt_classification_check_box);
            cb.setChecked(UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get());
            // The switch writes its state on each toggle; nothing is saved when the screen closes.
            cb.setOnCheckedChangeListener((buttonView, isChecked) ->
                    UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.set(isChecked));

            // license control
            SwitchCompat sw = result.findViewById(R.id.outlets_settings_license_control_check_box);
            sw.setChecked(Preferences.getObj().B_LICENSES.get());
            sw.setOnCheckedChangeListener((buttonView, isChecked) -> Preferences.getObj().B_LICENSES.set(isChecked));

            View remindArea = result.findViewById(R.id.outlets_settings_license_reminder_area);
            // The reminder area's visibility follows the license flag as read while the view is
            // built.
            remindArea.setVisibility(Preferences.getObj().B_LICENSES.get() ? View.VISIBLE : View.GONE);

            Button btn = result.findViewById(R.id.outlets_settings_license_reminder_button);
            // The button caption is the stored number of reminder days, e.g. a stored 30 shows
            // "30".
            btn.setText(Integer.toString(Preferences.getObj().I_LICENSE_EXPIRATION_REMINDER_DAYS.get()));
        } else {
            result.findViewById(R.id.outlets_settings_additional_info).setVisibility(View.GONE);
        }

        content.addView(result);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Returns before reading the item's id if the adapter has nothing at this position.
        if (parent.getAdapter().getItem(position) == null)
            return;

        switch (parent.getId()) {
            case R.id.outlets_settings_name_spinner:
                // The same boolean goes to both stores: true only when the REAL item is chosen, so
                // position 1 stores true and position 0 false.
                Preferences.getObj().B_OUTLET_NAME_SHOW.set(
                        mOutletsNameAdapter.getItem(position)
                                .mId == REAL);
                UserPrefs.getObj().OUTLET_NAME.set(
                        mOutletsNameAdapter.getItem(position)
                                .mId == REAL);
                break;
            case R.id.outlets_settings_address_spinner:
                Preferences.getObj().B_OUTLET_ADDRESS_SHOW.set(
                        mOutletsAddressAdapter.getItem(position)
                                .mId == REAL);
                UserPrefs.getObj().OUTLET_ADDRESS.set(
                        mOutletsAddressAdapter.getItem(position)
                                .mId == REAL);
                break;
            case R.id.outlets_settings_person_spinner:
                // Stores the raw id (0, 1 or 2), which onCreateView later reuses as the spinner
                // position when the screen is rebuilt.
                Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.set(
                        mOutletsJurPersonAdapter.getItem(position)
                                .mId);

                UserPrefs.getObj().LEGAL_ENTITY.set(
                        mOutletsJurPersonAdapter.getItem(position)
                                .mId);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing
    }

    /**
     * The title string doubles as this fragment's name id.
     */
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_outlets;
    }
}
