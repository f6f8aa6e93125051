/*
 * Shows employees in a list where tapping a row flips that employee's meeting participant flag in
 * the database. onCreate builds the employee query in mCursorOrder and opens it into the adapter.
 * onResume narrows that same query to the organization, or the project's selected organizations,
 * of the contacts tab now shown. onItemClick writes the flipped flag and requeries, and bindView
 * draws each row's check image from mSelected. Since all three steps share mCursorOrder, onCreate
 * must run before onResume or any click.
 */
package com.solroren.sw.builders.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.employee.DbEmployees;
import com.solroren.sw.builders.db.employee.DbEmployees.EmployeeModel;
import com.solroren.sw.builders.ui.visit.organization.OrganizationContactsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectContactsFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

/**
 * Meeting participants
 */
public class MeetingParticipantsFragment extends XFragmentWIP implements OnItemClickListener
{
    /**
     * Row adapter over the cursor opened from mCursorOrder; it is created once in onCreate and
     * handed to every list built in onCreateView.
     */
    private Adapter mAdapter;
    /**
     * Query description kept so that onResume can change its filter and onItemClick can requery
     * it.
     */
    private CursorOrder mCursorOrder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mCursorOrder = DbEmployees.createEmployeeList();
        mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListViewEmpty list = new ListViewEmpty(getActivity());
        // Multiple choice mode only lets the list track taps; the check mark a row shows comes
        // from mSelected in bindView, not from the list's checked state.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    protected void initActionBar()
    {
        swActionBar.initActionBar(new AbsActionBarAdapter(true)
        {
        });
    }

    @Override
    public void onResume()
    {
        // The filter depends on which fragment the activity holds under the CONTACTS_TAB tag; if
        // it is neither kind, mCursorOrder keeps the filter from createEmployeeList or from the
        // last resume.
        Fragment tab = getActivity().getSupportFragmentManager().findFragmentByTag("CONTACTS_TAB");
        if (tab instanceof OrganizationContactsFragment)
            DbEmployees.updateEmployeeList(mCursorOrder, getOrganizationID(), null, null, null, null);
        else if (tab instanceof ProjectContactsFragment)
            DbEmployees.updateEmployeeList(mCursorOrder, ((ProjectContactsFragment) tab).getSelectedOrganizations(), null, null, null, null);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // mSelected holds the value read at the last query, so its negation is the new flag;
        // requerying mCursorOrder afterwards lets the rows read the stored flag again. Example: a
        // row showing the off image writes true, then shows the on image after the requery.
        EmployeeModel m = mAdapter.getItem(position);
        DbEmployees.selectMeetingParticipant(m.mEmployeeID, !m.mSelected);
        DbBase.requery(mCursorOrder);
    }

    private class Adapter extends DbCollectionAdapter<EmployeeModel>
    {
        protected Adapter(Context context, Cursor cursor)
        {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            ViewHolder viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.bld_frg_meeting_participants_row, parent, false);
            view.setTag(viewHolder);

            viewHolder.mName = (TextView) view.findViewById(R.id.bld_frg_meeting_participants_row_name);
            viewHolder.mPosition = (TextView) view.findViewById(R.id.bld_frg_meeting_participants_row_position);
            viewHolder.mDepartment = (TextView) view.findViewById(R.id.bld_frg_meeting_participants_row_department);
            viewHolder.mPhone = (TextView) view.findViewById(R.id.bld_frg_meeting_participants_row_phone);
            viewHolder.mPhoneLabel = (TextView) view.findViewById(R.id.bld_frg_meeting_participants_row_phone_label);
            viewHolder.mOrganization = (TextView) view.findViewById(R.id.bld_frg_meeting_participants_row_organization);
            viewHolder.mCheck = (ImageView) view.findViewById(R.id.bld_frg_meeting_participants_row_check);

            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // mCollection comes from DbCollectionAdapter and is indexed by the same position the
            // list passes in.
            EmployeeModel m = mCollection.getItem(position);

            viewHolder.mName.setText(m.mName);
            viewHolder.mPosition.setText(m.mPositionName);
            viewHolder.mDepartment.setText(m.mDepartmentName);

            // Phone and its label are hidden together when the cell phone is null or empty; the
            // else branch sets both back to VISIBLE so a row view bound again for another employee
            // does not keep the hidden state.
            if (TextUtils.isEmpty(m.mCellPhone))
            {
                viewHolder.mPhone.setVisibility(View.GONE);
                viewHolder.mPhoneLabel.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.mPhone.setVisibility(View.VISIBLE);
                viewHolder.mPhoneLabel.setVisibility(View.VISIBLE);
                viewHolder.mPhone.setText(m.mCellPhone);
            }

            viewHolder.mOrganization.setText(m.mOrganizationName);
            // The image picks the on or off drawable from mSelected, so it follows the flag
            // written in onItemClick.
            viewHolder.mCheck.setImageDrawable(view.getResources().getDrawable(m.mSelected ?
                    R.drawable.checkbox_big_on_background_light_white :
                    R.drawable.checkbox_big_off_background_white));
        }

        /**
         * Holds the row's child views, looked up once in newView and read back through the view
         * tag in bindView.
         */
        private class ViewHolder
        {
            private TextView mName;
            private TextView mPosition;
            private TextView mDepartment;
            private TextView mPhone;
            private TextView mPhoneLabel;
            private TextView mOrganization;
            private ImageView mCheck;
        }
    }
}
