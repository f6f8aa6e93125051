package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter to provide multi-select functionality
 */
public class MultiSelectListAdapter extends EntityListAdapter<ListItemValueModel> {

    private static int mSelectedColor;
    private List<ListItemValueModel> mAllValues = new ArrayList<>();
    private List<String> mColoredIdsList = new ArrayList<>();
    private ArrayList<Integer> mSelectionList = new ArrayList<>();

    /**
     * Constructor
     * @param context activity
     * @param data items for list
     */
    public MultiSelectListAdapter(Context context, List<ListItemValueModel> data) {
        super(context, data);
        mSelectedColor = mColorEmphasis;
    }

    public MultiSelectListAdapter(Context context, List<ListItemValueModel> data, boolean color) {
        super(context, data);
        if (!color) {
            mSelectedColor = context.getResources().getColor(R.color._color_filter_emphasis_for_sub_territory);
        } else {
            mSelectedColor = mColorEmphasis;
        }
    }

    /**
     * Set row selection, replacing the current one
     * @param list items that have to be selected
     */
    public void setSelection(ArrayList<ListItemValueModel> list) {
        mSelectionList.clear();
        for (ListItemValueModel row : list) {
            mSelectionList.add(getItemPosition(row));
        }
    }

    /**
     * Getting current selection
     * @return selection list
     */
    public ArrayList<Integer> getSelection() {
        return mSelectionList;
    }

    /**
     * Setting colored ids list
     * @param coloredIdsList ids of colored items
     */
    public void setColoredIdsList(List<String> coloredIdsList) {
        mColoredIdsList = coloredIdsList;
    }

    /**
     * Determine whether item at "position" is checked or not
     * @param position position to be checked
     */
    public boolean isPositionChecked(int position) {
        return mSelectionList.contains(position);
    }

    public void selectAll() {
        mSelectionList.clear();
        for (int i = 0; i < mCollection.size(); i++) {
            mSelectionList.add(i);
        }
    }

    /**
     * Getting all items
     */
    public List<ListItemValueModel> getAllModels() {
        fillArray();
        return mAllValues;
    }

    public void deSelectAll() {
        mSelectionList.clear();
    }

    /**
     * Getting typed item
     * @param position position of item
     * @return item
     */
    @Override
    public ListItemValueModel getItem(int position) {
        fillArray();
        return mAllValues.get(position);
    }

    /**
     * Getting Id of current list item
     * @param position position of item
     * @return item Id
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).filterIntId;
    }

    /**
     * Getting status of selection
     * @return 1 all items are selected
     *         2 some items are selected
     *         0 no items are selected
     */
    public short getCheckingStatus() {
        boolean all = mSelectionList.size() == mCollection.size();
        boolean select = mSelectionList.size() != 0;
        boolean containsCheckedItem = mSelectionList.size() > 0 && mSelectionList.size() < mCollection.size();
        return (containsCheckedItem ? (short) 2 : (short) ((all && select) ? 1 : 0));
    }

    /**
     * Creating row view with visible checkbox
     * @param parent parent view
     * @param position position
     * @return created view
     */
    @Override
    protected View newView(ViewGroup parent, int position) {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.c_item_drawer_filter_row,
                parent, false);
        view.findViewById(R.id.item_drawer_filter_row_checkbox).setVisibility(View.VISIBLE);
        view.setTag(fillHolder(view));
        return view;
    }

    /**
     * Show item
     * @param view current item view
     * @param position position of item
     */
    @Override
    protected void bindView(View view, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.mRowContainer.setBackgroundResource(R.drawable.c__row_selector);

        ListItemValueModel item = getItem(position);
        holder.mFilterValueTextView.setText(item.filterValue);
        holder.mFilterValueTextView.setTextColor(mColoredIdsList.contains(item.filterStringId) ? mSelectedColor : mColorBlack);
        holder.mChecked.setChecked(mSelectionList.contains(position));

    }

    private int getItemPosition(ListItemValueModel item) {
        fillArray();
        return mAllValues.indexOf(item);
    }

    /**
     * Rebuilding the cached copies of items when they are out of sync with the collection
     */
    private void fillArray() {
        if (mAllValues.isEmpty() || mAllValues.size() != mCollection.size()) {
            mAllValues.clear();
            for (int i = 0; i < mCollection.size(); i++) {
                mAllValues.add(new ListItemValueModel(mCollection.get(i)));
            }
        }
    }

    private ViewHolder fillHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.mRowContainer = (ViewGroup) v.findViewById(R.id.item_drawer_filter_row_container);
        holder.mFilterValueTextView = (TextView) v.findViewById(R.id.item_drawer_filter_row_textview);
        holder.mChecked = (CheckBox) v.findViewById(R.id.item_drawer_filter_row_checkbox);

        return holder;
    }

    static class ViewHolder {
        public TextView mFilterValueTextView;
        public ViewGroup mRowContainer;
        public CheckBox mChecked;
    }
}
