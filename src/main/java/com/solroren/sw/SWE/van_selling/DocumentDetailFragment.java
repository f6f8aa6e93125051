/*
 * Lists the products of one van-selling document under a header of warehouse, van warehouse,
 * document number and comment read from the main database. Search, sort and the product tree
 * filter all write into one ProductsFilterStateHolder, and each change reruns the products query
 * command with the current document id and that holder, then pushes the new items into the
 * existing adapter. Tapping a row opens a product info dialog whose product id is remembered so
 * the dialog can be reopened after recreation. The filter holder, document id and dialog product
 * id are saved to and restored from the instance bundle.
 */
package com.solroren.sw.SWE.van_selling;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.van_selling.db.DbProducts;
import com.solroren.sw.SWE.van_selling.db.ProductsFilterStateHolder;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

import org.apache.commons.lang3.StringUtils;

public class DocumentDetailFragment extends VanSellingDetails implements AdapterView.OnItemClickListener {
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    private static final String BUNDLE_DOCUMENT_ID_HOLDER_KEY = "DOCUMENT_ID_HOLDER_KEY";
    private static final String FILTER_TAG = "DocumentDetailFragment.FILTER_TAG";
    /**
     * Created in onCreateView and rerun by updateList, so updateList relies on the view having
     * been created first.
     */
    private DbProducts.DbProductsListCmd mProductsListCmd;
    private ProductsFilterStateHolder mFilterStateHolder;
    private ProductsAdapter mAdapter;
    private ProductInfoFragment mInfoDialog;
    private final int FILTER_ID_PRODUCTS = 1;
    private static final String BUDNDLE_IS_INFO_DIALOG_SHOWING = "BUDNDLE_IS_INFO_DIALOG_SHOWING";
    /**
     * Product id of the open info dialog, or INFO_DIALOG_HIDDEN (0) when none is shown; the one
     * field serves as both the flag and the id, so 0 is reserved for "no dialog".
     */
    private int mIsInfoDialogShownAndProdId = 0;
    private final int INFO_DIALOG_HIDDEN = 0;
    private String mDocumentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // A fresh start gets an empty filter holder; on restore the holder, document id and dialog
        // product id come back from the bundle.
        if (savedInstanceState == null) {
            mFilterStateHolder = new ProductsFilterStateHolder();
        } else {
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            mDocumentId = savedInstanceState.getString(BUNDLE_DOCUMENT_ID_HOLDER_KEY);
            // getInt returns 0 for an absent key, and onSaveInstanceState writes this key only
            // while a dialog is shown, so a missing key reads as INFO_DIALOG_HIDDEN and no dialog
            // is reopened.
            mIsInfoDialogShownAndProdId = savedInstanceState.getInt(BUDNDLE_IS_INFO_DIALOG_SHOWING);
            if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN){
                showInfoDialog(mIsInfoDialogShownAndProdId);
            }
        }
        Logger.log(Event.VanSellingDocumentsDetail, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_van_selling;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.VanSellingDocumentsDetail, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        outState.putString(BUNDLE_DOCUMENT_ID_HOLDER_KEY, mDocumentId);
        // Leaving the key out for a hidden dialog is enough, because an absent key reads back as 0
        // in onCreate.
        if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN){
            outState.putInt(BUDNDLE_IS_INFO_DIALOG_SHOWING, mIsInfoDialogShownAndProdId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        if (mInfoDialog != null && mInfoDialog.isVisible()) {
            mInfoDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout holder, Bundle savedInstanceState) {
        super.onCreateView(inflater, holder, savedInstanceState);
        final ListView listView = (ListView) holder.findViewById(R.id.frg_document_detail_list_view);
        listView.setOnItemClickListener(this);
        // The type comes from the hosting activity's intent extras and is used both as toolbar
        // title and, in initDocumentParams, as the header's type label.
        mDocumentType = getActivity().getIntent().getExtras().getString(DocumentDetailActivity.EXTRAS_DOCUMENT_TYPE);
        mFragmentToolbar.setTitle(mDocumentType);
        // Header fields are filled before the list query; both use mDocumentId, which on a restore
        // was taken from the bundle in onCreate.
        initDocumentParams(holder);
        // initial load data
        mProductsListCmd = DbProducts.createProductsList(mDocumentId, mFilterStateHolder);
        // The adapter is built once over the command's current items; later refreshes replace its
        // items through setItems instead of creating a new adapter.
        listView.setAdapter(mAdapter = new ProductsAdapter(getContext(), mProductsListCmd.getItems()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The product id is read from the adapter's model at the tapped position rather than from
        // the id argument.
        DocumentProductModel info = mAdapter.getItem(position);
        showInfoDialog(info.productId);
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // The new text is stored in the shared holder and the list is requeried at once, with the
        // stored sort and filters still applied.
        mFilterStateHolder.setSearch(newText);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // Only the sort string of the model is kept; it is combined with the stored search and
        // filters on the next query.
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // Only FILTER_ID_PRODUCTS changes the holder; any other filter id falls through to a
        // requery with the holder unchanged.
        switch (filter.getFilterId()) {
            case FILTER_ID_PRODUCTS:
                if (filter.isSelected()) {
                    // The selected tree filter carries a ProductInfoModel whose groups, categories
                    // and types are copied in; deselecting sets all three to null, dropping that
                    // restriction from the query.
                    ProductFiltersTreeAdapter.ProductInfoModel productInfo = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                    mFilterStateHolder.setGroups(productInfo.groups);
                    mFilterStateHolder.setCategories(productInfo.categories);
                    mFilterStateHolder.setTypes(productInfo.types);
                } else {
                    mFilterStateHolder.setGroups(null);
                    mFilterStateHolder.setCategories(null);
                    mFilterStateHolder.setTypes(null);
                }
                break;
        }

        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // The holder's default filtering is restored before the requery, so the list reflects the
        // reset immediately.
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        final SparseArray<Filter> filters = super.getFiltersList();
        // The product filter is built only when the base class reports no filters yet, so repeated
        // calls return the existing set instead of adding a second product filter.
        if (!hasFilters()) {
            final ProductFiltersTreeAdapter adapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false);
            final TreeListFilter productFilter = (TreeListFilter) new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .setIsStartOfNewGroup(true)
                    .build();
            // The tree adapter is attached as extra data and an empty ProductInfoModel as the
            // starting value, the same type onFilterSelected casts the value to.
            productFilter.setFilterExtraData(adapter);
            productFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());

            filters.put(FILTER_ID_PRODUCTS, productFilter);
        }
        return filters;
    }

    private void initDocumentParams(View view) {
        final TextView textType = (TextView) view.findViewById(R.id.frg_document_detail_type);
        textType.setText(mDocumentType);

        // Header columns are read by position: 0 warehouse, 1 van warehouse, 2 document number, 3
        // comment. With no cursor only the type label is set; with an empty cursor nothing further
        // is set.
        Cursor cursor = MainDbProvider.query(DbProducts.createHeaderDocument(mDocumentId));
        if (cursor == null) {
            return;
        }
        String tmp;
        try {
            if (cursor.moveToFirst()) {
                tmp = cursor.getString(0);
                // StringUtils.isEmpty is true for both null and "", so a missing or empty column
                // leaves that view's layout text untouched.
                if (!StringUtils.isEmpty(tmp)) {
                    final StyledSpinner textWarehouse = view.findViewById(R.id.frg_document_detail_spinner_warehouse);
                    textWarehouse.setText(tmp);
                }

                tmp = cursor.getString(1);
                if (!StringUtils.isEmpty(tmp)) {
                    final StyledSpinner textVANWarehouse = view.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse);
                    textVANWarehouse.setText(tmp);
                }

                tmp = cursor.getString(2);
                if (!StringUtils.isEmpty(tmp)) {
                    final TextView textDocNumber = (TextView) view.findViewById(R.id.frg_document_detail_doc_number);
                    textDocNumber.setText(tmp);
                }

                tmp = cursor.getString(3);
                if (!StringUtils.isEmpty(tmp)) {
                    final TextView textComment = (TextView) view.findViewById(R.id.frg_document_detail_et_comment);
                    textComment.setText(tmp);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if a view lookup or setText throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // *********************** UPDATE LIST ***********************

    private void updateList() {
        // Reruns the same command with the current document id and holder, then hands the fresh
        // items to the existing adapter.
        mProductsListCmd.update(mDocumentId, mFilterStateHolder);
        mAdapter.setItems(mProductsListCmd.getItems());
    }

    private void showInfoDialog(int prodId){
        // The id is recorded before showing so that a state save while the dialog is open keeps
        // it; the dismiss listener sets it back to INFO_DIALOG_HIDDEN.
        mIsInfoDialogShownAndProdId = prodId;
        mInfoDialog = ProductInfoFragment.getInstance(prodId, -1, null);
        mInfoDialog.setOnDismissListener(dialogInterface -> mIsInfoDialogShownAndProdId = INFO_DIALOG_HIDDEN);
        mInfoDialog.show(getActivity().getSupportFragmentManager(), "ProductInfoFragment");
    }
}
