/*
 * Shows print forms in a RecyclerView and tracks which ones are picked, keyed by report id rather
 * than adapter position. A long press, or a tap while multi-select is on, toggles a row. Toggling
 * while multi-select is off first calls the fragment's startMultiSelect. Tapping the print icon
 * selects that row and then calls the click listener. The selection feeds updateItemsForPrint,
 * which writes copy count, position and the print flag onto the models, and it carries over
 * recreation through getAdapterState and the constructor's Bundle.
 */
package com.solroren.sw.SWE.print.form.activity.print.view.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormFragment;
import com.solroren.sw.SWE.print.form.activity.print.model.PrintFormModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class PrintFormAdapter extends RecyclerView.Adapter<PrintFormAdapter.PrintFormViewHolder> {

    /**
     * Bounds and defaults for copies and position. Only the two defaults are read in this class.
     */
    public static final int COPIES_LEFT_LIMIT = 1;
    public static final int COPIES_RIGHT_LIMIT = 99;
    public static final int COPIES_DEFAULT_VALUE = 1;
    public static final int POSITIONS_LEFT_LIMIT = 1;
    public static final int POSITIONS_RIGHT_LIMIT = 100;
    public static final int POSITIONS_DEFAULT_VALUE = 55;

    /**
     * Bundle key under which the selected ids are stored as an int array.
     */
    private static final String BUNDLE_SELECTED_ROWS = "BUNDLE_SELECTED_ROWS";

    private List<PrintFormModel> mModelArrayList;
    private OnItemClickListener mListener;
    /**
     * Selected report ids, not positions, so a selection follows the form regardless of where its
     * row appears.
     */
    private Set<Integer> mSelectedItems;
    private PrintFormFragment mFragment;
    private boolean mIsMultiSelectEnabled;

    private OnItemSelectedListener mOnItemSelectedListener;


    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    public interface OnItemClickListener {
        void onPrintImageViewClick();
    }

    /**
     * Copies itemList, so later changes to the caller's list don't reach the adapter, though the
     * model objects themselves are shared. When a saved Bundle is given, the selection is rebuilt
     * from the int array that getAdapterState wrote.
     */
    public PrintFormAdapter(ArrayList<PrintFormModel> itemList, PrintFormFragment fragment,
                            OnItemClickListener listener, Bundle savedInstanceState) {
        mModelArrayList = new ArrayList<>();
        mModelArrayList.addAll(itemList);
        mListener = listener;
        mFragment = fragment;

        if (savedInstanceState != null) {
            int[] bundleArray = savedInstanceState.getIntArray(BUNDLE_SELECTED_ROWS);
            // Ints are boxed because the HashSet holds Integer values.
            Integer[] integerArray = ArrayUtils.toObject(bundleArray);
            mSelectedItems = new HashSet<>(Arrays.asList(integerArray));
        } else {
            mSelectedItems = new HashSet<>();
        }
    }


    @Override
    public PrintFormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_print_form_row, parent, false);
        return new PrintFormViewHolder(view);
    }

    private boolean isItemSelected(int itemId) {
        return mSelectedItems.contains(itemId);
    }

    @Override
    public void onBindViewHolder(PrintFormViewHolder holder, int position) {
        int hReportId = mModelArrayList.get(position).getHReportId();

        setAllItemsDefaultValueForPrint();

        // The tag carries the report id so that toggleItem can read the id back from the clicked
        // view.
        holder.getView().setTag(hReportId);
        holder.getView().setOnClickListener(v -> {
            if (mIsMultiSelectEnabled) {
                toggleItem(v, holder);
            }
        });
        // A long press toggles in either mode, which is how multi-select is entered from single
        // mode. Returning true consumes the event.
        holder.getView().setOnLongClickListener(v -> {
            toggleItem(v, holder);
            return true;
        });

        holder.getDocumentTitle().setText(mModelArrayList.get(position).getName());
        // With multi-select off, setItemSelected makes this row the only selected id before the
        // listener runs.
        holder.getPrintImageView().setOnClickListener(v -> {
            setItemSelected(hReportId, holder);
            mListener.onPrintImageViewClick();
        });

        // In multi-select the print icon is hidden, and the document icon switches to
        // _ic_list_task_done for selected rows. Each bind in this mode also asks the fragment to
        // refresh its menu item and title.
        if (mIsMultiSelectEnabled) {
            holder.getPrintImageView().setVisibility(View.GONE);
            if (!isItemSelected(hReportId)) {
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources()
                        .getDrawable(R.drawable._ic_documents_header));
            } else {
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources()
                        .getDrawable(R.drawable._ic_list_task_done));
            }
            mFragment.refreshSelectMenuItemAndTitle();
        } else {
            holder.getPrintImageView().setVisibility(View.VISIBLE);
            holder.getDocumentImageView().setImageDrawable(mFragment.getResources()
                    .getDrawable(R.drawable._ic_documents_header));
        }
    }

    @Override
    public int getItemCount() {
        return mModelArrayList.size();
    }

    public List<PrintFormModel> getItems() {
        return mModelArrayList;
    }

    /**
     * Selected rows get the copies count and position and are marked for print, and all other rows
     * are unmarked. With an empty selection nothing changes. For example, a selection of {3, -2}
     * over rows 3, 5 and -2 updates rows 3 and -2 and clears IsPrint on row 5.
     */
    public void updateItemsForPrint(int copiesCount, int position) {
        if (mSelectedItems.isEmpty()) {
            return;
        }
        for (PrintFormModel model : mModelArrayList) {
            if (mSelectedItems.contains(model.getHReportId())) {
                model.setCopyCount(copiesCount);
                model.setPosition(position);
                model.setIsPrint(true);
            } else {
                model.setIsPrint(false);
            }
        }
    }

    /**
     * Works like the overload above, but copy count and position are left as they are.
     */
    public void updateItemsForPrint() {
        if (mSelectedItems.isEmpty()) {
            return;
        }
        for (PrintFormModel model : mModelArrayList) {
            if (mSelectedItems.contains(model.getHReportId())) {
                model.setIsPrint(true);
            } else {
                model.setIsPrint(false);
            }
        }
    }

    /**
     * Sets every model to one copy, position 55 and printing on, regardless of the selection.
     */
    public void setAllItemsDefaultValueForPrint() {
        for (PrintFormModel model : mModelArrayList) {
            model.setCopyCount(COPIES_DEFAULT_VALUE);
            model.setPosition(POSITIONS_DEFAULT_VALUE);
            model.setIsPrint(true);
        }
    }

    /**
     * Pass this Bundle back to the constructor to restore the same selected ids.
     */
    public Bundle getAdapterState() {
        Bundle adapterState = new Bundle();
        adapterState.putIntArray(BUNDLE_SELECTED_ROWS, ArrayUtils.toPrimitive(mSelectedItems.toArray(new Integer[mSelectedItems.size()])));
        return adapterState;
    }

    /**
     * Turning multi-select off drops the whole selection. In either case all rows are rebound, so
     * icons and print-icon visibility match the new mode.
     */
    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        mIsMultiSelectEnabled = multiSelectEnabled;
        if (!mIsMultiSelectEnabled) {
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Calls startMultiSelect when the mode is off, then hands the id from the view's tag to
     * setItemSelected.
     */
    private void toggleItem(View view, PrintFormViewHolder holder) {
        if (!mIsMultiSelectEnabled) {
            mFragment.startMultiSelect();
        }
        setItemSelected((Integer) view.getTag(), holder);
    }

    /**
     * In multi-select, this flips the id's membership, updates the icon at once, notifies the
     * optional listener and rebinds all rows. Otherwise the selection becomes exactly this id, and
     * the listener is not called.
     */
    private void setItemSelected(int hReportId, PrintFormViewHolder holder) {
        if (mIsMultiSelectEnabled) {
            if (mSelectedItems.contains(hReportId)) {
                mSelectedItems.remove(hReportId);
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources()
                        .getDrawable(R.drawable._ic_documents_header));
            } else {
                mSelectedItems.add(hReportId);
                holder.getDocumentImageView().setImageDrawable(mFragment.getResources()
                        .getDrawable(R.drawable._ic_list_task_done));
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
            notifyDataSetChanged();
        } else {
            mSelectedItems.clear();
            mSelectedItems.add(hReportId);
            notifyDataSetChanged();
        }
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public Set<Integer> getSelectedItems() {
        return mSelectedItems;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }


    /**
     * Looks up the title and two icon views once per inflated row, so binding can reuse them.
     */
    public class PrintFormViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView mDocumentTitle;
        private ImageView mPrintImageView;
        private ImageView mDocumentImageView;


        public PrintFormViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mDocumentTitle = mView.findViewById(R.id.item_print_form_row_report_title);
            mPrintImageView = mView.findViewById(R.id.item_print_form_row_print_image_view);
            mDocumentImageView = mView.findViewById(R.id.item_print_form_row_document_image_view);
        }

        public TextView getDocumentTitle() {
            return mDocumentTitle;
        }

        public void setDocumentTitle(TextView documentTitle) {
            mDocumentTitle = documentTitle;
        }

        public ImageView getPrintImageView() {
            return mPrintImageView;
        }

        public void setPrintImageView(ImageView printImageView) {
            mPrintImageView = printImageView;
        }

        public ImageView getDocumentImageView() {
            return mDocumentImageView;
        }

        public void setDocumentImageView(ImageView documentImageView) {
            mDocumentImageView = documentImageView;
        }

        public View getView() {
            return mView;
        }

        public void setView(View view) {
            mView = view;
        }
    }

}
