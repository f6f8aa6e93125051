/*
 * Shows events as group rows of an expandable list, with each event's outlets or warehouses as its
 * child rows. getChildrenCount queries DbSvmVisit according to the event's item type and the
 * current ListState, then caches the result per group position in a SparseArray. getChild,
 * getChildView and getChildrenForGroup read only that cache, so a group's children must be counted
 * before they are read. Clicks on a group's start and edit buttons come back through onClick,
 * which finds the group position in view tags and calls the EventExecutionListener. Group rows
 * capture the title's default colors, and unvisited child rows reuse them.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherVisitModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.ListState;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnotherVisitsExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    protected final Context mContext;
    protected EventExecutionListener mExecution;
    /**
     * Passed unchanged into every DbSvmVisit child query, so the same state filters outlets and
     * warehouses alike.
     */
    protected ListState mListState;
    /**
     * Text colors of a freshly inflated group title, taken on the first getGroupView call; it
     * stays null until some group row has been bound.
     */
    protected ColorStateList mColorState;
    protected List<EventWithoutOutletsModel> mAnotherEvents;
    /**
     * Child rows keyed by group position, overwritten each time getChildrenCount runs for that
     * position.
     */
    protected SparseArray<List<AnotherVisitModel>> mOutletsForAnotherEvents;

    public AnotherVisitsExpandableListAdapter(List<EventWithoutOutletsModel> list, Context context
            , EventExecutionListener executionListener, ListState listState) {
        mAnotherEvents = list;
        mContext = context;
        mExecution = executionListener;
        mOutletsForAnotherEvents = new SparseArray<>();
        mListState = listState;
    }

    /**
     * Only the group list is swapped; cached children stay under their old positions until
     * getChildrenCount is called again for each position.
     */
    public void setItems(List<EventWithoutOutletsModel> items) {
        mAnotherEvents = items;
        notifyDataSetChanged();
    }


    @Override
    public int getGroupCount() {
        return mAnotherEvents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        EventWithoutOutletsModel event = mAnotherEvents.get(groupPosition);
        List<AnotherVisitModel> outlets;
        // item type 0 means outlets, anything else means warehouses
        if (event.mItemTypeId == DbEventCategoryType.ITEM_TYPE_OUTLETS_ID) {
            // Each count call queries again rather than reading the cache, so children reflect the
            // list state at the time the list asks for counts.
            outlets = DbSvmVisit.getOutletsForAnotherEvent(event.mEventId, mListState);
        } else {
            outlets = DbSvmVisit.getWarehousesForAnotherEvent(event.mEventId, mListState);
        }
        // Storing the result lets getChild, getChildView and getChildrenForGroup read this group's
        // children without querying.
        mOutletsForAnotherEvents.put(groupPosition, outlets);
        return outlets.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAnotherEvents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads only the cache, so getChildrenCount must already have run for this group position.
        return mOutletsForAnotherEvents.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child position alone, so children at the same index in different groups
        // share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        // A recycled row already carries the holder that was set in its tag when it was inflated.
        if (convertView != null) {
            holder = (ViewHolderGroup) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit, null);
            holder = new ViewHolderGroup(convertView);
            convertView.setTag(holder);
        }
        EventWithoutOutletsModel event = (EventWithoutOutletsModel) getGroup(groupPosition);
        holder.mOutletIndicator.setImageResource(event.mItemTypeId == DbEventCategoryType.ITEM_TYPE_OUTLETS_ID ?
                R.drawable._ic_outlet : R.drawable._ic_header_warehouse);
        holder.mOutletIndicator.setVisibility(event.mNumberOfOutlets > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.mExecuteButton.setOnClickListener(this);
        // Executing is allowed only for a ready event with no outlets; an event with three
        // outlets, for example, has the button disabled whatever its readiness.
        holder.mExecuteButton.setEnabled(event.mNumberOfOutlets == 0 && event.mIsReadyToExecute);
        if (event.mCanEdit && event.mNumberOfOutlets == 0)
            holder.mEditEvent.setVisibility(View.VISIBLE);
        else
            holder.mEditEvent.setVisibility(View.INVISIBLE);
        // The edit button carries its group position under a keyed tag, while the start button
        // uses the plain tag, and onClick reads each one in the matching way.
        holder.mEditEvent.setTag(R.id.another_visit_event_group_id, groupPosition);
        holder.mEditEvent.setOnClickListener(this);
        // GONE rather than INVISIBLE drops the date's space when there is no last session or when
        // the event has outlets.
        holder.mLastSessionDate.setVisibility(event.mLastSession != null
                && event.mNumberOfOutlets == 0 ? View.VISIBLE : View.GONE);
        holder.mLastSessionDate.setText(event.mLastSession);
        holder.mTitle.setText(event.mName);
        // Captured once, from a newly inflated row, before any color override below changes it.
        if (mColorState == null) {
            mColorState = holder.mTitle.getTextColors();
        }
        // A recycled row may still be blue from an executed event, so the else branch restores the
        // captured colors and clears the tint.
        if (event.mIsEventExecuted) {
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue, mContext.getTheme()));
            holder.mOutletIndicator.setColorFilter(mContext.getResources()
                    .getColor(R.color._color_blue, mContext.getTheme()));
        } else {
            holder.mTitle.setTextColor(mColorState);
            holder.mOutletIndicator.clearColorFilter();
        }
        holder.mExecuteButton.setTag(groupPosition);
        holder.mExpandableIcon.setVisibility(event.mNumberOfOutlets > 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_another_visit_outlet, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        }
        AnotherVisitModel model = mOutletsForAnotherEvents.get(groupPosition).get(childPosition);
        // Child rows reuse the base holder, so the indicator, start button and expand icon are
        // hidden explicitly.
        holder.mOutletIndicator.setVisibility(View.INVISIBLE);
        holder.mExecuteButton.setVisibility(View.INVISIBLE);
        holder.mExpandableIcon.setVisibility(View.INVISIBLE);
        holder.mTitle.setText(model.mName);
        // Unvisited children take the default color captured from a group title, so a group row
        // must have been bound before any child row.
        final int colorInt = model.mWasVisited
                ? mContext.getResources().getColor(R.color._color_blue, mContext.getTheme())
                : mColorState.getDefaultColor();
        holder.mTitle.setTextColor(colorInt);
        // The child id and group position are stored on the row view under resource-id keys, so a
        // handler that receives the row can recover which child was picked.
        convertView.setTag(R.id.another_visit_outlet_id, model.mChildId);
        convertView.setTag(R.id.another_visit_group_id, groupPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; getGroupView gave both buttons this adapter as
        // their listener.
        switch (v.getId()) {
            case R.id.item_event_start:
                // The plain tag holds the group position set in getGroupView; a tag of 2, for
                // example, starts the third event in the list.
                mExecution.startEventExecution(mAnotherEvents.get((int) v.getTag()));
                break;
            case R.id.item_event_edit:
                EventWithoutOutletsModel event = (EventWithoutOutletsModel) getGroup((int) v.getTag(R.id.another_visit_event_group_id));
                mExecution.startEditingEvent(event.mEventId, event.mName);
                break;
        }
    }

    /**
     * Returns the distinct child ids of one group, in no guaranteed order; children with ids A, B,
     * A give two entries.
     */
    public List<String> getChildrenForGroup(int groupPosition) {
        // load children of every group so the cache is filled
        for (int i = 0; i < getGroupCount(); i++) {
            // Every group is queried again here, not only the requested one, so the cost grows
            // with the number of groups.
            getChildrenCount(i);
        }
        List<AnotherVisitModel> outlets = mOutletsForAnotherEvents.get(groupPosition);
        Set<String> values = new HashSet<>();
        for (AnotherVisitModel model : outlets) {
            values.add(model.mChildId);
        }
        return new ArrayList<>(values);
    }

    /**
     * Holds the four widgets shared by the group and child layouts, looked up by id once for each
     * inflated row.
     */
    private static class ViewHolder {
        protected final ImageView mOutletIndicator;
        protected final ImageView mExecuteButton;
        protected final TextView mTitle;
        protected final ImageView mExpandableIcon;

        public ViewHolder(View view) {
            mTitle = view.findViewById(R.id.item_event_title);
            mExecuteButton = view.findViewById(R.id.item_event_start);
            mOutletIndicator = view.findViewById(R.id.item_event_outlet);
            mExpandableIcon = view.findViewById(R.id.item_event_expand);
        }
    }

    /**
     * Adds the last session date and the edit button, which only the group layout has.
     */
    private static class ViewHolderGroup extends ViewHolder {
        private final TextView mLastSessionDate;
        private final ImageView mEditEvent;

        public ViewHolderGroup(View view) {
            super(view);
            mLastSessionDate = view.findViewById(R.id.item_event_last_visit);
            mEditEvent = view.findViewById(R.id.item_event_edit);

        }
    }


    /**
     * Receives the two actions a group row can trigger: starting an event, and editing an event by
     * its id and name.
     */
    public interface EventExecutionListener {
        void startEventExecution(EventWithoutOutletsModel event);

        void startEditingEvent(String id, String name);
    }

}
