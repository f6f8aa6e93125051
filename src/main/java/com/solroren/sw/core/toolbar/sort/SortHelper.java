/*
 * Manages a toolbar sort menu item. It opens a dropdown list of sort options over a dimmed layer,
 * checkmarks the selected option and switches the item's icon to match the chosen direction. A
 * pick goes from the popup's onItemClick into this helper's onSortChanged, which updates the
 * selection and the adapter, dismisses the popup, refreshes the icon and forwards the option to
 * the caller. The selected id and popup visibility are saved to a Bundle and read in the
 * constructor. initHelper then decides whether the restored id or the caller's id wins, and
 * reopens the popup if it was open.
 */
package com.solroren.sw.core.toolbar.sort;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

/**
 * Implements ISortListener so that it receives picks from its own popup before passing them on.
 */
public class SortHelper implements ISortListener {

    private static final String BUNDLE_KEY_IS_SORT_POPUP_VISIBLE = "BUNDLE_KEY_IS_SORT_POPUP_VISIBLE";
    private static final String BUNDLE_KEY_SELECTED_SORT_ID = "BUNDLE_KEY_SELECTED_SORT_ID";

    private MenuItem mMenuItem;
    private ISortListener mSortListener;

    private SortPopupWindow mPopupWindow;
    private SortListAdapter mAdapter;
    /**
     * Holds the no-sort id until it is restored or set by initHelper.
     */
    private int mSelectedSortId = SortModel.DEF_SORT_OFF;
    /**
     * The field initializer calls an instance method, giving a default three-option list until
     * initHelper replaces it.
     */
    private ArrayList<SortModel> mSortList = getDefSortList();

    private boolean mIsPopupVisible;
    /**
     * True once an id came from a saved Bundle or initHelper has run; it decides whether
     * initHelper's id is used.
     */
    private boolean mIsSortIdSet;

    public SortHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The presence of the key, not its value, marks the id as restored.
            mIsSortIdSet = savedInstanceState.containsKey(BUNDLE_KEY_SELECTED_SORT_ID);
            mIsPopupVisible = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SORT_POPUP_VISIBLE, false);
            mSelectedSortId = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_SORT_ID, SortModel.DEF_SORT_OFF);
        }
    }

    @Override
    public void onSortChanged(SortModel sort) {
        // The id must be stored before getSortIndicator runs, because the icon is computed from
        // mSelectedSortId. The caller is told last, after the popup state is settled.
        mSelectedSortId = sort.mId;
        mAdapter.mSelectedId = mSelectedSortId;
        mAdapter.notifyDataSetChanged();
        mPopupWindow.dismiss();
        mIsPopupVisible = false;
        mMenuItem.setIcon(getSortIndicator());
        mSortListener.onSortChanged(sort);
    }

    /**
     * sortList replaces the default list, and getSort and getSortIndicator both search it by id.
     */
    public void initHelper(Toolbar toolbar, ISortListener sortListener, ArrayList<SortModel> sortList, int selectedSortId) {
        mSortList = sortList;
        mSortListener = sortListener;
        // The caller's id applies once, when nothing was restored; later calls keep the current
        // selection.
        mSelectedSortId = mIsSortIdSet ? mSelectedSortId : selectedSortId;
        mIsSortIdSet = true;

        mMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        mMenuItem.setIcon(getSortIndicator());
        // Reopens a popup that was visible when state was saved.
        if (mIsPopupVisible) {
            openSortPopup(toolbar);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_IS_SORT_POPUP_VISIBLE, mIsPopupVisible);
        outState.putInt(BUNDLE_KEY_SELECTED_SORT_ID, mSelectedSortId);
    }

    /**
     * Renders each option's label and shows a checkmark only on the row whose id equals
     * mSelectedId.
     */
    private static class SortListAdapter extends ArrayAdapter<SortModel> {
        private int mSelectedId = SortModel.DEF_SORT_OFF;

        public SortListAdapter(Context context, ArrayList<SortModel> sortList, int selectedId) {
            super(context, R.layout.c_item_drawer_filter_row, 0, sortList);
            mSelectedId = selectedId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflated rows keep a ViewHolder in their tag, so the child lookups happen once per
            // row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.menu_item_sort_row, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SortModel item = getItem(position);
            // A literal string label is used when set; otherwise the string resource id in mLabel
            // is used.
            if (item.mLabelString == null) {
                viewHolder.mRowLabel.setText(item.mLabel);
            } else {
                viewHolder.mRowLabel.setText(item.mLabelString);
            }
            // INVISIBLE keeps the checkmark's space reserved in every row.
            viewHolder.mRowCheck.setVisibility(item.mId == mSelectedId ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        private static class ViewHolder {

            private final TextView mRowLabel;
            private final View mRowCheck;

            public ViewHolder(View root) {
                mRowLabel = (TextView) root.findViewById(R.id.menu_item_sort_row_label);
                mRowCheck = root.findViewById(R.id.menu_item_sort_row_checkmark);
            }
        }
    }

    /**
     * A sort option: an id, a label given as a string resource or as literal text, and a sort
     * string that is null for no sort.
     */
    public static class SortModel {
        /**
         * Ids of the three default options built by getDefSortList.
         */
        public static final int DEF_SORT_OFF = 1000;
        public static final int DEF_SORT_ASC = 1001;
        public static final int DEF_SORT_DESC = 1002;
        public final int mId;
        public final int mLabel;
        public final String mSortStr;
        public final String mLabelString;

        public SortModel(int id, int label, String sort) {
            this(id, label, null, sort);
        }

        public SortModel(int id, String labelString, String sort) {
            // Integer.MIN_VALUE fills the unused resource label, and the adapter reads
            // mLabelString instead.
            this(id, Integer.MIN_VALUE, labelString, sort);
        }

        private SortModel(int id, int label, String labelString, String sort) {
            mId = id;
            mLabel = label;
            mLabelString = labelString;
            mSortStr = sort;
        }
    }

    /**
     * A linear search for the selected id that returns null when the current list has no matching
     * option.
     */
    public SortModel getSort() {
        SortModel result = null;
        for (SortModel sort : mSortList) {
            if (sort.mId == mSelectedSortId) {
                result = sort;
                break;
            }
        }
        return result;
    }

    /**
     * Starts with the neutral icon. For the first option matching the selected id that has a sort
     * string, it picks A-Z if the string contains "ASC", else Z-A if it contains "DESC". " Name
     * COLLATE LOCALIZED DESC " therefore gives Z-A, and a string with neither keeps the neutral
     * icon.
     */
    public int getSortIndicator() {
        int result = R.drawable.c__ic_ab_sort;
        for (SortModel sort : mSortList) {
            if (sort.mId == mSelectedSortId && sort.mSortStr != null) {
                if (sort.mSortStr.contains("ASC")) {
                    result = R.drawable._ic_ab_sort_a_to_z;
                } else if (sort.mSortStr.contains("DESC")) {
                    result = R.drawable._ic_ab_sort_z_to_a;
                }
                break;
            }
        }
        return result;
    }

    public ArrayList<SortModel> getDefSortList() {
        ArrayList<SortModel> sortList = new ArrayList<>();
        // The off option has a null sort string, so getSortIndicator shows the neutral icon for
        // it.
        sortList.add(new SortModel(SortModel.DEF_SORT_OFF, R.string.svm_sort_default, null));
        // These sort strings are SQL ORDER BY fragments that apply SQLite's LOCALIZED collation to
        // a Name column.
        sortList.add(new SortModel(SortModel.DEF_SORT_ASC, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortModel(SortModel.DEF_SORT_DESC, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    /**
     * A wrap-content dropdown showing the option list over a full-screen dim popup; item clicks go
     * straight to the listener.
     */
    private static class SortPopupWindow extends PopupWindow implements
            AdapterView.OnItemClickListener {

        private final ISortListener mListener;
        private final PopupWindow mBackgroundPopup;

        public SortPopupWindow(Context context, ISortListener listener, SortListAdapter adapter) {
            super(context);
            mListener = listener;
            setFocusable(true);
            setContentView(initSortList(context, adapter));
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

            //dimmed layer shown behind the popup
            View backgroundLayer = new View(context);
            backgroundLayer.setBackgroundColor(Color.BLACK);
            backgroundLayer.getBackground().setAlpha(128); //0 - 255, where 0 is transparent
            // This layer is not focusable, so the list popup keeps input.
            mBackgroundPopup = new PopupWindow(backgroundLayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // The full-screen dim layer is shown first so the dropdown appears above it.
            mBackgroundPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            super.showAsDropDown(anchor);
        }

        @Override
        public void dismiss() {
            // Both windows close together.
            mBackgroundPopup.dismiss();
            super.dismiss();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the model by position and hands it to the helper, which handles the
            // dismissal.
            SortModel sort = (SortModel) parent.getAdapter().getItem(position);
            mListener.onSortChanged(sort);
        }

        public ListView initSortList(Context context, SortListAdapter adapter) {
            ListView sortList = new ListView(context) {
                @Override //calculate max width by elements
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int width = measureWidthByChilds() + getPaddingLeft() + getPaddingRight();
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                // Builds a fresh view for every adapter row and measures its first two children
                // with spec 0, which is UNSPECIFIED, summing the label and checkmark widths. Rows
                // of 120+24 and 90+24 give 144. Each row root must be a RelativeLayout with at
                // least two children.
                public int measureWidthByChilds() {
                    int maxWidth = 0;
                    RelativeLayout view;
                    for (int i = 0; i < getAdapter().getCount(); i++) {
                        view = (RelativeLayout) getAdapter().getView(i, null, this);
                        view.getChildAt(0).measure(0, 0);
                        int width = view.getChildAt(0).getMeasuredWidth();
                        view.getChildAt(1).measure(0, 0);
                        width += view.getChildAt(1).getMeasuredWidth();
                        if (width > maxWidth) {
                            maxWidth = width;
                        }
                    }
                    return maxWidth;
                }
            };
            sortList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            sortList.setAdapter(adapter);
            sortList.setOnItemClickListener(this);
            return sortList;
        }
    }

    public void openSortPopup(Toolbar toolbar) {
        // Anchors the dropdown on the sort item's own view inside the toolbar.
        openSortPopup((View) toolbar.findViewById(R.id.menu_sort));
    }

    private void openSortPopup(final View anchor) {
        //show the popup after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mAdapter = new SortListAdapter(anchor.getContext(), mSortList, mSelectedSortId);
                mPopupWindow = new SortPopupWindow(anchor.getContext(), SortHelper.this, mAdapter);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs on every dismissal, including ones that do not come from a pick.
                        mIsPopupVisible = false;
                    }
                });
                mPopupWindow.showAsDropDown(anchor);
                mIsPopupVisible = true;
            }
        }, 100);
    }

}
