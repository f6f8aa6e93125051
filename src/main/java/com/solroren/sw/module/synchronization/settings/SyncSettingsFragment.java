/*
 * Builds the synchronization settings screen: a button showing the stored quick-sync timeout and
 * two switches bound to stored flags. Tapping the button opens a NumberPickerDialog over 1 to 20,
 * starting on the stored timeout. Accepting writes the chosen number back to preferences and onto
 * the button. Each switch is seeded from preferences when the view is built and writes every later
 * change straight back.
 */
package com.solroren.sw.module.synchronization.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.settings.widget.NumberPickerDialog;

public class SyncSettingsFragment extends ToolbarFragment implements View.OnClickListener
{
    private Button mQuickSyncTimeoutButton;
    private SwitchCompat mQuickSyncToggle, mTaxInvoiceToggle;

    /**
     * Called by the dialog on accept, so the stored timeout and the button label change together.
     */
    private NumberPickerDialog.OnAcceptSelection mTimeoutPickerListener = new NumberPickerDialog.OnAcceptSelection()
    {
        @Override
        public void onAcceptSelection(int selectedNum)
        {
            Preferences.getObj().I_TAX_NUMBERS_TIMEOUT.set(selectedNum);
            mQuickSyncTimeoutButton.setText(Integer.toString(selectedNum));
        }
    };

    /**
     * Only the inherited toolbar flags are set here, before any view exists: a back arrow and no
     * common menu.
     */
    public SyncSettingsFragment()
    {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_settings_sync;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsSynchronization, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.SettingsSynchronization, Activity.Open);
    }

    /**
     * This override returns nothing, so the view is inflated unattached, wired up, and added to
     * the container by hand as the last step.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_settings_sync);
        View view = inflater.inflate(R.layout.sync_settings_frg, container, false);
        mQuickSyncTimeoutButton = (Button)view.findViewById(R.id.sync_settings_quick_timeout_button);
        mQuickSyncTimeoutButton.setOnClickListener(this);
        mQuickSyncTimeoutButton.setText(Integer.toString(Preferences.getObj().I_TAX_NUMBERS_TIMEOUT.get()));
        mQuickSyncToggle = (SwitchCompat) view.findViewById(R.id.quick_sync_toggle);
        mTaxInvoiceToggle = (SwitchCompat) view.findViewById(R.id.tax_invoice_toggle);
        initToggles();
        container.addView(view);
    }

    @Override
    public void onClick(View v)
    {
        if(R.id.sync_settings_quick_timeout_button == v.getId())
        {
            // The picker starts from the stored value rather than the button text, and offers 1 to
            // 20 inclusive, which makes 20 number cells.
            NumberPickerDialog dialog = NumberPickerDialog.getInstance(Preferences.getObj().I_TAX_NUMBERS_TIMEOUT.get(),
                    1, 20, mTimeoutPickerListener,
                    getString(R.string.label_settings_quick_sync_service_time_duration));
            dialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    private void initToggles()
    {
        // The toggles show the stored flags and store each change.
        mQuickSyncToggle.setChecked(Preferences.getObj().B_ENABLE_FAST_SYNC.get());
        mTaxInvoiceToggle.setChecked(Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get());
        // Listeners are attached only after setChecked, so seeding the switches does not write the
        // same values back.
        mQuickSyncToggle.setOnCheckedChangeListener((buttonView, isChecked) -> Preferences.getObj().B_ENABLE_FAST_SYNC.set(isChecked));
        mTaxInvoiceToggle.setOnCheckedChangeListener((buttonView, isChecked) -> Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.set(isChecked));
    }
}
