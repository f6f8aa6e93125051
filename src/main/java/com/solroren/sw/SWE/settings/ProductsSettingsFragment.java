/*
 * Shows a settings screen of product display and sorting options, with each switch and spinner
 * bound to a Preferences or UserPrefs value. onCreateView loads every stored value into its
 * control, and the two listener methods write the user's changes straight back, choosing the
 * preference by the view id. The PLU-code switch ties the others together. Turning it on clears
 * and locks the barcode switch, the product-code switch and the distribution-screen spinner
 * through toggleViewsState. That method relies on fields that onCreateView must assign first.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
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

public class ProductsSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Item ids for the distribution-screen spinner. The chosen id is what gets stored, and because
     * the items are added in this order, each id also equals its position.
     */
    public final static int SHOW_PRODUCT_CODE = 0;
    public final static int SHOW_BARCODE = 1;
    public final static int SHOW_ARTICLE = 2;
    /**
     * Item ids for the product-name spinner, which map to one boolean preference: SHOW_FULL_NAME
     * stores true and SHOW_SHORT_NAME stores false.
     */
    private final static int SHOW_SHORT_NAME = 0;
    private final static int SHOW_FULL_NAME = 1;

    /**
     * Kept as fields, unlike the other switches, because toggleViewsState must reach them after
     * onCreateView returns.
     */
    private SwitchCompat mCheckBoxShowProductCode;
    private SwitchCompat mCheckBoxShowBarcode;
    private Spinner mDistributionModeSpinner;
    private SpinnerAdapterInt mNameShowModeAdapter;
    private SpinnerAdapterInt mDisplayScreenModeAdapter;

    public ProductsSettingsFragment() {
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
        Logger.log(Event.SettingsProduction, Activity.Create);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsProduction, Activity.Open);
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout,
                                Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_production);
        // Inflated without attaching, so the view is added to contentLayout only at the end, once
        // every control is bound.
        final View v = inflater.inflate(R.layout.products_settings_frg, contentLayout, false);

        // This switch reads and writes the sort-by-priority preference. setChecked runs before the
        // listener is attached, so loading the stored value does not write it back.
        SwitchCompat checkBoxModifyStockOnVisit = v
                .findViewById(R.id.products_settings_sort_by_priority_check_box);
        checkBoxModifyStockOnVisit.setChecked(Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get());
        checkBoxModifyStockOnVisit.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxSortByStock = v.findViewById(R.id.products_settings_sort_by_stock_check_box);
        checkBoxSortByStock.setChecked(Preferences.getObj().B_SORT_PRODUCT_BY_STOCK.get());
        checkBoxSortByStock.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxHideZeroStock = v.findViewById(R.id.products_settings_hide_zero_stock_check_box);
        checkBoxHideZeroStock.setChecked(Preferences.getObj().B_HIDE_ZERO_STOCK.get());
        checkBoxHideZeroStock.setOnCheckedChangeListener(this);

        SwitchCompat checkBoxShowFullName = v
                .findViewById(R.id.products_settings_show_full_name_check_box);
        checkBoxShowFullName.setChecked(Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get());
        checkBoxShowFullName.setOnCheckedChangeListener(this);

        mCheckBoxShowBarcode = v.findViewById(R.id.products_settings_show_barcode_check_box);
        mCheckBoxShowBarcode.setChecked(Preferences.getObj().SHOW_BARCODE.get());
        mCheckBoxShowBarcode.setOnCheckedChangeListener(this);

        mCheckBoxShowProductCode = v.findViewById(R.id.products_settings_show_product_code_check_box);
        mCheckBoxShowProductCode.setChecked(Preferences.getObj().B_SHOW_PRODUCT_CODE.get());
        mCheckBoxShowProductCode.setOnCheckedChangeListener(this);

        SwitchCompat autoPackage = v.findViewById(R.id.products_settings_auto_package_check_box);
        autoPackage.setChecked(Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get());
        autoPackage.setOnCheckedChangeListener(this);

        //Adapter for spinner Product name format
        mNameShowModeAdapter = new SpinnerAdapterInt(getActivity());
        // Items are added in id order so that position and id coincide, which the setSelection
        // call below relies on.
        mNameShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                SHOW_SHORT_NAME, getActivity().getString(
                R.string.label_settings_personal_visit_show_short_product_name)));
        mNameShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                SHOW_FULL_NAME, getActivity().getString(
                R.string.label_settings_personal_visit_show_full_product_name)));

        Spinner mNameShowModeSpinner = v
                .findViewById(R.id.products_settings_product_name_format_spinner);
        mNameShowModeSpinner.setAdapter(mNameShowModeAdapter);
        // The stored boolean picks the position directly: true selects SHOW_FULL_NAME at position
        // 1, and false selects position 0.
        mNameShowModeSpinner.setSelection(Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? SHOW_FULL_NAME : SHOW_SHORT_NAME);
        mNameShowModeSpinner.setOnItemSelectedListener(this);

        //Adapter for spinner Show on distribution screen
        mDisplayScreenModeAdapter = new SpinnerAdapterInt(getActivity());
        mDisplayScreenModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_PRODUCT_CODE, getActivity()
                .getString(R.string.label_settings_personal_visit_product_code)));
        mDisplayScreenModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_BARCODE,
                getActivity().getString(R.string.label_settings_personal_visit_barcode)));
        mDisplayScreenModeAdapter.add(new SpinnerAdapterInt.SettingsItem(SHOW_ARTICLE,
                getActivity().getString(R.string.label_settings_personal_visit_article)));

        mDistributionModeSpinner = v
                .findViewById(R.id.products_settings_show_on_distribution_screen_spinner);
        mDistributionModeSpinner.setAdapter(mDisplayScreenModeAdapter);
        // The stored item id is passed as a position, which works because ids 0, 1 and 2 were
        // added in that order.
        mDistributionModeSpinner.setSelection(Preferences.getObj().I_SHOW_VALUE_ON_ASSORTMENT_LIST.get());
        mDistributionModeSpinner.setOnItemSelectedListener(this);

        final SwitchCompat showProductPluCode = v.findViewById(R.id.products_settings_show_product_plu_code_check_box);
        // Unlike the switches above, the listener is attached before setChecked. If the stored PLU
        // value differs from the switch's initial state, the call runs onCheckedChanged and
        // toggleViewsState, so this switch must be set up after mCheckBoxShowBarcode,
        // mCheckBoxShowProductCode and mDistributionModeSpinner are assigned.
        showProductPluCode.setOnCheckedChangeListener(this);
        showProductPluCode.setChecked(UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get());

        contentLayout.addView(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case saves the new state to the preference bound to that switch in onCreateView,
        // and an id not listed is ignored.
        switch (buttonView.getId()) {
            case R.id.products_settings_sort_by_priority_check_box:
                Preferences.getObj().B_UPL_SORT_BY_PRIORITY.set(isChecked);
                break;
            case R.id.products_settings_auto_package_check_box:
                Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.set(isChecked);
                break;
            case R.id.products_settings_sort_by_stock_check_box:
                Preferences.getObj().B_SORT_PRODUCT_BY_STOCK.set(isChecked);
                break;
            case R.id.products_settings_hide_zero_stock_check_box:
                Preferences.getObj().B_HIDE_ZERO_STOCK.set(isChecked);
                break;
            case R.id.products_settings_show_full_name_check_box:
                Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.set(isChecked);
                break;
            case R.id.products_settings_show_barcode_check_box:
                Preferences.getObj().SHOW_BARCODE.set(isChecked);
                break;
            case R.id.products_settings_show_product_code_check_box:
                Preferences.getObj().B_SHOW_PRODUCT_CODE.set(isChecked);
                break;
            case R.id.products_settings_show_product_plu_code_check_box:
                // Adjusts the dependent controls before saving. When the switch is turned on, this
                // also stores false for the barcode and product-code preferences through their own
                // callbacks.
                toggleViewsState(isChecked);
                UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.set(isChecked);
                break;
        }
    }

    /**
     * Makes the PLU switch exclusive with the barcode switch, the product-code switch and the
     * distribution-screen spinner: on clears and disables them, and off only enables them again.
     */
    private void toggleViewsState(boolean isChecked) {

        if (isChecked) {
            // These switches still have this fragment as their listener, so unchecking them calls
            // onCheckedChanged and stores false for SHOW_BARCODE and B_SHOW_PRODUCT_CODE. A switch
            // that is already off fires nothing.
            mCheckBoxShowBarcode.setChecked(!isChecked);
            mCheckBoxShowProductCode.setChecked(!isChecked);
        }

        // On false the controls are enabled again but stay cleared, because their earlier checks
        // are not restored.
        mCheckBoxShowBarcode.setEnabled(!isChecked);
        mCheckBoxShowProductCode.setEnabled(!isChecked);
        mDistributionModeSpinner.setEnabled(!isChecked);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.products_settings_product_name_format_spinner: {
                // Turns the position into its item id, so for example position 1 gives
                // SHOW_FULL_NAME and stores true.
                int selectedItem = mNameShowModeAdapter.getItem(position).mId;
                Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.set(selectedItem == SHOW_FULL_NAME);
                break;
            }
            case R.id.products_settings_show_on_distribution_screen_spinner: {
                SpinnerAdapterInt.SettingsItem selectedItem =
                        mDisplayScreenModeAdapter.getItem(position);
                // Stores the item id rather than the position, so for example position 2 stores
                // SHOW_ARTICLE.
                Preferences.getObj().I_SHOW_VALUE_ON_ASSORTMENT_LIST.set(selectedItem.mId);
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public Integer getFragmentNameId() {
        // Uses the same string resource as the toolbar title set in onCreateView.
        return R.string.label_settings_production;
    }
}
