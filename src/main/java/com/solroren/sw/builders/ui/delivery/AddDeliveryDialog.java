/*
 * Full-screen dialog that builds one delivery for a date by choosing a customer, an object from
 * that customer's list and a buyer, then stores it. Each choice refilters the lists after it
 * through their CursorOrder objects and clears the later selections. The Add button turns on when
 * a new buyer is picked and off again when a customer or object changes. The click handler writes
 * the delivery, tells the hosting DeliveryActivity to update and closes the dialog. Only the
 * delivery date is put into the saved state bundle.
 */
package com.solroren.sw.builders.ui.delivery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.delivery.DbDeliveryReports;
import com.solroren.sw.builders.db.delivery.DbDeliveryReports.ObjectModel;
import com.solroren.sw.builders.db.delivery.DbDeliveryReports.SimpleModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import java.util.Calendar;

import ra.dbengine.CursorOrder;

public class AddDeliveryDialog extends DialogFragment implements OnItemClickListener, OnClickListener
{
    private static final String STATE_DELIVERY_DATE = "deliveryDate";

    /**
     * Date of the delivery; set by the one-argument constructor, or restored from
     * STATE_DELIVERY_DATE when the dialog is recreated through the no-argument constructor.
     */
    private Calendar mDeliveryDate;

    /**
     * Chosen customer; null until the first customer tap, and every change of it clears mObjectID
     * and mBuyerID.
     */
    private String mCustomerID;
    /**
     * Kept so that the object and buyer queries can be refiltered in onItemClick; the customer
     * list has no such field and keeps the filter it was opened with.
     */
    private CursorOrder mObjectCursorOrder;
    private CursorOrder mBuyerCursorOrder;
    /**
     * Chosen object and buyer; a new object clears mBuyerID, so a non-null buyer was always picked
     * after the current customer and object were set.
     */
    private String mObjectID;
    private String mBuyerID;
    private Adapter mCustomerAdapter;
    private View mAddButton;
    private Adapter mBuyerAdapter;
    private ObjectAdapter mObjectAdapter;

    public AddDeliveryDialog(Calendar deliveryDate)
    {
        mDeliveryDate = deliveryDate;
    }

    public AddDeliveryDialog()
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_DELIVERY_DATE, mDeliveryDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Style is set before super.onCreate, before any dialog exists; getTheme() keeps the
        // current theme while dropping the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

        super.onCreate(savedInstanceState);

        // A date given to the constructor takes precedence; the bundle is read only when the field
        // is still null.
        if (mDeliveryDate == null && savedInstanceState != null)
        {
            mDeliveryDate = (Calendar) savedInstanceState.getSerializable(STATE_DELIVERY_DATE);
        }

        mCustomerAdapter = new Adapter(getActivity(), DbBase.open(DbDeliveryReports.createCustomerList(mDeliveryDate)));

        // mCustomerID and mObjectID are still null here, so the object and buyer lists open with
        // null filters and are refiltered once the user picks a customer.
        mObjectCursorOrder = DbDeliveryReports.createObjectList(mCustomerID);
        mObjectAdapter = new ObjectAdapter(getActivity(), DbBase.open(mObjectCursorOrder));

        mBuyerCursorOrder = DbDeliveryReports.createBuyerList(mObjectID, mCustomerID, mDeliveryDate);
        mBuyerAdapter = new Adapter(getActivity(), DbBase.open(mBuyerCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bld_fd_add_delivery, container, false);

        mAddButton = view.findViewById(R.id.bld_fd_add_delivery_add);
        mAddButton.setOnClickListener(this);
        // Starts disabled; onItemClick is the only place that enables it, after a buyer tap.
        mAddButton.setEnabled(false);

        ListViewEmpty listViewCustomers = (ListViewEmpty) view.findViewById(R.id.bld_fd_add_delivery_customer_list);
        listViewCustomers.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewCustomers.setAdapter(mCustomerAdapter);
        listViewCustomers.setOnItemClickListener(this);

        ListViewEmpty listViewObjects = (ListViewEmpty) view.findViewById(R.id.bld_fd_add_delivery_object_list);
        listViewObjects.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewObjects.setAdapter(mObjectAdapter);
        listViewObjects.setOnItemClickListener(this);

        ListViewEmpty listViewBuyers = (ListViewEmpty) view.findViewById(R.id.bld_fd_add_delivery_buyer_list);
        listViewBuyers.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewBuyers.setAdapter(mBuyerAdapter);
        listViewBuyers.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getDialog() != null)
        {
            // -1 is MATCH_PARENT, so the window fills the screen both ways; the null check covers
            // a DialogFragment shown without a dialog.
            getDialog().getWindow().setLayout(-1, -1);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // All three lists share this listener, so the list is told apart by the id of the
        // ListViewEmpty that holds the clicked AdapterView, found as the parent's parent.
        switch (((ListViewEmpty) parent.getParent()).getId())
        {
            case R.id.bld_fd_add_delivery_customer_list:
                // Tapping the customer already chosen does nothing; the first tap always passes
                // since equals(null) is false. The item's mId is dereferenced, so it must not be
                // null.
                if (!mCustomerAdapter.getItem(position).mId.equals(mCustomerID))
                {
                    mCustomerID = mCustomerAdapter.getItem(position).mId;
                    // Changing customer drops the later choices. Example: with customer A, object
                    // X and buyer B chosen, tapping customer C clears X and B, disables Add, and
                    // the user must pick an object and a buyer again from the refiltered lists.
                    mObjectID = null;
                    mBuyerID = null;

                    DbDeliveryReports.updateObjectList(mObjectCursorOrder, null);
                    DbDeliveryReports.updateObjectList(mObjectCursorOrder, mCustomerID);

                    // mObjectID was just cleared, so the buyer list is filtered by customer and
                    // date with a null object.
                    DbDeliveryReports.updateBuyerList(mBuyerCursorOrder, mObjectID, mCustomerID, mDeliveryDate);

                    mAddButton.setEnabled(false);
                }
                break;
            case R.id.bld_fd_add_delivery_object_list:
                if (!mObjectAdapter.getItem(position).mId.equals(mObjectID))
                {
                    mObjectID = mObjectAdapter.getItem(position).mId;
                    // A new object keeps the customer but clears the buyer, and the buyer list is
                    // refiltered for this object.
                    mBuyerID = null;

                    DbDeliveryReports.updateBuyerList(mBuyerCursorOrder, null, mCustomerID, mDeliveryDate);
                    DbDeliveryReports.updateBuyerList(mBuyerCursorOrder, mObjectID, mCustomerID, mDeliveryDate);

                    mAddButton.setEnabled(false);
                }
                break;
            case R.id.bld_fd_add_delivery_buyer_list:
                if (!mBuyerAdapter.getItem(position).mId.equals(mBuyerID))
                {
                    mBuyerID = mBuyerAdapter.getItem(position).mId;

                    // Add is enabled when a buyer other than the current one is chosen; a later
                    // customer or object change disables it again.
                    mAddButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Writes the delivery from the current date and selections, then calls update on the host,
        // which must be a DeliveryActivity or the cast throws ClassCastException, and closes the
        // dialog.
        DbDeliveryReports.addDelivery(mDeliveryDate, mCustomerID, mObjectID, mBuyerID);

        ((DeliveryActivity)getActivity()).update();

        dismiss();
    }

    /**
     * Used by both the customer and buyer lists; each row shows only the SimpleModel's mName.
     */
    private class Adapter extends DbCollectionAdapter<SimpleModel>
    {
        protected Adapter(Context context, Cursor cursor)
        {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            // The multiple-choice layout supplies a CheckedTextView; with the lists in
            // single-choice mode and the radio drawable as check mark, each list marks one checked
            // row.
            CheckedTextView view = (CheckedTextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, null);

            view.setCheckMarkDrawable(R.drawable.c__btn_radio);
            view.setTypeface(null, Typeface.BOLD);
            view.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
            view.setTextColor(Color.BLACK);
            view.setMinimumHeight((int)mContext.getResources().getDimension(R.dimen.size_50));
            view.setBackgroundResource(R.drawable.c__row_selector);

            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            SimpleModel m = mCollection.getItem(position);
            ((CheckedTextView)view).setText(m.mName);
        }
    }

    /**
     * Object rows show the object name and its project name from ObjectModel, with the child views
     * cached in a holder stored as the view tag.
     */
    private class ObjectAdapter extends DbCollectionAdapter<ObjectModel>
    {
        protected ObjectAdapter(Context context, Cursor cursor)
        {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            ViewHolder viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.bld_delivery_object_row, null);
            view.setTag(viewHolder);

            viewHolder.mObject = (TextView) view.findViewById(R.id.bld_delivery_object_row_name);
            viewHolder.mProject = (TextView) view.findViewById(R.id.bld_delivery_object_row_project);

            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            ObjectModel m = mCollection.getItem(position);

            viewHolder.mObject.setText(m.mObjectName);
            viewHolder.mProject.setText(m.mProjectName);
        }

        private class ViewHolder
        {
            private TextView mObject;
            private TextView mProject;
        }
    }
}
