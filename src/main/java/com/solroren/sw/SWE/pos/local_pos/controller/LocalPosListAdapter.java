/*
 * Shows one row per local POS item from LocalPosListDataProvider's cursor, with an equipment state
 * spinner, an existence check box and a comment area. Filter and search setters only store values
 * in the provider, and update() asks the provider to refresh and then notifies the list. Each user
 * edit is written through LocalPosWorksetOperations and followed by update(), so rebuilt rows show
 * the stored values. Every row inflated in getView carries its LocalPosListItem in view tags. The
 * listener fields are shared by all rows and read the item back from those tags.
 */
package com.solroren.sw.SWE.pos.local_pos.controller;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.PropertyEditDialog;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosInfo;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosListDataProvider;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.pos.local_pos.model.LocalPosListItem;
import com.solroren.sw.SWE.pos.local_pos.model.LocalPosListItemFactory;
import com.solroren.sw.SWE.pos.local_pos.view.LocalPosInfoDialog;
import com.solroren.sw.SWE.pos.local_pos.view.NullableCheckBox;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;

import ra.dbengine.utils.NullCursor;

/**
 * Adapter for list of locall POS
 */
public class LocalPosListAdapter extends CursorAdapterAbs {

    /**
     * A single adapter of state rows, opened once in the constructor and set on every row's
     * spinner.
     */
    private final SpinnerSimpleCursorAdapter mStateAdapter;

    private final LocalPosListDataProvider mDataProvider = new LocalPosListDataProvider();

    //region Listeners
    private final OnDataChangeListener mOnDataChangeListener = new OnDataChangeListener() {

        @Override
        public void onDataChange(Object issuer, Object info) {

            // The issuer is the row's spinner and info is the chosen entry. The spinner's tag
            // holds the row item set in getView.
            SpinnerWidget stateSpinner = (SpinnerWidget) issuer;
            SpinnerSimpleCursorAdapter.SpinnerSimpleEntry newState = (SpinnerSimpleCursorAdapter.SpinnerSimpleEntry) info;
            LocalPosListItem localPos = (LocalPosListItem) stateSpinner.getTag();

            // The write happens only when a new state id differs from the stored one. Re-selecting
            // the state already stored, as getView does to display a row, writes nothing and skips
            // update().
            if ((newState != null) && (localPos.getEquipmentState() != (int) newState.getId())) {

                LocalPosWorksetOperations.setItemState(localPos.getLocalPosId(), (int) newState.getId());

                // The label is looked up through the spinner's parent, so the layout must keep the
                // spinner and the state label under the same parent.
                TextView stateTextView = (TextView) ((View) stateSpinner.getParent()).findViewById(R.id.item_local_pos_row_state_label);
                stateTextView.setText(newState.getValue());
                update();
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int itemId = view.getId();
            LocalPosListItem localPos = (LocalPosListItem) view.getTag();

            switch (itemId) {
                case R.id.item_local_pos_row_state_area:
                    // The state spinner opens only when existence equals 1; for any other
                    // existence value the click does nothing.
                    if (localPos.getEquipmentExists() == 1) {
                        ((SpinnerWidget) view.findViewById(R.id.item_local_pos_row_state_spinner)).performClick();
                    }
                    break;
                case R.id.item_local_pos_row_exists_area:

                    if (localPos.canSetExists()) {

                        NullableCheckBox cb = (NullableCheckBox) view.findViewById(R.id.item_local_pos_row_exists);
                        // The box is toggled first and its new checked state is what gets stored.
                        // For example, unchecked becomes checked and true is written.
                        cb.toogle();
                        LocalPosWorksetOperations.setItemExistence(localPos.getLocalPosId(), cb.isChecked());
                        update();
                    }

                    break;
                case R.id.item_local_pos_row_comment_area:
                    // Tapping the comment area opens the comment editor for the tagged item.
                    showEditTextDialog(localPos);
                    break;
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            LocalPosListItem localPos = (LocalPosListItem) view.getTag();
            // Detail info is read by the item's id on each long click rather than taken from the
            // row item.
            LocalPosInfoDialog dialog = new LocalPosInfoDialog(mContext, LocalPosInfo.getDetailInfo(localPos.getLocalPosId()));
            dialog.show();
            return true;
        }
    };
    //endregion

    public LocalPosListAdapter(Context context) {
        super(context);

        // The data provider builds the initial list cursor with its current (initial) filters.
        Cursor cursor = mDataProvider.init();
        setCursor(cursor);

        mStateAdapter = new SpinnerSimpleCursorAdapter(context, R.layout.item_base_spinner);
        mStateAdapter.setCursor(DbBase.open(LocalPosListDataProvider.getLocalPosStatesCursorOrder()));
    }

    public void setBrand(long brandId){
        // Like the other setters, this only stores the value. Nothing is requeried until update()
        // is called.
        mDataProvider.setBrand(brandId);
    }

    public void setSearchText(String searchText) {
        mDataProvider.setSearchText(searchText);
    }

    public void setMainFilter(long categoryId, long groupId, long typeId) {
        mDataProvider.setMainFilter(categoryId, groupId, typeId);
    }

    public boolean isFilteringActive() {
        return mDataProvider.isFilteringActive();
    }

    public void update() {
        // The provider refreshes its data first, so the notification that follows rebuilds rows
        // from the new results.
        mDataProvider.update();
        notifyDataSetChanged();
    }

    @Override
    protected CursorReader initCursorReader() {
        // Rows are read into LocalPosListItem objects by LocalPosListItemFactory. The reader
        // starts over a NullCursor until setCursor supplies the list cursor.
        return new CursorReader(new LocalPosListItemFactory(), new NullCursor());
    }

    @Override
    protected View bindView(View resultView, int position) {
        return null;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalPosListItem item = (LocalPosListItem) getItem(position);

        // A new row is inflated on every call; convertView is ignored.
        View result = LayoutInflater.from(mContext).inflate(R.layout.item_local_pos_row, parent, false);

        //set equipment name
        TextView nameTextView = (TextView) result.findViewById(R.id.item_local_pos_row_name);
        nameTextView.setText(item.getLocalPosName());

        //set equipment info
        TextView infoTextView = (TextView) result.findViewById(R.id.item_local_pos_row_info);
        // The formatted info is parsed as HTML markup.
        infoTextView.setText(Html.fromHtml(item.getFormattedInfo()));
        infoTextView.setOnLongClickListener(mOnLongClickListener);
        infoTextView.setTag(item);

        //state spinner
        SpinnerWidget spinner = (SpinnerWidget) result.findViewById(R.id.item_local_pos_row_state_spinner);
        spinner.setAdapter(mStateAdapter);
        spinner.setOnDataChangeListener(mOnDataChangeListener);
        spinner.setTag(item);
        // Searches for the state entry whose id equals the item's state and shows its text. If
        // none matches, the label keeps its layout text.
        for (int index = 0, count = spinner.getAdapter().getCount(); index < count; index++) {
            SpinnerSimpleCursorAdapter.SpinnerSimpleEntry spinnerEntry = (SpinnerSimpleCursorAdapter.SpinnerSimpleEntry) spinner.getAdapter().getItem(index);
            if (spinnerEntry.getId() == item.getEquipmentState()) {
                spinner.setSelectedItemPositionAndNotify(index);
                ((TextView) result.findViewById(R.id.item_local_pos_row_state_label)).setText(spinnerEntry.getValue());
                break;
            }
        }

        //exists
        NullableCheckBox existsCheckBox= (NullableCheckBox)result.findViewById(R.id.item_local_pos_row_exists);
        // The existence value is passed as an int to NullableCheckBox.
        existsCheckBox.setState(item.getEquipmentExists());

        // The three areas share the click and long-click listeners, which tell them apart by view
        // id. Long-pressing any of them opens the detail dialog.
        View clickableArea = result.findViewById(R.id.item_local_pos_row_state_area);
        clickableArea.setOnClickListener(mOnClickListener);
        clickableArea.setOnLongClickListener(mOnLongClickListener);
        clickableArea.setTag(item);

        clickableArea = result.findViewById(R.id.item_local_pos_row_exists_area);
        clickableArea.setOnClickListener(mOnClickListener);
        clickableArea.setOnLongClickListener(mOnLongClickListener);
        clickableArea.setTag(item);

        clickableArea = result.findViewById(R.id.item_local_pos_row_comment_area);
        clickableArea.setOnClickListener(mOnClickListener);
        clickableArea.setOnLongClickListener(mOnLongClickListener);
        clickableArea.setTag(item);

        return result;
    }

    private void showEditTextDialog(final LocalPosListItem item) {

        final PropertyEditDialog dialog = new PropertyEditDialog(mContext);
        // Kept so the save handler can compare against it and skip writing an unchanged comment.
        final String oldComment = item.getComments();
        dialog.setTitle(R.string.label_comment_comment);
        dialog.setValueField1(oldComment);
        dialog.show();

        dialog.setOnButton(com.solroren.sw.SWE.R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newComment = dialog.getValueField1();

                // Only a changed comment is written and the list requeried; an unchanged one just
                // closes the dialog.
                if (!oldComment.equals(newComment)) {

                    LocalPosWorksetOperations.setItemComment(item.getLocalPosId(), newComment);
                    update();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(com.solroren.sw.SWE.R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
