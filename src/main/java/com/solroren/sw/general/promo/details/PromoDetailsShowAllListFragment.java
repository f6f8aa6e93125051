/*
 * Shows one full list for a promo, chosen by an adapter-type string: its supports, its outlets or
 * its product texts. getInstance stores the promo id and that type in the arguments bundle, and
 * onCreate reads them back. On recreation, a saved promo id replaces the one from the arguments.
 * onCreateView inflates the layout and calls initAdapter, which loads the promo details from
 * DbPromoDictionary and builds the matching adapter. The adapter therefore depends on onCreate
 * having already filled the fields.
 */
package com.solroren.sw.general.promo.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.details.adapters.PromoDetailsListTextAdapter;
import com.solroren.sw.general.promo.details.adapters.PromoDetailsOutletsAdapter;
import com.solroren.sw.general.promo.details.adapters.PromoDetailsSupportsAdapter;
import com.solroren.sw.general.promo.model.PromoDetailsModel;

import java.util.ArrayList;

/**
 * Shows the full list of products, outlets or supports of a promo activity
 */

public class PromoDetailsShowAllListFragment extends ToolbarFragment
{

    /**
     * Key under which onSaveInstanceState stores the promo id; it differs from the "TAG_PROMO_ID"
     * key used for the creation arguments.
     */
    private static String PROMO_ID = "promo_id";

    private String mPromoId;
    /**
     * Matched in initAdapter against three type strings; any other value matches no case, so no
     * adapter is built.
     */
    private String mAdapterType;
    private PromoDetailsModel mDetailsModel;

    /**
     * Raw list, filled only in the outlets case with the result of a separate outlets query.
     */
    private ArrayList mModelList;
    private ArrayAdapter mAdapter;

    private ListViewEmpty mListView;

    public static PromoDetailsShowAllListFragment getInstance(String promoId, String adapterType)
    {
        PromoDetailsShowAllListFragment instance = new PromoDetailsShowAllListFragment();
        Bundle args = new Bundle();

        // These keys must match the ones read back in onCreate.
        args.putString("TAG_PROMO_ID", promoId);
        args.putString("TAG_ADAPTER_TYPE", adapterType);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.promo_dictionary_details_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read arguments
        Bundle args = getArguments();
        // With a null or empty bundle both fields keep their previous values, which are null on a
        // fresh instance.
        if (args != null && !args.isEmpty())
        {
            mPromoId = args.getString("TAG_PROMO_ID");
            mAdapterType = args.getString("TAG_ADAPTER_TYPE");
        }

        // The default "" means a state saved without an id makes initAdapter skip loading, because
        // it checks for an empty id.
        if (savedInstanceState != null)
        {
            mPromoId = savedInstanceState.getString(PROMO_ID, "");
        }

        // Inherited toolbar flags: show a back arrow and hide the shared menu toolbar.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    private void initAdapter()
    {
        // Without a promo id no details are loaded and mAdapter keeps its previous value.
        if (mPromoId != null && !mPromoId.isEmpty())
        {
            mDetailsModel = DbPromoDictionary.getPromoDetails(mPromoId, -1L);

            switch (mAdapterType)
            {
                case "TAG_PROMO_SUPPORTS_LIST":
                    // Supports come from the loaded details model, while outlets (below) come from
                    // their own database query.
                    mAdapter = new PromoDetailsSupportsAdapter(getContext(), mDetailsModel.getSupportsList());
                    break;
                case "TAG_PROMO_OUTLETS_LIST":
                    mModelList = DbPromoDictionary.getOutletsForPromoActivities(mPromoId);
                    mAdapter = new PromoDetailsOutletsAdapter(getContext(), mModelList);
                    break;
                case "TAG_PROMO_PRODUCTS_LIST":
                    // valueAt(0) takes only the first list in the promo item collection, so only
                    // that list is shown.
                    mAdapter = new PromoDetailsListTextAdapter(getContext(),
                            mDetailsModel.getPromoItemsList().valueAt(0));
                    break;
            }
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.promo_dictionary_details_title);
        View v = inflater.inflate(R.layout.fragment_promo_details_outlets_list, container, false);

        mListView = new ListViewEmpty(getContext());
        mListView = (ListViewEmpty) v.findViewById(R.id.promo_details_outlets_list);

        // Must run after the list view is found, because its result is set on that view on the
        // next line.
        initAdapter();
        mListView.setAdapter(mAdapter);

        // The view was inflated with attachToRoot false, so it has to be added to the container by
        // hand.
        container.addView(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the promo id is written here, so it is the only value the restore branch in
        // onCreate can read back.
        outState.putString(PROMO_ID, mPromoId);
    }
}
