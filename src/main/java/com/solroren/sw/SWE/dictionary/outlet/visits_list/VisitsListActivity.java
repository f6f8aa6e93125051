/*
 * Lists the visits of one outlet that have start or end images, showing each visit's id and date
 * and an icon for whether it is synchronized. The outlet id and name come from intent extras.
 * onCreateAct builds the cursor from DbVisitstList and binds it to the list, and onResume
 * re-queries it so the list refreshes when the user returns from another screen. Tapping a row
 * opens NewVisitPhotoActivity for that visit.
 */
package com.solroren.sw.SWE.dictionary.outlet.visits_list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

public class VisitsListActivity extends BaseActionBarFrAct {

    //region Constants
    public static final String Ol_Id = "Ol_Id";
    /**
     * Intent extra keys: the outlet name shown in the header, and a flag passed on to the photo
     * screen.
     */
    public static final String OLNAME = "OlName";
    public static final String STARTED_FROM_OUTLETL_MENU = "StartedFromOlMenu";
    //endregion

    //region Fields
    private CursorOrder mCursorOrder;
    private long mOl_Id;
    private String mOlName;
    private ListViewEmpty mVisitsList;
    private VisitsListAdapter mAdapter;
    //endregion

    //region Activity override methods
    @Override
    protected void onCreateAct(Bundle savedInstanceState) {

        // Extras must be present; if the Ol_Id key is missing, getLong returns 0, and the query
        // for outlet 0 most likely finds no visits.
        mOl_Id = getIntent().getExtras().getLong(Ol_Id);
        mOlName = getIntent().getExtras().getString(OLNAME);
        setContentView(R.layout.act_visit_list);

        // initViews must run first, because initList sets the adapter on mVisitsList, which
        // initViews looks up.
        initViews();
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCursorOrder is already set, since onCreateAct runs before the first onResume.
        DbBase.requery(mCursorOrder);
    }
    //endregion

    //region Private methods
    private void initViews() {

        TextView mOutletNameTextView = (TextView) findViewById(R.id.visits_list_outlet_name);
        mOutletNameTextView.setText(mOlName);

        mVisitsList = (ListViewEmpty) findViewById(R.id.visits_list);
        mVisitsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DbVisitstList.VisitsListModel vlm = mAdapter.getItem(position);
                Intent intent = new Intent(getBaseContext(), NewVisitPhotoActivity.class);
                // The visit id is stored as a string in the model and sent as a long under the
                // "olCardId" key.
                intent.putExtra("olCardId", Long.parseLong(vlm.olCardId));
                // The flag's value is its own key string.
                intent.putExtra(VisitsListActivity.STARTED_FROM_OUTLETL_MENU, STARTED_FROM_OUTLETL_MENU);
                startActivity(intent);

            }
        });
    }

    private void initList() {
        mCursorOrder = null;
        mCursorOrder = DbVisitstList.createVisitsListList(mOl_Id);

        if (mCursorOrder != null) {
            // The cursor from DbBase.open backs the adapter, and onResume later re-queries it
            // through the same CursorOrder.
            mAdapter = new VisitsListAdapter(this, DbBase.open(mCursorOrder));
            mVisitsList.setAdapter(mAdapter);
        }
    }
    //endregion

    //region Private classes

    private class VisitsListAdapter extends DbCollectionAdapter<DbVisitstList.VisitsListModel> {


        //region Constructors
        protected VisitsListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }
        //endregion

        //region Adapter override methods
        @Override
        protected View newView(ViewGroup parent, int position) {

            // The holder is stored in the row's tag, so bindView reaches the views without
            // searching for them again.
            ViewHolder viewHolder = new ViewHolder();

            View row = LayoutInflater.from(mContext).inflate(R.layout.item_visits_list_row, null);
            row.setTag(viewHolder);

            viewHolder.mOlCardIdName = (TextView) row.findViewById(R.id.item_visits_list_row_visit_id_name);
            viewHolder.mOlCardId = (TextView) row.findViewById(R.id.item_visits_list_row_visit_id);
            viewHolder.mOlCardDateName = (TextView) row.findViewById(R.id.item_visits_list_row_visit_date_name);
            viewHolder.mOlCardDate = (TextView) row.findViewById(R.id.item_visits_list_row_visit_date);
            viewHolder.mSyncVisitImage = (ImageView) row.findViewById(R.id.item_visits_list_row_status_visit_synced_image);

            return row;
        }

        @Override
        protected void bindView(View view, int position) {

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // mCollection, from the superclass, turns the cursor row at this position into a
            // VisitsListModel.
            DbVisitstList.VisitsListModel vlm = mCollection.getItem(position);

            viewHolder.mOlCardIdName.setText(R.string.label_visits_list_visit_id_name);
            viewHolder.mOlCardId.setText(vlm.olCardId);
            viewHolder.mOlCardDateName.setText(R.string.label_visits_list_visit_date_name);
            viewHolder.mOlCardDate.setText(vlm.olCardDate);

            // Example: a row with SyncStatus 0 has isVisitSynchronized true and gets the synced
            // icon; any other status gets the non-synced icon.
            viewHolder.mSyncVisitImage.setImageDrawable(view.getResources().getDrawable(vlm.isVisitSynchronized ? R.drawable.ic_status_visit_synced : R.drawable.ic_status_visit_non_synced));
        }
        //endregion

        //region Private classes
        private class ViewHolder {
            TextView mOlCardIdName;
            TextView mOlCardId;
            TextView mOlCardDateName;
            TextView mOlCardDate;
            ImageView mSyncVisitImage;
        }
        //endregion
    }
    //endregion
}
