/*
 * Lists the concrete building stages of the current object, showing each one's name, start and
 * finish, below a button that opens NewStageDialog for a new stage; tapping a row opens the same
 * dialog with that stage's model. When it is constructed, the adapter registers its change
 * listener with the database engine for the fragment's cursor order, and the listener requeries
 * the adapter's cursor. onDestroy unregisters that same listener. The adapter is created in
 * onCreate after mCursorOrder is assigned, so its constructor reads the field once it is already
 * set.
 */
package com.solroren.sw.builders.ui.object;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObject;
import com.solroren.sw.builders.db.stages.DbBuildingStagesList;
import com.solroren.sw.builders.ui.dialogs.NewStageDialog;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class StagesListFragment extends XFragmentWIP implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Adapter mAdapter;
    private CursorOrder mCursorOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No change listener is passed with the order; updates arrive through the adapter's
        // registration with the engine instead.
        mCursorOrder = DbBuildingStagesList.getConcreteStagesList(getObjectID(), null);
        mAdapter = new Adapter(getActivity(),  DbBase.open(mCursorOrder));
    }

    @Override
    public void onDestroy() {
        // Must pass the same order and listener objects the adapter registered, or the
        // registration stays in place after the fragment is gone.
        DbEngineProvider.getDbEngine().unRegisterCursorDataChangeListener(mCursorOrder, mAdapter.mChangeListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llContent = new LinearLayout(getActivity());
        llContent.setOrientation(LinearLayout.VERTICAL);

        // This button creates a stage: its text is set to the create-stage string and clicks go to
        // onClick, which opens a blank NewStageDialog for the object.
        View btnAddPhoto = inflater.inflate(R.layout.bld_common_button, container, false);
        ((TextView)btnAddPhoto).setText(R.string.bld_objects_create_stage);
        btnAddPhoto.setOnClickListener(this);
        llContent.addView(btnAddPhoto);

        ListViewEmpty lvEmpty = new ListViewEmpty(getActivity());
        lvEmpty.setOnItemClickListener(this);
        lvEmpty.setAdapter(mAdapter);
        llContent.addView(lvEmpty);

        return llContent;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
        swActionBar.setCapture(ObjectFragment.sTitle + DbObject.getObjectModel(getObjectID()).mName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An existing stage is opened by passing its model to the dialog, while the button passes
        // only the object ID.
        final DbBuildingStagesList.ConcreteBuildingStageModel model = mAdapter.getItem(position);
        new NewStageDialog(model).show(getFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        new NewStageDialog(getObjectID()).show(getFragmentManager(), null);
    }

    /**
     * A non-static inner class, because its constructor reads the enclosing fragment's
     * mCursorOrder.
     */
    private class Adapter extends DbCollectionAdapter<DbBuildingStagesList.ConcreteBuildingStageModel> {

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
            // we need to update whole list, just in the case...
            DbEngineProvider.getDbEngine().registerCursorDataChangeListener(StagesListFragment.this.mCursorOrder, mChangeListener);
        }

        private ChangeListener mChangeListener = new ChangeListener() {

            @Override
            public void onChanged(Object inciter) {
                // Requeries the adapter's own cursor rather than the fragment's order, so any
                // change reported for the order refreshes the whole list.
                mCollection.getCursor().requery();
            }
        };
        @Override
        protected View newView(ViewGroup parent, int id) {
            ViewHolder holder = new ViewHolder();

            View view = LayoutInflater.from(mContext).inflate(R.layout.bld_obj_stages_row, null);
            // The holder is stored in the tag so bindView can reuse the three looked-up text views
            // without searching the row again.
            view.setTag(holder);
            holder.mName = (TextView) view.findViewById(R.id.bld_stages_row_name);
            holder.mStart = (TextView) view.findViewById(R.id.bld_stages_row_start);
            holder.mFinish = (TextView) view.findViewById(R.id.bld_stages_row_finish);
            
            return view;
        }

        @Override
        protected void bindView(View boundView, int position) {
            ViewHolder holder = (ViewHolder) boundView.getTag();
            DbBuildingStagesList.ConcreteBuildingStageModel item = mCollection.getItem(position);

            holder.mName.setText(item.mName);
            // Start and finish are shown through the model's string getters rather than its raw
            // fields.
            holder.mStart.setText(item.getStartStr());
            holder.mFinish.setText(item.getFinishStr());
        }

        private class ViewHolder {
            private TextView mName, mStart, mFinish;
        }

    }
}
