/*
 * Dialog that lists an outlet's parent companies and lets the user pick one, highlighting the
 * company passed in as current. The outlet id and current company id come from the fragment
 * arguments, which must be set before onCreate runs. The list is loaded from DbDebts when the view
 * is created. Tapping a row highlights it, passes its company id to the callback if one was
 * registered through setDismissCallback, and closes the dialog.
 */
package com.solroren.sw.SWE.directory.debts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;

public class ParentCompaniesChoiceFragmentDialog extends DialogFragment {

    public static final String TAG = ParentCompaniesChoiceFragmentDialog.class.getSimpleName();

    public static final String BUNDLE_OUTLET_ID_KEY = "BUNDLE_OUTLET_ID_KEY";
    public static final String BUNDLE_PCOMP_ID_KEY = "BUNDLE_PCOMP_ID_KEY";

    private long mOutletId;
    private String mPcompId = "";
    private String mCurrentPcompId = "";
    private ParentCompaniesChoiceAdapter mAdapter;
    private DismissCallback mOnDissmissCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID_KEY);
        mCurrentPcompId = getArguments().getString(BUNDLE_PCOMP_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_outlet_debts_parent_company_choice, null);
        ListView listView = (ListView) dialog.findViewById(R.id.outlet_debts_parent_company_choice_dialog_list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only the child views currently on screen are cleared before the tapped row is
            // highlighted.
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }
            view.setBackgroundColor(getActivity().getResources().getColor(R.color._color_black_75));
            mPcompId = mAdapter.getItem(position).mPcomp_id;
            // The callback is optional; the dialog closes whether or not one was set.
            if (mOnDissmissCallback != null)
                mOnDissmissCallback.onDialogDismiss(mPcompId);
            dismiss();
        });
        // mAdapter is assigned within this call, so the click listener above can read the tapped
        // item from it.
        listView.setAdapter(mAdapter = new ParentCompaniesChoiceAdapter(getActivity(), DbDebts.getParentCompanies(mOutletId), mCurrentPcompId));
        return dialog;
    }

    public void setDismissCallback(DismissCallback callback) {
        mOnDissmissCallback = callback;
    }

    public interface DismissCallback {
        void onDialogDismiss(String pcompId);
    }
}
