/*
 * Shows a read-only summary of price-cut (UPL) records for one outlet in a dialog that closes on
 * touch or after ten seconds. At creation it loads the outlet's records from DbPriceCut and merges
 * them into one HTML string, keyed by the id of the TextView that will show it. When the view is
 * built, that string is set on the matching TextView. The instance is retained across recreation,
 * so the outlet id and built text survive. Callers must use show(FragmentManager), which starts
 * the timeout before showing.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

public class InfoDialog extends DialogFragment {
    private static final int TEN_SECOND = 10000;
    private final Handler mHandler = new Handler();
    /**
     * Uses dismissAllowingStateLoss so the timeout can close the dialog even after the host has
     * saved its state.
     */
    private final Runnable mDismissTimer = this::dismissAllowingStateLoss;
    private SparseArray<String> mInfoArray;
    private long mOutletId;

    /**
     * The outlet id is stored in a plain field, not in fragment arguments, so it is kept only
     * because the instance is retained.
     */
    static InfoDialog getInstance(long outletId) {
        InfoDialog infoDialog = new InfoDialog();
        infoDialog.mOutletId = outletId;
        return infoDialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mOutletId and mInfoArray alive when the activity is
        // recreated, where a fresh instance would have outlet id 0.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        mInfoArray = new SparseArray<>();
        // Each record adds one paragraph to the single info entry, with its object type turned
        // into a localized label first.
        for (DbPriceCut.UPLInfoModel uplInfo : DbPriceCut.getUPLInfo(mOutletId)) {
            String objectTypeStrValue = EUplObjectType.getStrValue(getActivity(), uplInfo.objectType);
            addRow(uplInfo.uplName, objectTypeStrValue, uplInfo.beginTime, uplInfo.endTime);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pricecut_product_details, null, false);
        // Any touch on the content closes the dialog, and returning false leaves the event
        // unconsumed.
        view.setOnTouchListener((v, event) -> {
            dismiss();
            return false;
        });

        // Each key is a view id in the inflated layout, and its value is HTML; addRow fills only
        // the info view's id.
        for (int i = 0; i < mInfoArray.size(); ++i) {
            int id = mInfoArray.keyAt(i);
            TextView tv = (TextView)view.findViewById(id);
            //noinspection deprecation
            tv.setText(Html.fromHtml(mInfoArray.get(id)));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the dialog's teardown during view destruction from
        // being reported as a dismissal, so the retained fragment stays open across recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A dialog that goes away before its ten seconds are up takes its pending dismiss along.
        mHandler.removeCallbacks(mDismissTimer);
        super.onDestroy();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Starts the timer before showing, so the ten seconds count from this call.
     */
    void show(FragmentManager fragmentManager) {
        initTimer();
        show(fragmentManager, "InfoDialog");
    }

    /**
     * Add UPL info into Message
     *
     * @param uplName    UPL name
     * @param objectType object type
     * @param begin      begin date
     * @param end        end date
     */
    private void addRow(String uplName, String objectType, String begin, String end) {
        // Reads the text built so far, which is null for the first record.
        String currentInfo = mInfoArray.get(R.id.dialog_pricecut_product_details_info);
        String templateCurrentInfo = "";

        // The first row is stored as is; later rows are appended after a blank line, so two
        // records give "row1<br><br>row2".
        if (!TextUtils.isEmpty(currentInfo)) {
            //transform current info and add new
            templateCurrentInfo = currentInfo + "<br><br>";
        }

        templateCurrentInfo +=
                String.format(getActivity().getString(R.string.msg_price_cut_info),
                        uplName, objectType, begin, end);

        //add new row to whole info
        mInfoArray.put(R.id.dialog_pricecut_product_details_info, templateCurrentInfo);
    }

    /**
     * Hide Dialog after 10 seconds, also when the screen is in the background by then
     */
    private void initTimer() {
        // The handler belongs to the thread that built the fragment, and onDestroy removes this
        // callback if it has not yet run.
        mHandler.postDelayed(mDismissTimer, TEN_SECOND);
    }
}
