/*
 * Lets the user choose which of the three product classification levels, category, group and type,
 * the filter tree shows. The three flags are read from preferences when the fragment is created,
 * follow the switches while the user edits, and are written back only when the save item is
 * tapped. Saving finishes the activity with RESULT_OK, which tells ProductFilterFragment to
 * rebuild its tree. When exactly one level is on, its switch is disabled so it cannot be turned
 * off.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class ProductFilterLevelSettingsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {

    SwitchCompat mCategorySwitcher, mGroupSwitcher, mTypeSwitcher;

    /**
     * Working copies of the three preferences, changed by the switches and saved only from the
     * menu.
     */
    boolean mHasCategory, mHasGroup, mHasType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        mHasCategory = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY.get();
        mHasGroup = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP.get();
        mHasType = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE.get();

        Logger.log(Event.ProductFilterLevelSettings, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout view, Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(R.string.label_product_filter_level_settings_title);
        View settingsView = inflater.inflate(R.layout.frg_product_filter_level_settings, view, false);

        mCategorySwitcher = settingsView.findViewById(R.id.frg_product_filter_level_settings_category_check_box);
        mGroupSwitcher = settingsView.findViewById(R.id.frg_product_filter_level_settings_group_check_box);
        mTypeSwitcher = settingsView.findViewById(R.id.frg_product_filter_level_settings_type_check_box);

        // Listeners are attached before the switches are set, so setting a switch also updates its
        // flag through onCheckedChanged.
        mCategorySwitcher.setOnCheckedChangeListener(this);
        mGroupSwitcher.setOnCheckedChangeListener(this);
        mTypeSwitcher.setOnCheckedChangeListener(this);

        mCategorySwitcher.setChecked(mHasCategory);
        mGroupSwitcher.setChecked(mHasGroup);
        mTypeSwitcher.setChecked(mHasType);

        // Called directly because setChecked does not notify the listener when the value does not
        // change, so the enabled state must still be worked out once.
        enableButtons();
        view.addView(settingsView);

    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // A single save action, always shown in the toolbar.
        final MenuItem searchMenuItem = menu.add(0, R.id.product_filter_level_settings_menu_action_bar_settings, 0, R.string.visit_pref_menu_save).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.product_filter_level_settings_menu_action_bar_settings:
                Logger.log(Event.ProductFilterLevelSettings, Activity.Save);

                // The three flags are written together, so leaving without saving keeps the old
                // preferences.
                Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY.set(mHasCategory);
                Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP.set(mHasGroup);
                Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE.set(mHasType);

                Intent returnIntent = new Intent();
                // RESULT_OK is what makes ProductFilterFragment.onActivityResult call
                // refreshFilters.
                getActivity().setResult(android.app.Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                return true;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch updates only its own flag, then the enabled state is worked out again for
        // all three.
        switch (buttonView.getId()) {
            case R.id.frg_product_filter_level_settings_category_check_box:
                mHasCategory = isChecked;
                break;

            case R.id.frg_product_filter_level_settings_group_check_box:
                mHasGroup = isChecked;
                break;

            case R.id.frg_product_filter_level_settings_type_check_box:
                mHasType = isChecked;
                break;

        }
        enableButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.ProductFilterLevelSettings, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_product_filter_level_settings_title;
    }

    // the last checked level cannot be switched off
    private void enableButtons() {
        // Counts how many levels are on; for example, only group on gives 1, so the group switch
        // is disabled and the other two stay enabled, while two or three on, or none, leave all
        // three enabled.
        int selectedInt = (mHasCategory ? 1 : 0) + (mHasGroup ? 1 : 0) + (mHasType ? 1 : 0);

        if (selectedInt == 1) {
            mCategorySwitcher.setEnabled(!mHasCategory);
            mGroupSwitcher.setEnabled(!mHasGroup);
            mTypeSwitcher.setEnabled(!mHasType);
        } else {
            mCategorySwitcher.setEnabled(true);
            mGroupSwitcher.setEnabled(true);
            mTypeSwitcher.setEnabled(true);
        }
    }

}
