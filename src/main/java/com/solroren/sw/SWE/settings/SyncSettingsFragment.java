/*
 * Settings page with one button that shows the stored I_TAX_NUMBERS_TIMEOUT preference; pressing
 * it opens a NumberPickerDialog, and an accepted choice is written back to the preference and
 * shown on the button.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.settings.widget.NumberPickerDialog;
import com.solroren.sw.core.toolbar.ToolbarFragment;

public class SyncSettingsFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Runs only after the dialog is accepted, which needs a button click, so onCreateView has
     * already set mQuickSyncTimeoutButton when this uses it.
     */
    private NumberPickerDialog.OnAcceptSelection mTimeoutPickerListener = new NumberPickerDialog.OnAcceptSelection() {
        @Override
        public void onAcceptSelection(int selection) {
            Preferences.getObj().I_TAX_NUMBERS_TIMEOUT.set(selection);
            mQuickSyncTimeoutButton.setText(Integer.toString(selection));
        }
    };

    private Button mQuickSyncTimeoutButton;

    /**
     * Toolbar flags inherited from ToolbarFragment, set before the view exists: show back
     * navigation and hide the common menu.
     */
    public SyncSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(R.string.label_settings_sync);

        // Inflated without attaching, then added to the container by hand, since this onCreateView
        // returns nothing.
        View view = inflater.inflate(R.layout.sync_settings_frg, container, false);

        mQuickSyncTimeoutButton = (Button) view
                .findViewById(R.id.sync_settings_quick_timeout_button);
        mQuickSyncTimeoutButton.setOnClickListener(this);
        mQuickSyncTimeoutButton.setText(Integer.toString(Preferences.getObj().I_TAX_NUMBERS_TIMEOUT.get()));

        container.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_settings_quick_timeout_button:
                // Starts from the stored value and passes 1 and 20 along with the listener; the
                // dialog is shown through the activity's fragment manager without a tag.
                NumberPickerDialog numberPicker = NumberPickerDialog.getInstance(
                        Preferences.getObj().I_TAX_NUMBERS_TIMEOUT.get(), 1, 20,
                        mTimeoutPickerListener, getString(R.string.label_settings_quick_sync_service_time_duration));
                numberPicker.show(getActivity().getSupportFragmentManager(), null);
                break;
        }
    }
}
