/*
 * Shows a SummaryData's rows in a list dialog, either for viewing or, in setup mode, for picking
 * favorite rows; the title changes with the mode. The data object and the resize listener are
 * handed over directly rather than through arguments. On recreation, only the setup flag and the
 * adapter's favorites come back from the saved state. Pressing OK passes the adapter's favorites
 * to the fragment tagged "SummaryFragment", reattaches the listener, refreshes that fragment and
 * then dismisses the dialog.
 */
package com.solroren.sw.SWE.visit.summary;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;

public class SummaryDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String BUNDLE_SETUP_VALUE = "BUNDLE_SETUP_VALUE";
    public static final String BUNDLE_SUMMARY_FAVORITE_ITEMS = "summary_favorite_items";
    private boolean mIsSetup;
    private SummaryData mSummaryData;
    private SummaryFragment.IOnResizeListener mListener;
    private SummaryAdapter mAdapter;

    /**
     * The data and the listener live only in fields, so after recreation the host has to supply
     * them again through setSummaryData and setListener.
     */
    public static SummaryDialogFragment getInstance(SummaryData summaryData, boolean isSetup, SummaryFragment.IOnResizeListener onResizeListener) {
        SummaryDialogFragment summaryDialogFragment = new SummaryDialogFragment();
        summaryDialogFragment.init(summaryData, isSetup, onResizeListener);
        return summaryDialogFragment;
    }

    public void init(SummaryData summaryData, boolean isSetup, SummaryFragment.IOnResizeListener onResizeListener) {
        mSummaryData = summaryData;
        mIsSetup = isSetup;
        mListener = onResizeListener;
    }

    public void setSummaryData(SummaryData summaryData) {
        mSummaryData = summaryData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style._AlertDialogThemeRounded);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window's title bar; the title is shown by the layout's own TextView instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored favorites are applied to mSummaryData, which also writes them to the
        // preference, so mSummaryData must already be set when the view is recreated.
        if (savedInstanceState != null) {
            mIsSetup = savedInstanceState.getBoolean(BUNDLE_SETUP_VALUE);
            mSummaryData.reSetNewFavoriteItem(savedInstanceState.getIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS));
        }

        // Created after the restore so the adapter starts from the restored favorites.
        mAdapter = new SummaryAdapter(getActivity(), mSummaryData, mIsSetup);

        View root = inflater.inflate(R.layout.frg_summary_dialog, container, false);
        final ListView listView = root.findViewById(R.id.frg_summary_dialog_list);
        listView.setAdapter(mAdapter);
        root.findViewById(R.id.frg_summary_dialog_ok).setOnClickListener(this);
        final TextView titleLabel = root.findViewById(R.id.frg_summary_dialog_title);
        titleLabel.setText(getString(mIsSetup ? R.string.label_sw_actionbar_v5_total_setup : R.string.label_sw_actionbar_v5_total));
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SETUP_VALUE, mIsSetup);
        // keep the items chosen in the adapter across recreation
        outState.putIntegerArrayList(BUNDLE_SUMMARY_FAVORITE_ITEMS, mAdapter.getFavoriteItems());
    }

    @Override
    public void onClick(View v) {
        // When no SummaryFragment is found under this tag, the dialog only closes and the chosen
        // favorites are not applied.
        Fragment fragment = getFragmentManager().findFragmentByTag("SummaryFragment");
        if ((fragment != null) && (fragment instanceof SummaryFragment)) {
            // pass the chosen favorite items to the summary fragment and refresh it
            ((SummaryFragment) fragment).reSetSummary(mAdapter.reSetFavoriteItems());
            ((SummaryFragment) fragment).reInitListener(mListener);
            ((SummaryFragment) fragment).refreshViewAndData();
        }
        dismiss();
    }

    public void setListener(SummaryFragment.IOnResizeListener listener) {
        mListener = listener;
    }
}
