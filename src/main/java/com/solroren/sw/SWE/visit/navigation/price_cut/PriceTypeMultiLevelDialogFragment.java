/*
 * Shows a price-type picker built on a multi-level filter widget and reports the picked type's id,
 * together with the row position it was opened for, to a registered listener. getInstance stores
 * the position and id in the fragment arguments; onCreate reads them, builds the adapter and the
 * widget, preselects the matching type and subscribes this fragment to the widget's filter events.
 * onFilterSelected caches the widget's current pick, and the OK button forwards it through
 * onFilteringDone only once something has been picked. The listener must be set with
 * setOnItemPriceTypeListener before OK is pressed, or the choice is dropped.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLWidgetView;

public class PriceTypeMultiLevelDialogFragment extends DialogFragment implements IFilterListener {

    /**
     * Created in onCreate and added to the dialog layout in onCreateDialog, which the fragment
     * lifecycle calls afterwards.
     */
    private MLWidgetView mlWidgetView;

    /**
     * Stays null until the widget reports a selection for FILTER_ML_ID, and the OK handler relies
     * on that.
     */
    private PCTypesAdapter.PCTValueModel mSelectedItem;
    private OnTypeChangedListener mPriceTypeChangeListener;
    /**
     * Row position from the arguments, passed back unchanged so the caller knows which row to
     * update.
     */
    private int mItemPosition;
    private static final String PRICE_TYPE_ITEM_ID = "price_type_item_id";
    private static final String PRICE_CUT_ITEM_POSITION = "price_cut_item_position";
    private static final String PRICE_TYPE_TAG = "price_type_multi_level_dialog_fragment_tag";
    /**
     * Id of the only filter this dialog builds; onFilterSelected ignores events carrying any other
     * id.
     */
    public static final int FILTER_ML_ID = 0;

    public interface OnTypeChangedListener{
        void onChangedPriceType(String trProdID, Integer positionProd);
    }

    /**
     * Values go into the arguments bundle rather than fields, so onCreate can read them again
     * after the fragment is recreated.
     */
    public static PriceTypeMultiLevelDialogFragment getInstance(int positionProd, String trProdID){
        PriceTypeMultiLevelDialogFragment dialogFragment = new PriceTypeMultiLevelDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PRICE_CUT_ITEM_POSITION, positionProd);
        bundle.putString(PRICE_TYPE_ITEM_ID, trProdID);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced directly, so the fragment must be created through
        // getInstance.
        int positionProd = getArguments().getInt(PRICE_CUT_ITEM_POSITION);
        mItemPosition = positionProd;
        String trProdID = getArguments().getString(PRICE_TYPE_ITEM_ID);

        PCTypesAdapter adapter = new PCTypesAdapter(getActivity());
        mlWidgetView = new MLWidgetView(getActivity());
        mlWidgetView.setFilter(new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ML_ID, PRICE_TYPE_TAG)
        .setFilterExtraData(adapter)
        .setFilterName(getActivity().getString(R.string.label_price_cut_price_type_dialog))
        .build());
        // Looks up the adapter item for trProdID and marks it selected, so the widget opens on the
        // row's current type.
        adapter.onSelectedItem(adapter.getSelectedItem(trProdID));
        // Registered after setFilter, so events for the configured filter reach onFilterSelected.
        mlWidgetView.addFilterListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       LinearLayout layout = new LinearLayout(getActivity());
       layout.setOrientation(LinearLayout.VERTICAL);
       layout.addView(mlWidgetView);

       AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(),R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_price_cut_price_type_dialog)
                .setView(layout)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // Without a pick there is no id to send, so OK only closes the dialog.
                    if (mSelectedItem != null)
                        onFilteringDone();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                .create();
        // Outside taps are ignored, so the dialog closes only through its buttons or the back key.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //Filter
    @Override
    public void onFilterSelected(Filter filter) {
        switch (filter.getFilterId()) {
            case FILTER_ML_ID:
                // The widget's selection is cast to the adapter's model type, because the adapter
                // supplied the items.
                mSelectedItem = (PCTypesAdapter.PCTValueModel) mlWidgetView.getSelectedItem();
                break;
        }
    }

    @Override
    public void onFilteringDone() {
        // mSelectedItem is non-null here on the OK path, which checks it before calling.
        if (mPriceTypeChangeListener != null)
            mPriceTypeChangeListener.onChangedPriceType(mSelectedItem.id, mItemPosition);
    }

    @Override
    public void onFiltersReset() {

    }

    public void setOnItemPriceTypeListener(OnTypeChangedListener naClickListener) {
        mPriceTypeChangeListener = naClickListener;
    }
}
