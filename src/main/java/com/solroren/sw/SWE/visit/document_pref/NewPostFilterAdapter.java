/*
 * Multi-level list adapter over NewPostDataProvider. It adds text search and can rebuild the path
 * of parent nodes for an item picked from search results.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.content.Context;
import android.text.TextUtils;

import com.solroren.sw.SWE.visit.document_pref.db.NewPostDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

public class NewPostFilterAdapter extends MLAdapter<NewPostGeographyValueModel> {

    public NewPostFilterAdapter(Context context) {
        super(context, new NewPostDataProvider());
    }


    public void checkParents(NewPostGeographyValueModel model) {
        // Rebuilds only for a city or branch item while the path holds just the zero node, that
        // is, when the pick was made from the top level. The new path is the zero node followed by
        // the provider's parents of the item.
        if (model != null && model.mLevel > NewPostDataProvider.REGION_LEVEL
                && mParentNodes.size() == 1) { // mParentNodes cannot be empty due to 0Node
            fillParentNodes(model);
        }
    }

    public void search(String searchQuery) {
        if (!TextUtils.isEmpty(searchQuery)) {
            // A non-empty query replaces the items with the provider's results, scoped by the
            // current selection. An empty query only clears the provider's search and leaves the
            // items unchanged.
            setItems(((NewPostDataProvider) mDataProvider).search(searchQuery, getSelectedItem()));
        } else {
            ((NewPostDataProvider) mDataProvider).clearSearch();
        }
    }

    public NewPostGeographyValueModel getZeroNode() {
        return mDataProvider.getZeroNode();
    }

    private void fillParentNodes(NewPostGeographyValueModel model) {
        mParentNodes.clear();
        mParentNodes.add(mDataProvider.getZeroNode());
        mParentNodes.addAll(mDataProvider.getParents(model));
    }

    public void clearSearch() {
        ((NewPostDataProvider) mDataProvider).clearSearch();
    }
}
