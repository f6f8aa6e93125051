/*
 * Outlet-info tab that lists the visit comments of one outlet, loaded from DbVisitComments by the
 * outlet id passed in the arguments. Rows not yet synced open CommentDialog for editing, while
 * synced rows are greyed out and ignored on click. After a save, the list is reloaded by building
 * a fresh adapter from a new query. If the fragment is recreated while a comment dialog is still
 * shown, the dialog is found by its tag and pointed back at this fragment.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbVisitComments;
import com.solroren.sw.SWE.visit.navigation.target.CommentDialog;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.List;

public class VisitCommentsListFragment extends BaseOutletInfoFragment implements AdapterView.OnItemClickListener, CommentDialog.OnSaveListener {
    /**
     * Stays -1 until onCreate reads the arguments.
     */
    private long mOutletId = -1;
    private VisitCommentsAdapter mAdapter;
    private ListViewEmpty mList;

    public class VisitCommentsAdapter extends EntityListAdapter<VisitCommentsModel> {

        public VisitCommentsAdapter(Context context, List<VisitCommentsModel> visitCommentsModels) {
            super(context, visitCommentsModels);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // bindView depends on the ViewHolder tag set here.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_ol_menu_visit_comments_row, parent, false);

            ViewHolder hldr = new ViewHolder();
            v.setTag(hldr);
            hldr.mDateLbl = v.findViewById(R.id.visit_comments_date_lbl);
            hldr.mDate = v.findViewById(R.id.visit_comments_date);
            hldr.mCommentsLbl = v.findViewById(R.id.visit_comments_comments_lbl);
            hldr.mComments = v.findViewById(R.id.visit_comments_comments);
            return v;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder hldr = (ViewHolder) view.getTag();
            VisitCommentsModel model = mCollection.get(position);

            hldr.mDate.setText(model.olCardDate);
            hldr.mComments.setText(model.comments);

            // Both branches set every color and the enabled state, because recycled row views keep
            // whatever the previous item set.
            if (model.isSynced) {
                hldr.mDateLbl.setTextColor(getResources().getColor(R.color._color_inactive));
                hldr.mDate.setTextColor(getResources().getColor(R.color._color_inactive));
                hldr.mCommentsLbl.setTextColor(getResources().getColor(R.color._color_inactive));
                hldr.mComments.setTextColor(getResources().getColor(R.color._color_inactive));
                // onItemClick checks isSynced separately before opening the editor.
                view.setEnabled(false);
            } else {
                hldr.mDateLbl.setTextColor(getResources().getColor(R.color.c__text_color_600));
                hldr.mDate.setTextColor(getResources().getColor(R.color.c__text_color_950));
                hldr.mCommentsLbl.setTextColor(getResources().getColor(R.color.c__text_color_600));
                hldr.mComments.setTextColor(getResources().getColor(R.color.c__text_color_950));
                view.setEnabled(true);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, so onItemClick uses the position instead.
            return -1;
        }

        private class ViewHolder {
            public TextView mDateLbl, mDate;
            public TextView mCommentsLbl, mComments;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        // The id is read only from the arguments, never from savedInstanceState.
        mOutletId = getArguments().getLong("BUNDLE_OUTLET_ID");
        // The adapter is built here with a synchronous database query, before any view exists.
        mAdapter = getVisitCommetsAdapter(mOutletId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Reuses the payments screen layout; the outlet name header and the toolbar are hidden.
        View content = inflater.inflate(R.layout.act_outletmenu_payments, null);

        content.findViewById(R.id.act_outletmenu_paymets_ol_name).setVisibility(View.GONE);
        content.findViewById(R.id.activity_toolbar).setVisibility(View.GONE);

        mList = content.findViewById(R.id.act_outletmenu_paymets_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // The same tag that onItemClick uses, so a dialog that survived recreation sends onSave to
        // this new instance.
        CommentDialog commentDialog = (CommentDialog) getParentFragmentManager().findFragmentByTag("activity_comment");
        if (commentDialog != null) {
            commentDialog.setOnSaveListener(this);
        }


        mFragmentToolbar.setVisibility(View.GONE);

        hideInetAvailabilityView();
        container.addView(content);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs the open event each time the tab becomes visible, not each time it is created.
            Logger.log(Event.OrderFormOLInfoVisitComments, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the outlet id under the same key that the arguments use.
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VisitCommentsModel item = (VisitCommentsModel) parent.getAdapter().getItem(position);
        // Synced comments are read-only, so a click on them does nothing.
        if (!item.isSynced) {
            CommentDialog dialog = CommentDialog.newInstance(item.olCard_Id);
            dialog.setOnSaveListener(this);
            dialog.show(getParentFragmentManager(), "activity_comment");
        }
    }

    private VisitCommentsAdapter getVisitCommetsAdapter(long outletId) {
        return new VisitCommentsAdapter(getContext(), DbVisitComments.getVisitCommentsList(outletId));
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_visit_comments;
    }

    @Override
    public void onSave() {
        // Replaces the whole adapter with a fresh query result instead of changing the old
        // collection in place.
        mAdapter = getVisitCommetsAdapter(mOutletId);
        mList.setAdapter(mAdapter);
    }
}
