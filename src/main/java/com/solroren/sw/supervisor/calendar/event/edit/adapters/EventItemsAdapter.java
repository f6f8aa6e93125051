/*
 * Backs an editable list of event items with three row layouts, picked by each item's itemType:
 * outlets, attendees and group headers. bindView fills each row from its EventItemModel and shows
 * or enables the menu buttons and attendee chips according to the owning fragment's flags, the
 * audit and clone flags, and the edit flag. A tap on a menu button opens a popup menu, and a
 * static listener passes the chosen action to the fragment through a weak reference. A tap on an
 * attendee chip opens the fragment's attendee popup instead. Each menu button carries its list
 * position as a tag and each chip carries its AttendeeModel, and onClick reads these tags back.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EventItemsAdapter extends EntityListAdapter<EventItemModel> implements View.OnClickListener
{
    /**
     * The list recycles views per type and needs getItemViewType to stay below this count, so
     * itemType values must fall in 0..2.
     */
    public static final int TYPES_COUNT = 3;

    /**
     * Controls whether menu buttons show on outlet and attendee rows; it changes only through
     * setDeleteEnabled.
     */
    private boolean mEditEnabled = true;
    private EditEventItemsFragment mFragment;
    /**
     * When true, outlet rows never show their menu button.
     */
    private final boolean mIsAuditTA;
    /**
     * In clone mode, outlets that the fragment reports as initial lose their menu button, and no
     * attendee chips react to taps.
     */
    private boolean mIsClone;


    public EventItemsAdapter(EditEventItemsFragment fragment, List<EventItemModel> items, boolean isAudit)
    {
        super(fragment.getActivity(), items);
        mFragment = fragment;
        mIsAuditTA = isAudit;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPES_COUNT;
    }

    @Override
    public int getItemViewType(int position)
    {
        EventItemModel item = getItem(position);
        // itemType picks the layout in newView and bindView: 0 is an outlet, 1 is an attendee, and
        // any other value is a group header.
        return item.itemType;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        View view;
        int viewType = getItemViewType(position);
        switch (viewType)
        {
            case 0: // outlet
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_item_outlet, null);
                // The holder is stored as the view's tag so that bindView can cast it by view
                // type; a recycled view is reused only for rows of the same type.
                view.setTag(new OutletViewHolder(view));
                break;
            case 1: // attendee
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_item_attendee, null);
                view.setTag(new AttendeeViewHolder(view));
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_item_group, null);
                view.setTag(new GroupViewHolder(view));
        }
        return view;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id of -1, so rows cannot be told apart by id.
        return -1;
    }

    @Override
    protected void bindView(View view, int position)
    {
        EventItemModel item = getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType)
        {
            case 0: // outlet
                OutletViewHolder holder = (OutletViewHolder) view.getTag();
                holder.mOutletName.setText(item.name);
                holder.mAddress.setText(item.itemAddress);
                // The attendees area is shown only when the fragment allows adding attendees, but
                // the chips are rebuilt even while it is hidden.
                holder.mAttendeesArea.setVisibility(mFragment.mIsAttendeesAddAbility ? View.VISIBLE : View.GONE);
                fillAttendeesContainer(holder.mAttendeesContainer, item.getAttendeesList(), item.eventExecuted);
                holder.mMenuButton.setOnClickListener(this);
                // bindView stores the position so onClick can look up the item behind this button.
                holder.mMenuButton.setTag(position);
                // The button is visible only when the list is not an audit, editing is enabled,
                // and the row is not an initial outlet in clone mode; for example, an initial
                // outlet in a clone stays GONE even with editing enabled.
                holder.mMenuButton.setVisibility(!mIsAuditTA && !(mIsClone && mFragment.isInInitialOutlets(item.ol_Id)) && mEditEnabled ? View.VISIBLE : View.GONE);
                // For an executed event the button stays visible but is disabled and has no
                // listener. The else branch restores both, because a recycled view may still hold
                // the disabled state of an earlier executed row.
                if (item.eventExecuted)
                {
                    holder.mOutletName.setEnabled(false);
                    holder.mMenuButton.setEnabled(false);
                    holder.mMenuButton.setOnClickListener(null);
                }
                else
                {
                    holder.mOutletName.setEnabled(true);
                    holder.mMenuButton.setEnabled(true);
                    holder.mMenuButton.setOnClickListener(this);
                }

                // When the preference is on, a lastSold of 0 or less makes the indicator
                // INVISIBLE, so it keeps its space. When the preference is off the indicator is
                // GONE.
                if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
                {
                    holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.lastSold, R.dimen._last_sold_image_size));
                    holder.mLastSoldIndicator.setVisibility(item.lastSold <= 0 ? View.INVISIBLE : View.VISIBLE);
                }
                else
                {
                    holder.mLastSoldIndicator.setVisibility(View.GONE);
                }
                break;
            case 1: // attendee
                AttendeeViewHolder attendeeHolder = (AttendeeViewHolder) view.getTag();
                attendeeHolder.mAttendeeName.setText(item.name);
                // Attendee rows have no executed-event check; their button's visibility depends
                // only on mEditEnabled.
                attendeeHolder.mMenuButton.setOnClickListener(this);
                attendeeHolder.mMenuButton.setTag(position);
                attendeeHolder.mMenuButton.setVisibility(mEditEnabled ? View.VISIBLE : View.GONE);
                break;
            default:
                GroupViewHolder groupHolder = (GroupViewHolder) view.getTag();
                groupHolder.mGroupTitle.setText(item.name);

        }
    }

    @Override
    public Drawable getSelectedPositionBackground()
    {
        // Returns null, so the list gets no background for the selected position.
        return null;
    }

    @Override
    public void onClick(View v)
    {
        // The view id picks the action: the attendee menu, the outlet menu, or, for any other
        // view, an attendee chip. Any other view that uses this listener must carry an
        // AttendeeModel tag, or the cast fails.
        switch (v.getId())
        {
            case R.id.svm_event_edit_item_attendee_menu_button:
                EventItemModel eventItemModel = getItem((int) v.getTag());
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.inflate(R.menu.svm_event_item_attendees_popup_menu);
                Menu menuItems = menu.getMenu();
                // Actions that add or show outlets appear only when the fragment allows adding
                // outlets; the delete entry always stays.
                menuItems.findItem(R.id.svm_event_item_attendees_menu_add_all_outlets).setVisible(mFragment.mIsOutletsAddAbility);
                menuItems.findItem(R.id.svm_event_item_attendees_menu_show_outlets).setVisible(mFragment.mIsOutletsAddAbility);
                menu.setOnMenuItemClickListener(new EventItemMenuItemClickListener(eventItemModel, mFragment));
                menu.show();
                break;
            case R.id.svm_event_edit_item_outlet_menu_button:
                eventItemModel = getItem((int) v.getTag());
                menu = new PopupMenu(mContext, v);
                menu.inflate(R.menu.svm_event_item_outlets_popup_menu);
                menuItems = menu.getMenu();
                // The three attendee-related actions are hidden unless the fragment allows adding
                // attendees.
                menuItems.findItem(R.id.svm_event_item_outlets_menu_add_all_attendees).setVisible(mFragment.mIsAttendeesAddAbility);
                menuItems.findItem(R.id.svm_event_item_outlets_menu_remove_all_attendees).setVisible(mFragment.mIsAttendeesAddAbility);
                menuItems.findItem(R.id.svm_event_item_outlets_menu_show_attendees).setVisible(mFragment.mIsAttendeesAddAbility);
                menu.setOnMenuItemClickListener(new EventItemMenuItemClickListener(eventItemModel, mFragment));
                menu.show();
                break;
            default:
                mFragment.showAttendeePopupWindow(v, (EventItemModel.AttendeeModel) v.getTag());
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the new value takes effect on the next bind.
     */
    public void setIsClone(boolean isClone)
    {
        mIsClone = isClone;
    }

    private void fillAttendeesContainer(FlowLayout attendeesContainer, ArrayList<EventItemModel.AttendeeModel> attendeesList, boolean isReadOnly)
    {
        // The container is cleared first because a recycled row still holds the previous item's
        // chips; a null or empty list leaves it empty.
        attendeesContainer.removeAllViews();
        if (attendeesList != null && !attendeesList.isEmpty())
        {
            for (EventItemModel.AttendeeModel a: attendeesList)
            {
                TextView attendeeView = new TextView(mContext);
                FlowLayout.LayoutParams attendeeViewParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                int smallPadding = mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
                // Each chip gets top and right margins of the small padding and none on the left
                // or bottom, which spaces chips as they wrap.
                attendeeViewParams.setMargins(0,smallPadding, smallPadding, 0);
                attendeeView.setLayoutParams(attendeeViewParams);
                attendeeView.setBackgroundResource(R.drawable._chips);
                attendeeView.setTextAppearance(mContext, R.style._ChipsText);
                attendeeView.setSingleLine();
                attendeeView.setGravity(Gravity.CENTER);
                attendeeView.setEllipsize(TextUtils.TruncateAt.END);
                attendeeView.setText(a.mName);
                attendeeView.setTag(a);
                // A chip responds to taps only when the event is not executed and the list is not
                // a clone; its tap reaches the default branch of onClick.
                attendeeView.setOnClickListener(isReadOnly || mIsClone ? null : this);

                attendeesContainer.addView(attendeeView);
            }
        }
    }

    private static class OutletViewHolder
    {
        TextView mOutletName;
        TextView mAddress;
        View mAttendeesArea;
        FlowLayout mAttendeesContainer;
        ImageView mMenuButton;
        ImageView mLastSoldIndicator;

        public OutletViewHolder(View view)
        {
            mOutletName = (TextView) view.findViewById(R.id.svm_event_edit_item_outlet_name);
            mAddress = (TextView) view.findViewById(R.id.svm_event_edit_item_outlet_address);
            mAttendeesArea = view.findViewById(R.id.svm_event_edit_item_attendees_container);
            mAttendeesContainer = (FlowLayout) view.findViewById(R.id.svm_event_edit_item_attendees_flow_layout);
            mMenuButton = (ImageView) view.findViewById(R.id.svm_event_edit_item_outlet_menu_button);
            mLastSoldIndicator = view.findViewById(R.id.svm_event_edit_item_outlet_last_sold_indicator);
        }
    }

    private static class AttendeeViewHolder
    {
        TextView mAttendeeName;
        ImageView mMenuButton;

        public AttendeeViewHolder(View view)
        {
            mAttendeeName = (TextView) view.findViewById(R.id.svm_event_edit_item_attendee_name);
            mMenuButton = (ImageView) view.findViewById(R.id.svm_event_edit_item_attendee_menu_button);
        }
    }

    private static class GroupViewHolder
    {
        TextView mGroupTitle;

        public GroupViewHolder(View view)
        {
            mGroupTitle = (TextView) view.findViewById(R.id.svm_event_item_group_title);

        }
    }

    /**
     * The class is static and holds the fragment weakly, so an open popup does not keep the
     * fragment alive. If the fragment is gone, taps return false.
     */
    private static class EventItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
    {
        private WeakReference<EditEventItemsFragment> mFragment;
        private EventItemModel mEventItem;

        public EventItemMenuItemClickListener(EventItemModel eventItem, EditEventItemsFragment fragment)
        {
            mEventItem = eventItem;
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            EditEventItemsFragment editEventItemsFragment = mFragment.get();
            if (editEventItemsFragment != null)
            {
                // Outlet actions pass ol_Id and attendee actions pass attendeesId. An unknown item
                // id returns false, so the popup does not consume that tap.
                switch (item.getItemId())
                {
                    case R.id.svm_event_item_attendees_menu_delete:
                        editEventItemsFragment.removeAttendee(mEventItem.attendeesId);
                        return true;
                    case R.id.svm_event_item_outlets_menu_delete:
                        editEventItemsFragment.removeOutlet(mEventItem.ol_Id);
                        return true;
                    case R.id.svm_event_item_outlets_menu_add_all_attendees:
                        editEventItemsFragment.addAllAttendeesToOutlet(mEventItem.ol_Id);
                        return true;
                    case R.id.svm_event_item_outlets_menu_remove_all_attendees:
                        editEventItemsFragment.removeAllAttendeesByOutlet(mEventItem.ol_Id);
                        return true;
                    case R.id.svm_event_item_attendees_menu_add_all_outlets:
                        editEventItemsFragment.addAllOutlets(mEventItem.attendeesId);
                        return true;
                    case R.id.svm_event_item_outlets_menu_show_attendees:
                        editEventItemsFragment.requestToAttendees(mEventItem.ol_Id);
                        return true;
                    case R.id.svm_event_item_attendees_menu_show_outlets:
                        editEventItemsFragment.requestToOutlets(mEventItem.attendeesId);
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
    }

    /**
     * Sets the flag that governs both kinds of menu button, then rebinds the visible rows so they
     * show the change at once.
     */
    public void setDeleteEnabled(boolean isDeleteEnabled)
    {
        mEditEnabled = isDeleteEnabled;
        notifyDataSetChanged();
    }
}
