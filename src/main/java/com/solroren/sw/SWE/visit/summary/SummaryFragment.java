package com.solroren.sw.SWE.visit.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.databinding.ItemFrgSummaryBinding;
import com.solroren.sw.SWE.databinding.ItemSummaryBinding;

/**
 * Header strip of a list screen: one label/value pair per favourite item of its {@link SummaryData}.
 * A tap opens {@link SummaryDialogFragment} with every entry. Added with the tag "SummaryFragment",
 * which the dialog looks up.
 */
public class SummaryFragment extends Fragment {

    /** Told when the strip was rebuilt, so the host can re-measure around it. */
    public interface IOnResizeListener {
        void onResize();
    }

    private SummaryData mSummaryData;
    private IOnResizeListener mListener;
    private LinearLayout mContainer;

    public static SummaryFragment getInstance(IOnResizeListener listener, SummaryData summaryData) {
        SummaryFragment fragment = new SummaryFragment();
        fragment.mListener = listener;
        fragment.mSummaryData = summaryData;
        return fragment;
    }

    public void reSetSummary(SummaryData summaryData) {
        mSummaryData = summaryData;
    }

    public void reInitListener(IOnResizeListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = ItemSummaryBinding.inflate(inflater, container, false).getRoot();
        mContainer.setOnClickListener(v -> {
            if (mSummaryData != null)
                SummaryDialogFragment.getInstance(mSummaryData, false, mListener)
                        .show(getParentFragmentManager(), "SummaryDialogFragment");
        });
        refreshView();
        return mContainer;
    }

    /** Rebuilds the rows from the current data; null data hides the strip. */
    public void refreshView() {
        if (mContainer == null)
            return;
        mContainer.removeAllViews();
        if (mSummaryData != null) {
            for (Integer key : mSummaryData.getFavoriteItems()) {
                SummaryDataEntry entry = mSummaryData.getEntryByKey(key);
                if (entry == null)
                    continue;
                ItemFrgSummaryBinding row = ItemFrgSummaryBinding.inflate(getLayoutInflater(), mContainer, true);
                row.itemFrgSummaryHeader.setText(entry.getLabel());
                row.itemFrgSummaryValue.setText(entry.getValue());
            }
        }
        mContainer.setVisibility(mContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Rebuilds the rows after new data was set and tells the listener. */
    public void refreshViewAndData() {
        refreshView();
        if (mListener != null)
            mListener.onResize();
    }
}
