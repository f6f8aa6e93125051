/*
 * Shows a settings screen that picks one of four scan sources through a radio group built in code.
 * Each source gets a radio button whose id is its OPT_ constant plus one, with divider views
 * between the buttons. The checked id is saved to I_SELECTED_SOURCE_FOR_SCANNING whenever the
 * selection changes. Whether the buttons can be used, and which one starts checked, depend on a
 * UserPrefs scan-codes value that is read when the fragment is constructed.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class ScanningSettingsFragment extends ToolbarFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Source options. The radio button for each uses the value plus one as its view id, so the ids
     * checked and stored run from 1 to 4.
     */
    public static final int OPT_SCAN_WITH_INTERNAL_QR_READER = 0;
    public static final int OPT_SCAN_WITH_INTERNAL_NFC = 1;
    public static final int OPT_SCAN_WITH_EXTERNAL_READER = 2;
    public static final int OPT_SCAN_WITH_EXTERNAL_NFC = 3;

    private RadioGroup mRadioGroup;
    /**
     * Evaluated once, when the instance is built, and true only when the UserPrefs scan-codes
     * value is 5. A later change to that value takes effect only in a new instance.
     */
    boolean enabledScannerOptions = (int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 5;

    public ScanningSettingsFragment() {
        super();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsScanning, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_scanning;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsScanning, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout,
                                Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_scanning);

        final View v = inflater.inflate(R.layout.scanning_settings_frg, contentLayout, false);
        // Create radio group
        mRadioGroup = v.findViewById(R.id.scanning_settings_radiobutton);
        // Dividers are plain views placed between the buttons, which the group accepts because
        // RadioGroup is a LinearLayout.
        mRadioGroup.addView(getNewRadioButton(OPT_SCAN_WITH_INTERNAL_QR_READER + 1, getActivity().getString(R.string.label_scan_codes_with_internal_qr)));
        mRadioGroup.addView(getDivider());
        mRadioGroup.addView(getNewRadioButton(OPT_SCAN_WITH_INTERNAL_NFC + 1, getActivity().getString(R.string.label_scan_codes_with_internal_nfc)));
        mRadioGroup.addView(getDivider());
        mRadioGroup.addView(getNewRadioButton(OPT_SCAN_WITH_EXTERNAL_READER + 1, getActivity().getString(R.string.label_scan_codes_with_external_qr)));
        mRadioGroup.addView(getDivider());
        mRadioGroup.addView(getNewRadioButton(OPT_SCAN_WITH_EXTERNAL_NFC + 1, getActivity().getString(R.string.label_scan_codes_with_external_nfc)));
        mRadioGroup.addView(getDivider());

        // Select default values
        mRadioGroup.check(getSavedItemPosition());
        // The saved id is checked before this listener is attached, so restoring the selection
        // does not write it back.
        mRadioGroup.setOnCheckedChangeListener(this);

        // Enables the group itself only when the same UserPrefs value is 4. Each button's own
        // enabled state comes from enabledScannerOptions in getNewRadioButton.
        mRadioGroup.setEnabled((int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4);

        contentLayout.addView(v);

    }

    private RadioButton getNewRadioButton(int id, String name) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setId(id);
        radioButton.setText(name);
        radioButton.setTextAppearance(getActivity(), R.style._TextAppearance_RadioButton);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Buttons can be tapped only when enabledScannerOptions is true. Otherwise they show the
        // selection but cannot change it.
        radioButton.setClickable(enabledScannerOptions);
        radioButton.setEnabled(enabledScannerOptions);
        return radioButton;
    }

    private View getDivider() {
        View divider = new View(getActivity());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        divider.setBackgroundColor(getResources().getColor(R.color._color_divider));
        return divider;
    }

    private int getSavedItemPosition() {
        // With the options enabled, the saved source id is used, falling back to 1 (the internal
        // QR reader button) when nothing is saved yet. Otherwise the UserPrefs scan-codes value
        // itself becomes the id to check.
        if (enabledScannerOptions) {

            return Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get() != null ?
                    Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get() : OPT_SCAN_WITH_INTERNAL_QR_READER + 1;
        } else {
            return (int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Takes the id from the group, so the saved value is a button id from 1 to 4, the same
        // form getSavedItemPosition reads back.
        Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.set(group.getCheckedRadioButtonId());
    }
}
