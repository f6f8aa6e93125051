/*
 * Presents a searchable single-choice list of contragents in a dialog and reports the pick to its
 * target fragment. The list comes from a DbContragents query built from the search text and from
 * the blank-item and pcomp-id flags in the arguments. Each text change reruns that query, resets
 * the selection to row 0 and swaps the adapter's items. Tapping a row only marks it; OK sends the
 * marked row's id and name, or empty strings for an empty list, and closes the dialog. The
 * selection index and the search text are kept across recreation through the saved state.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.ol_ca_requests.db.DbContragents;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ContragentDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Id of the contragent to preselect; the other two public keys carry flags passed on to every
     * DbContragents query.
     */
    public static final String BUNDLE_KEY_CONTRAGENT_ID = "BUNDLE_KEY_CONTRAGENT_ID";
    public static final String BUNDLE_KEY_ADD_BLANK_ITEM = "BUNDLE_KEY_ADD_BLANK_ITEM";
    public static final String BUNDLE_KEY_GET_PCOMP_ID = "BUNDLE_KEY_GET_PCOMP_ID";
    private static final String BUNDLE_KEY_SELECTION = "BUNDLE_KEY_SELECTION";
    private static final String BUNDLE_KEY_SEARCH_STRING = "BUNDLE_KEY_SEARCH_STRING";

    /**
     * Read from the arguments in onCreateView and reused for each search update.
     */
    private boolean mAddBlankItem;

    private boolean mGetPcompId;

    public static class SpinnerItemModel
    {
        @Column(name = "ColumnId")
        public String mId;

        @Column(name = "ColumnName")
        public String mName;

        /**
         * Reads the id and name columns by alias from the cursor's current row.
         */
        public SpinnerItemModel(Cursor cursor)
        {
            mId = cursor.getString(cursor.getColumnIndex("ColumnId"));
            mName = cursor.getString(cursor.getColumnIndex("ColumnName"));
        }

    }

    /**
     * Must be implemented by the target fragment, which is cast to this type in onCreateView.
     */
    public interface ContragentSelectionListener {
        void onContragentSelected(String id,String name);
    }


    public static ContragentDialogFragment newInstance(@NonNull String contragentId)
    {
        // Defaults to no blank item and no pcomp id.
        return newInstance(contragentId,false,false);
    }

    public static ContragentDialogFragment newInstance(@NonNull String contragentId,boolean addBlankItem, boolean getPcompId)
    {
        ContragentDialogFragment fragment = new ContragentDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CONTRAGENT_ID, contragentId);
        bundle.putBoolean(BUNDLE_KEY_ADD_BLANK_ITEM, addBlankItem);
        bundle.putBoolean(BUNDLE_KEY_GET_PCOMP_ID, getPcompId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_outlet_request_address,container);

        mOkButton = view.findViewById(R.id.frg_outlet_request_address_ok);
        mOkButton.setOnClickListener(this);

        LinearLayout layoutHeader = view.findViewById(R.id.frg_outlet_request_address_header);
        mSearchView = initSearchView();
        layoutHeader.addView(mSearchView);

        ListView listView = view.findViewById(R.id.frg_outlet_request_address_list);

        mAddBlankItem = requireArguments().getBoolean(BUNDLE_KEY_ADD_BLANK_ITEM, false);
        mGetPcompId = requireArguments().getBoolean(BUNDLE_KEY_GET_PCOMP_ID, false);
        // After recreation the query is rebuilt with the saved search text, so the restored list
        // matches the saved selection index.
        contragentSqlCommand = DbContragents.getContragents
                (savedInstanceState == null ? null : savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING),
                mAddBlankItem, mGetPcompId);
        mAdapter = new ContragentsAdapter(getActivity(), contragentSqlCommand.getItems());

        listView.setAdapter(mAdapter);
        // The search box shows the same text the list was filtered by.
        if (savedInstanceState != null)
            mSearchView.setQuery(savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING), false);

        // Setting the saved query above fires onQueryTextChange, which resets the selection to 0,
        // so the saved index is applied after it. A fresh dialog instead preselects the row
        // matching the passed id, looked up in the adapter set just above.
        int selection = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_KEY_SELECTION, 0)
                : getContragentPosition(requireArguments().getString(BUNDLE_KEY_CONTRAGENT_ID));
        mAdapter.setSelection(selection);
        listView.setOnItemClickListener((parent, view1, position, id) -> mAdapter.setSelection(position));

        // A target that does not implement ContragentSelectionListener fails this cast; with no
        // target the listener stays null.
        mSelectionListener = (ContragentSelectionListener) getTargetFragment();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style._AlertDialogThemeRounded);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog =  new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ADJUST_RESIZE lets the dialog shrink when the keyboard opens for the search box.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.frg_outlet_request_address_ok) {
            SpinnerItemModel contragent = null;
            // With no rows, the listener gets empty strings for both id and name.
            if (mAdapter.getCount() > 0)
                contragent = mAdapter.getItem(mAdapter.getSelection());
            mSelectionListener.onContragentSelected(contragent != null ? contragent.mId : "",
                    contragent != null ? contragent.mName : "");
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Only the index is saved; it is reapplied to the list rebuilt from the saved search text.
        outState.putInt(BUNDLE_KEY_SELECTION, mAdapter.getSelection());
        outState.putString(BUNDLE_KEY_SEARCH_STRING, mSearchView.getQuery().toString());
        super.onSaveInstanceState(outState);
    }

    static class ContragentsAdapter extends EntityListAdapter<SpinnerItemModel>
    {
        private int mSelection = 0;

        public ContragentsAdapter(Context context, List<SpinnerItemModel> collection)
        {
            super(context, collection);
        }

        public void setSelection(int position)
        {
            mSelection = position;
            notifyDataSetChanged();
        }

        public int getSelection()
        {
            return mSelection;
        }

        @Override
        public int getCount()
        {
            return mCollection.size();
        }

        @Override
        public SpinnerItemModel getItem(int position)
        {
            return mCollection.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are positions, so they change whenever the list is filtered.
            return position;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            View view = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);

            // Replaces the height set by the platform layout so each row sizes to its text.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);

            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            CheckedTextView tv = (CheckedTextView) view;
            tv.setText(getItem(position).mName);
            // Only the row at mSelection is drawn checked; setSelection redraws, so the mark moves
            // with it.
            tv.setChecked(position == mSelection);
        }
    }

    private SearchView mSearchView;
    private Button mOkButton;
    private ContragentsAdapter mAdapter;
    /**
     * Created once in onCreateView and updated in place on each query change.
     */
    private DbContragents.ContragentSqlCommand contragentSqlCommand;
    private ContragentSelectionListener mSelectionListener;

    private SearchView initSearchView()
    {
        SearchView searchView = new SearchView(requireActivity());
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // The empty query is set before the listener is attached, so no search runs while mAdapter
        // and contragentSqlCommand are still null.
        searchView.setQuery("", true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting the search closes the dialog without calling the selection listener.
                dismiss();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String querytext) {
                // The selection returns to row 0 before the items are replaced, and OK stays
                // enabled only while the new result has rows.
                mAdapter.setSelection(0);
                contragentSqlCommand.update(querytext, mAddBlankItem, mGetPcompId);
                mAdapter.setItems(contragentSqlCommand.getItems());
                mOkButton.setEnabled(mAdapter.getCount() > 0);
                return false;
            }
        });
        return searchView;
    }

    private int getContragentPosition(@Nullable String itemId) {
        if(itemId != null) {
            int counter = mAdapter.getCount();
            // Scanning begins at index 1, and 0 is returned when nothing matches or the id is
            // null, so these cases select the first row.
            for (int i = 1; i < counter; ++i) {
                if (mAdapter.getItem(i).mId.equals(itemId)) return i;
            }
        }
        return 0;
    }
}
