/*
 * Keeps the sort choice of a toolbar screen. The constructor reads the selection and popup flag
 * from a saved Bundle, initHelper binds the menu_sort item, list and listener and reopens the
 * popup if it was showing, and openSortPopup builds a SortListAdapter and SortPopupWindow whose
 * row clicks come back through onSortChanged. That method records the id, moves the check mark,
 * redraws the icon, closes the popup and forwards the model to the outside listener.
 * mSelectedSortId and mIsPopupVisible are the state these paths share and that onSaveInstanceState
 * writes out.
 */
package com.solroren.sw.corelib.ui.toolbar.sort;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.corelib.R;

import java.util.ArrayList;

/**
 * Owns the toolbar sort item: a dimmed dropdown of SortModel rows, with an icon reflecting the
 * selected direction. Selection and popup visibility survive recreation through the Bundle.
 * (The same helper as core.toolbar.sort.SortHelper, for corelib's ToolbarFragment.)
 */
public class SortHelper implements ISortListener {

    private static final String BUNDLE_KEY_IS_SORT_POPUP_VISIBLE = "BUNDLE_KEY_IS_SORT_POPUP_VISIBLE";
    private static final String BUNDLE_KEY_SELECTED_SORT_ID = "BUNDLE_KEY_SELECTED_SORT_ID";

    private MenuItem mMenuItem;
    private View mSortView;
    private Toolbar mToolbar;
    private ISortListener mSortListener;

    private SortPopupWindow mPopupWindow;
    private SortListAdapter mAdapter;
    /**
     * DEF_SORT_OFF also means nothing chosen yet: initHelper takes its selectedSortId argument
     * only while the field still holds this value.
     */
    private int mSelectedSortId = SortModel.DEF_SORT_OFF;
    /**
     * Starts as the three default rows, so getSort and the icon work before initHelper replaces
     * the list.
     */
    private ArrayList<SortModel> mSortList = getDefSortList();

    /**
     * True only after the delayed show has run, false again on any dismissal or selection; saved
     * so a recreated screen reopens the list.
     */
    private boolean mIsPopupVisible;

    public SortHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsPopupVisible = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SORT_POPUP_VISIBLE, false);
            mSelectedSortId = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_SORT_ID, SortModel.DEF_SORT_OFF);
        }
    }

    @Override
    public void onSortChanged(SortModel sort) {
        mSelectedSortId = sort.mId;
        if (mAdapter != null) {
            // The adapter holds its own copy of the id, so it must be updated and redrawn for the
            // check mark to move to the picked row.
            mAdapter.mSelectedId = mSelectedSortId;
            mAdapter.notifyDataSetChanged();
        }
        // This dismiss also hides the dimming layer, see SortPopupWindow.dismiss.
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        // Set here as well as in the dismiss listener, so the flag is cleared even when no popup
        // exists.
        mIsPopupVisible = false;
        updateIcon();
        if (mSortListener != null)
            mSortListener.onSortChanged(sort);
    }

    /**
     * The toolbar menu must contain R.id.menu_sort. A selection restored from the Bundle wins over
     * selectedSortId. The popup drops down from sortView (the menu item, or a table header).
     */
    public void initHelper(Toolbar toolbar, ISortListener sortListener, ArrayList<SortModel> sortList,
                           int selectedSortId, View sortView) {
        mSortList = sortList;
        mSortListener = sortListener;
        // Example: a restored id of 1002 is kept whatever is passed; with no saved state the field
        // is still 1000, so selectedSortId is taken.
        mSelectedSortId = mSelectedSortId != SortModel.DEF_SORT_OFF ? mSelectedSortId : selectedSortId;
        mSortView = sortView;
        mToolbar = toolbar;

        // findItem gives null when the menu has no such item, and updateIcon then does nothing.
        mMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        updateIcon();
        // Reopens the list after recreation; the 100 ms delay in openSortPopup lets the toolbar
        // lay out first.
        if (mIsPopupVisible) {
            openSortPopup();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_IS_SORT_POPUP_VISIBLE, mIsPopupVisible);
        outState.putInt(BUNDLE_KEY_SELECTED_SORT_ID, mSelectedSortId);
    }

    /** Back to the unsorted state, without notifying the listener. */
    public void cancelSortSelection() {
        // The icon then shows the plain sort image: row 1000 has a null sort string, and a list
        // without that id gives a null model.
        mSelectedSortId = SortModel.DEF_SORT_OFF;
        updateIcon();
    }

    private void updateIcon() {
        if (mMenuItem != null)
            mMenuItem.setIcon(getSortIndicator());
    }

    /**
     * Shows a check mark on the row whose id equals mSelectedId.
     */
    private static class SortListAdapter extends ArrayAdapter<SortModel> {
        /**
         * Copy of the helper's selection, written by onSortChanged before each redraw.
         */
        private int mSelectedId;

        SortListAdapter(Context context, ArrayList<SortModel> sortList, int selectedId) {
            super(context, R.layout.menu_item_sort_row, 0, sortList);
            mSelectedId = selectedId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, otherwise inflates a new one.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_sort_row, parent, false);
            }
            SortModel item = getItem(position);
            TextView label = convertView.findViewById(R.id.menu_item_sort_row_label);
            // A row built with a string label uses it; otherwise mLabel is taken as a string
            // resource id.
            if (item.mLabelString == null) {
                label.setText(item.mLabel);
            } else {
                label.setText(item.mLabelString);
            }
            // INVISIBLE rather than GONE keeps the check mark's space, so every row keeps the same
            // layout.
            convertView.findViewById(R.id.menu_item_sort_row_checkmark)
                    .setVisibility(item.mId == mSelectedId ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * mLabelString, when non-null, takes priority over the string resource mLabel. A null mSortStr
     * means no sort.
     */
    public static class SortModel {
        /**
         * Ids of the default rows; 1000 also marks no choice in the helper.
         */
        public static final int DEF_SORT_OFF = 1000;
        public static final int DEF_SORT_ASC = 1001;
        public static final int DEF_SORT_DESC = 1002;
        public int mId;
        public final int mLabel;
        public final String mSortStr;
        public final String mLabelString;

        public SortModel(int id, int label, String sort) {
            this(id, label, null, sort);
        }

        public SortModel(int id, String labelString, String sort) {
            // Integer.MIN_VALUE only fills the resource slot; the adapter reads mLabel only when
            // mLabelString is null, so these rows never use it.
            this(id, Integer.MIN_VALUE, labelString, sort);
        }

        private SortModel(int id, int label, String labelString, String sort) {
            mId = id;
            mLabel = label;
            mLabelString = labelString;
            mSortStr = sort;
        }
    }

    /** The selected model, or null when the list has none with the selected id. */
    public SortModel getSort() {
        return getSort(mSelectedSortId);
    }

    /** The model with the given id, or null. */
    public SortModel getSort(int id) {
        // Linear search; if ids repeat, the first model with the id wins.
        for (SortModel sort : mSortList) {
            if (sort.mId == id) {
                return sort;
            }
        }
        return null;
    }

    public int getSortIndicator() {
        SortModel sort = getSort();
        return getSortIndicator(sort == null ? null : sort.mSortStr);
    }

    /**
     * Text containing ASC gives the a-to-z icon, DESC the z-to-a icon, anything else the plain one.
     */
    public int getSortIndicator(String sortStr) {
        if (sortStr != null) {
            // Plain substring test, checked before DESC: " Name COLLATE LOCALIZED DESC " holds no
            // ASC, so it reaches the DESC branch.
            if (sortStr.contains("ASC")) {
                return R.drawable._ic_ab_sort_a_to_z;
            } else if (sortStr.contains("DESC")) {
                return R.drawable._ic_ab_sort_z_to_a;
            }
        }
        return R.drawable.c__ic_ab_sort;
    }

    /**
     * Builds a new list on each call; the field initializer uses it, so the helper has rows before
     * initHelper.
     */
    public ArrayList<SortModel> getDefSortList() {
        ArrayList<SortModel> sortList = new ArrayList<>();
        sortList.add(new SortModel(SortModel.DEF_SORT_OFF, R.string.svm_sort_default, null));
        sortList.add(new SortModel(SortModel.DEF_SORT_ASC, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortModel(SortModel.DEF_SORT_DESC, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    /**
     * A focusable wrap-content list over a half-transparent full-screen layer.
     */
    private static class SortPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

        /**
         * The helper itself, so a row click goes through onSortChanged.
         */
        private final ISortListener mListener;
        private final PopupWindow mBackgroundPopup;

        SortPopupWindow(Context context, ISortListener listener, SortListAdapter adapter) {
            super(context);
            mListener = listener;
            // Focusable so the list window takes key input, and back closes it.
            setFocusable(true);
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            setContentView(list);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

            // Black at alpha 128 of 255 gives a half-dark layer over the window behind the list.
            View backgroundLayer = new View(context);
            backgroundLayer.setBackgroundColor(Color.BLACK);
            backgroundLayer.getBackground().setAlpha(128);
            mBackgroundPopup = new PopupWindow(backgroundLayer, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // The layer is shown first so the list window sits above it.
            mBackgroundPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            super.showAsDropDown(anchor);
        }

        @Override
        public void dismiss() {
            // Dismissing both keeps the dim layer from outliving the list, whether it is closed by
            // a click, by back or by onSortChanged.
            mBackgroundPopup.dismiss();
            super.dismiss();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's model goes to the helper, which then dismisses this window.
            mListener.onSortChanged((SortModel) parent.getAdapter().getItem(position));
        }
    }

    /**
     * Shows the list after a short delay, so the anchor is laid out. Without a sort view the list
     * drops down from the toolbar's sort button, or from the toolbar.
     */
    public void openSortPopup() {
        View view = mSortView;
        if (view == null && mToolbar != null) {
            view = mToolbar.findViewById(R.id.menu_sort);
            if (view == null)
                view = mToolbar;
        }
        if (view == null)
            return;
        final View anchor = view;
        // Runs 100 ms later on the main thread; the adapter and window are built inside, so they
        // take the list and selection current at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            mAdapter = new SortListAdapter(anchor.getContext(), mSortList, mSelectedSortId);
            mPopupWindow = new SortPopupWindow(anchor.getContext(), SortHelper.this, mAdapter);
            // Any dismissal, back or outside touch included, clears the flag so the list is not
            // saved as open.
            mPopupWindow.setOnDismissListener(() -> mIsPopupVisible = false);
            mPopupWindow.showAsDropDown(anchor);
            // Set only once the window is shown.
            mIsPopupVisible = true;
        }, 100);
    }
}
