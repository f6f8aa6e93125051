/*
 * Binds an event's outlets to an expandable list: each group row is an outlet, and its children
 * are that outlet's attendees followed by its sessions. Child lists are loaded per outlet inside
 * getChildrenCount and cached by outlet id, and getChild and getChildId read only that cache, so
 * the list widget must ask for a group's count before its children. The host supplies the
 * selection maps and the session list through setters, and rows read them while binding. Taps on
 * the start-visit icon, the info icon and the session edit icon read ids back from view tags and
 * pass them to whichever listener has been set.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreeViewEventOutletsAdapter extends BaseExpandableListAdapter {

    /**
     * Threshold between the metre and kilometre distance formats in session rows, e.g. 850 shows
     * as "850" with the metre symbol and 1530 shows as "1.5" with the kilometre symbol.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    private Context mContext;
    private List<OutletInfoModel> mEventOutletsCollection;
    /**
     * Cache of child rows keyed by outlet id, filled by getChildrenCount; a key mapped to null is
     * treated as not loaded, which is how needSessionRefresh forces a reload.
     */
    private HashMap<Long, List<EventAttendeesAndSessionsModel>> mEventAttendeesAndSessionsCollection;
    /**
     * Selected attendee and session ids per outlet, replaced wholesale by
     * setSelectedAttendeesAndSessions; group views call size() on the entry for each shown outlet,
     * so every displayed outlet needs an entry.
     */
    private HashMap<Long, ArrayList<String>> mSelectedOutletWithAttendesAndSessionsMap = new HashMap<>();
    /**
     * Per-outlet count used as the child index where session rows begin, so it must equal the
     * number of attendee rows that precede the sessions in that outlet's cached list.
     */
    private HashMap<Long, Integer> mSelectedOutletWithAttendeesCounterMap = new HashMap<>();
    /**
     * Sessions scanned by hasSessionNotSyncedInaccessibleOutlet; empty until setSessionsList is
     * called, in which case that check finds nothing.
     */
    private List<Session> mSessionsList = new ArrayList<>();
    /**
     * Value passed to the start-visit listener; in modes 0 and 2 a click overwrites it with the
     * tapped outlet, otherwise the last value from setSelectedOutletId is sent.
     */
    private Long mSelectedOutletId;
    private OnStartVisitSelectorListener mStartVisitSelectorListener;
    private OnOutletInfoSelectorListener mOutletInfoSelectorListener;
    private OnSessionSelectorListener mSessionSelectorListener;
    private EventModel mEventModel;
    private String mEventId;
    /**
     * Modes 0 and 2 change start-visit enabling, and mode 2 also keeps the group row's side
     * padding off.
     */
    private int mEventMode;
    private boolean mIsShowMore;

    /**
     * Read once per adapter, so a preference change shows only after a new adapter is built.
     */
    private boolean mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();

    /**
     * event must be non-null because its id is read here; the child cache starts empty and fills
     * as groups are counted.
     */
    public TreeViewEventOutletsAdapter(Context context,
                                       List<OutletInfoModel> eventOutletsCollection,
                                       int outletMode,
                                       EventModel event,
                                       boolean isShowMoreVisible) {
        mContext = context;
        mEventMode = outletMode;
        mEventId = event.mEventId;
        mEventModel = event;
        mIsShowMore = isShowMoreVisible;
        mEventOutletsCollection = eventOutletsCollection;
        mEventAttendeesAndSessionsCollection = new HashMap<>(10);
    }

    @Override
    public int getGroupCount() {
        return mEventOutletsCollection.size();
    }

    /**
     * Returns 0 for position -1; otherwise loads the outlet's attendees and sessions from
     * DbEventInfoItems the first time or after needSessionRefresh, caches them and returns their
     * number.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int countOfAttendeeAndSessions = 0;
        if (groupPosition != -1) {
            OutletInfoModel outletItem = mEventOutletsCollection.get(groupPosition);
            long keyForEventAttendeesAndSessionsCollection = outletItem.getOutletId();
            List<EventAttendeesAndSessionsModel> attendeeAndSessionsByOutletListChildList = mEventAttendeesAndSessionsCollection.get(keyForEventAttendeesAndSessionsCollection);
            if (attendeeAndSessionsByOutletListChildList == null) {
                attendeeAndSessionsByOutletListChildList = DbEventInfoItems.createEventAttendeesAndSessionsByOutletList(mEventId, keyForEventAttendeesAndSessionsCollection).getItems();
                mEventAttendeesAndSessionsCollection.put(keyForEventAttendeesAndSessionsCollection, attendeeAndSessionsByOutletListChildList);
            }
            countOfAttendeeAndSessions = attendeeAndSessionsByOutletListChildList.size();
        }
        return countOfAttendeeAndSessions;
    }

    @Override
    public OutletInfoModel getGroup(int groupPosition) {
        return mEventOutletsCollection.get(groupPosition);
    }

    /**
     * Assumes getChildrenCount has already cached this outlet's list; there is no load here.
     */
    @Override
    public EventAttendeesAndSessionsModel getChild(int groupPosition, int childPosition) {
        OutletInfoModel outletItem = mEventOutletsCollection.get(groupPosition);
        long keyForEventAttendeesAndSessionsCollection = outletItem.getOutletId();
        List<EventAttendeesAndSessionsModel> attendeesAndSessions = mEventAttendeesAndSessionsCollection.get(keyForEventAttendeesAndSessionsCollection);
        EventAttendeesAndSessionsModel attendeeAndSessionsModel = attendeesAndSessions.get(childPosition);
        return attendeeAndSessionsModel;
    }

    @Override
    public long getGroupId(int groupPosition) {
        OutletInfoModel group = mEventOutletsCollection.get(groupPosition);
        return group.getOutletId();
    }

    /**
     * Attendee rows use the hash of the attendee id and session rows the hash of the session id,
     * widened to long, which hasStableIds relies on.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        OutletInfoModel outletItem = mEventOutletsCollection.get(groupPosition);
        long keyForEventAttendeesAndSessionsCollection = outletItem.getOutletId();
        List<EventAttendeesAndSessionsModel> attendeesAndSessions = mEventAttendeesAndSessionsCollection.get(keyForEventAttendeesAndSessionsCollection);
        int hashCode = attendeesAndSessions.get(childPosition).attendeeId == null ? attendeesAndSessions.get(childPosition).mSessionId.hashCode() : attendeesAndSessions.get(childPosition).attendeeId.hashCode();
        return (long) hashCode;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses the holder stored in the view tag when the list hands back a recycled row, so
     * findViewById runs only on first inflation.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_list_head_view, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        OutletInfoModel outletItem = mEventOutletsCollection.get(groupPosition);

        holder.mShowMoreLayout.setVisibility(mIsShowMore ? View.VISIBLE : View.GONE);

        holder.mOutletName.setText(Preferences.getObj().B_OUTLET_NAME_SHOW.get() ?
                outletItem.getOutletName() :
                outletItem.getOutletLegalName());

        // The audit pin appears only when the event has audit merch text and an audit date: red if
        // unvisited, green if visited and in route, brown if visited but not in route.
        if (!TextUtils.isEmpty(mEventModel.getAuditMerch()) && mEventModel.getAuditDate() != null) {
            Drawable marker = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);

            int colorMarkerId = R.color._color_audit_red_marker;
            if (outletItem.mWasVisited)
                colorMarkerId = outletItem.mIsInRoute ? R.color._color_audit_green : R.color._color_audit_brown_marker;

            // mutate() keeps the tint from spreading to other users of the same drawable resource.
            marker.mutate().setColorFilter(new PorterDuffColorFilter(
                    mContext.getResources().getColor(colorMarkerId),
                    PorterDuff.Mode.MULTIPLY));

            holder.mOutletName.setCompoundDrawablesWithIntrinsicBounds(marker, null, null, null);
            holder.mOutletName.setGravity(Gravity.CENTER_VERTICAL);
        }

        holder.mFactAddress.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ?
                outletItem.getOutletAddress() :
                outletItem.getOutletLegalAddress());
        holder.mNetwork.setText(outletItem.getOutletNetworkName());
        holder.mTypeLabel.setText(mIsMarsMode ?
                mContext.getResources().getString(R.string.svm_outlets_label_sub_type) :
                mContext.getResources().getString(R.string.svm_outlets_label_sub_type_m));
        holder.mSubTypeM.setText(outletItem.getOutletSubTypeName());
        holder.mCustomerName.setText(outletItem.getOutletCustomerName());
        holder.mCustomerOwner.setText(outletItem.getOutletOwnerName());
        holder.mLastVisit.setText(outletItem.getOutletLastVisit());

        // The chevron shows only when this outlet has at least one selected attendee or session.
        ArrayList<String> outletAttendeesAndSessionsList = mSelectedOutletWithAttendesAndSessionsMap.get(outletItem.getOutletId());
        holder.mGroupIndicator.setVisibility(outletAttendeesAndSessionsList.size() > 0 ? View.VISIBLE : View.GONE);
        holder.mGroupIndicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);

        // Every mode except 2 gets the base left and right padding.
        if (mEventMode != 2) {
            int padding = (int) mContext.getResources().getDimension(R.dimen._base_padding_lr);
            convertView.setPadding(padding, 0, padding, 0);
        }

        // Mode 0 enables start-visit when the outlet allows session edits and has no unsynced
        // inaccessible session; mode 2 also needs at least one selection; any other mode keeps
        // whatever enabled state the view already had.
        switch (mEventMode) {
            case 0:
                holder.mStartVisit.setEnabled(!outletItem.mCanEditSession || hasSessionNotSyncedInaccessibleOutlet(outletItem.getOutletId()) ? false : true);
                break;
            case 2:
                boolean enableStartVisit = outletAttendeesAndSessionsList.size() > 0 && outletItem.mCanEditSession && !hasSessionNotSyncedInaccessibleOutlet(outletItem.getOutletId()) ? true : false;
                holder.mStartVisit.setEnabled(enableStartVisit);
                break;
            default:
                break;
        }

        // These tags are what mStartVisitOnclickListener reads back to find the outlet and group.
        holder.mStartVisit.setTag(R.id.info_event_outlet_id_tag, outletItem.getOutletId());
        holder.mStartVisit.setTag(R.id.info_event_group_position, groupPosition);
        // A disabled icon gets no listener, so taps on it do nothing.
        holder.mStartVisit.setOnClickListener(holder.mStartVisit.isEnabled() ? mStartVisitOnclickListener : null);

        //set item (`Outlet`/`PIN`) color
        if (outletItem.mWasChecked) {
            holder.mOutletName.setTextColor(mContext.getResources().getColor(R.color._color_blue));
        } else {
            holder.mOutletName.setTextColor(mContext.getResources().getColor(R.color._color_black_950));
        }

        holder.infoIcon.setOnClickListener(mOutletInfoClickListener);
        holder.infoIcon.setTag(R.id.info_event_outlet_id_tag, outletItem.getOutletId());

        // INVISIBLE keeps the indicator's space when nothing was sold, while GONE drops it
        // entirely when the preference is off.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(outletItem.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(outletItem.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else
            holder.mLastSoldIndicator.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Returns true only if the outlet has selections and some session whose item id equals the
     * outlet id as text (outlet 42 matches "42") has sync status 1 and inaccessible flag 1.
     */
    private boolean hasSessionNotSyncedInaccessibleOutlet(long outletId) {
        ArrayList<String> attendeesAndSession = mSelectedOutletWithAttendesAndSessionsMap.get(outletId);
        if (attendeesAndSession == null || attendeesAndSession.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < mSessionsList.size(); i++) {
                if (mSessionsList.get(i).mItemId.equals(String.valueOf(outletId)) && mSessionsList.get(i).mSyncStatus == 1 && mSessionsList.get(i).mInaccessible == 1)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Inflates a new row on every call and never uses convertView; attendee rows are those with an
     * attendee id, all others are session rows.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OutletInfoModel eoi = mEventOutletsCollection.get(groupPosition);
        EventAttendeesAndSessionsModel child = getChild(groupPosition, childPosition);
        View rowView;
        if (child.attendeeId != null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_list_item_view, null);
            rowView.setTag(new AttendeesChildHolder(rowView));
            AttendeesChildHolder holder = (AttendeesChildHolder) rowView.getTag();
            holder.mName.setText(child.attendeeName);

            // With no selection map at all the model's own flag is shown; otherwise the flag is
            // recomputed from the outlet's selected ids and written back into the cached model.
            if (mSelectedOutletWithAttendesAndSessionsMap.size() == 0) {
                holder.mState.setChecked(child.isChecked);
            } else {
                ArrayList<String> outletAttendees = mSelectedOutletWithAttendesAndSessionsMap.get(eoi.getOutletId());
                child.isChecked = outletAttendees.contains(child.attendeeId);
                holder.mState.setChecked(child.isChecked);
            }
        } else {
            // Unboxed, so the counter map needs an entry for this outlet. With three attendees at
            // positions 0 to 2, the session at position 3 gets the header.
            int attendeeSize = mSelectedOutletWithAttendeesCounterMap.get(eoi.getOutletId());

            boolean enableStartVisit = true;
            // the first session row right after the attendees shows the session header
            if (childPosition == attendeeSize) {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_session_row, null);
                rowView.setTag(new SessionsChildHolder(rowView));
                TextView sessionNameTextView = (TextView) rowView.findViewById(R.id.svm_event_info_session_name);
                sessionNameTextView.setVisibility(View.VISIBLE);
                String sessionName = mContext.getResources().getString(R.string.svm_event_info_session_edit) + " " + eoi.mOutletName;
                sessionNameTextView.setText(sessionName);
            } else {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_session_row, null);
                rowView.setTag(new SessionsChildHolder(rowView));
                TextView sessionNameTextView = (TextView) rowView.findViewById(R.id.svm_event_info_session_name);
                sessionNameTextView.setVisibility(View.GONE);
            }

            SessionsChildHolder holder = (SessionsChildHolder) rowView.getTag();
            // Stays 0 unless both outlet and session coordinates exist; otherwise it is the
            // distance rounded to whole metres.
            double distanceSphericalInMeters = 0.0f;
            if (child.hasEventGpsData && child.hasOutletGpsData) {
                distanceSphericalInMeters = Location.distanceBetween(eoi.mOutletLatitude, eoi.mOutletLongitude, child.mSessionLatitude, child.mSessionLongitude);
                distanceSphericalInMeters = Round.roundPositive(distanceSphericalInMeters, 0);
            }

            // GPS
            if (UserPrefs.getObj().USE_GPS.get() && child.itemType != DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID) {
                rowView.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.VISIBLE);
                Drawable gpsStateDrawable;
                // Green coordinates icon only when both positions are known; every other
                // combination uses the brand colour, with the undefined icon whenever the session
                // position is missing.
                if (child.hasOutletGpsData && child.hasEventGpsData) {
                    gpsStateDrawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                    gpsStateDrawable.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                    TextView distTextView = (TextView) rowView.findViewById(R.id.svm_event_info_session_row_gps_dist);
                    distTextView.setText(String.valueOf(distanceSphericalInMeters));
                } else if (child.hasOutletGpsData && !child.hasEventGpsData) {
                    gpsStateDrawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    gpsStateDrawable.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else if (!child.hasOutletGpsData && child.hasEventGpsData) {
                    gpsStateDrawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                    gpsStateDrawable.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else {
                    gpsStateDrawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    gpsStateDrawable.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                }

                // A zero distance hides the text, which also happens when both points round to the
                // same metre.
                if (distanceSphericalInMeters == 0) {
                    rowView.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.GONE);
                } else {
                    rowView.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.VISIBLE);
                    TextView distTextView = (TextView) rowView.findViewById(R.id.svm_event_info_session_row_gps_dist);
                    distTextView.setText(distanceSphericalInMeters < METERS_PER_ONE_KILOMETER
                            ? String.format("%d %s",
                            (long) distanceSphericalInMeters,
                            mContext.getResources().getString(R.string.symbol_meters))
                            : String.format("%.1f %s",
                            distanceSphericalInMeters / METERS_PER_ONE_KILOMETER,
                            mContext.getResources().getString(R.string.symbol_kilometers)));
                }

                ImageView gpsStateImageView = (ImageView) rowView.findViewById(R.id.svm_event_info_session_row_gps_image);
                gpsStateImageView.setImageDrawable(gpsStateDrawable);
            } else {
                rowView.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.GONE);
            }

            holder.mSessiondateLabel.setVisibility(View.GONE);
            holder.mSessiondate.setText(child.mBeginDateTime);
            holder.mSessiondate.setTextColor(mContext.getResources().getColor(R.color._color_blue));
            // Places the date to the right of the GPS holder; the rule is added even when the
            // holder is GONE.
            RelativeLayout.LayoutParams relationLayoutParams = (RelativeLayout.LayoutParams) holder.mSessiondate.getLayoutParams();
            relationLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.svm_event_info_session_row_gps_holder);

            // An accessible, editable session enables the row, its date and its edit icon; all
            // three use the same condition.
            rowView.setEnabled(child.mInaccessible == 0 && child.mCanEditSession ? true : false);
            rowView.setOnClickListener(null);
            holder.mSessiondate.setEnabled(child.mInaccessible == 0 && child.mCanEditSession);

            enableStartVisit = child.mInaccessible == 0 && child.mCanEditSession ? true : false;
            holder.mSelector.setEnabled(enableStartVisit);
            // Read back by mSessionClickListener to report which outlet and session were tapped.
            holder.mSelector.setTag(R.id.info_event_outlet_id_tag, eoi.getOutletId());
            holder.mSelector.setTag(R.id.info_event_session_id_tag, child.mSessionId);
            holder.mSelector.setOnClickListener(mSessionClickListener);
        }
        return rowView;
    }

    /**
     * Marks the outlet's children as stale; they are reloaded the next time getChildrenCount runs
     * for that group.
     */
    public void needSessionRefresh(long outletId) {
        mEventAttendeesAndSessionsCollection.put(outletId, null);
    }

    public void setOnStartVisitSelectorListener(OnStartVisitSelectorListener listener) {
        mStartVisitSelectorListener = listener;
    }

    public void setOnSessionSelectorListener(OnSessionSelectorListener listener) {
        mSessionSelectorListener = listener;
    }

    public void setOnOutletInfoSelectorListener(OnOutletInfoSelectorListener listener) {
        mOutletInfoSelectorListener = listener;
    }

    public void setSelectedOutletId(long outletId) {
        mSelectedOutletId = outletId;
    }

    /**
     * Casts the group position tag to int, so it only works on icons tagged in getGroupView.
     */
    private View.OnClickListener mStartVisitOnclickListener = (View view) -> {
        mSelectedOutletId = ((mEventMode == 0) || (mEventMode == 2)) ? (Long) view.getTag(R.id.info_event_outlet_id_tag) : mSelectedOutletId;
        int parentPosition = (int) view.getTag(R.id.info_event_group_position);
        if (mStartVisitSelectorListener != null) {
            mStartVisitSelectorListener.onStartVisitSelected(mSelectedOutletId, parentPosition);
        }
    };

    /**
     * Stores the given map itself, so later changes the caller makes to it show on the next bind.
     */
    public void setSelectedAttendeesAndSessions(HashMap<Long, ArrayList<String>> selectedOutletWithAttendesAndSessionsMap) {
        mSelectedOutletWithAttendesAndSessionsMap = selectedOutletWithAttendesAndSessionsMap;
    }

    public void setSessionsList(List<Session> sessionsModels) {
        mSessionsList = sessionsModels;
    }

    public void setSelectedAttendeesCounter(HashMap<Long, Integer> selectedOutletWithAttendeesCounterMap) {
        mSelectedOutletWithAttendeesCounterMap = selectedOutletWithAttendeesCounterMap;
    }

    public void setShowMore(boolean flag) {
        mIsShowMore = flag;
    }

    /**
     * Caches the group row's subviews so recycled rows skip repeated lookups.
     */
    private class GroupHolder {
        public TextView mOutletName;
        public LinearLayout mShowMoreLayout;
        public TextView mFactAddress;
        public TextView mNetwork;
        public TextView mTypeLabel;
        public TextView mSubTypeM;
        public TextView mCustomerName;
        public TextView mCustomerOwner;
        public TextView mLastVisit;
        public ImageView mStartVisit;
        public ImageView mGroupIndicator;
        public ImageView infoIcon;
        public ImageView mLastSoldIndicator;

        public GroupHolder(View view) {
            mOutletName = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_header_view_title);
            infoIcon = (ImageView) view.findViewById(R.id.svm_event_info_outlet_list_header_view_info);
            mStartVisit = (ImageView) view.findViewById(R.id.svm_event_info_outlet_list_header_view_start);
            mShowMoreLayout = (LinearLayout) view.findViewById(R.id.svm_event_info_outlet_list_head_view_detail_container);
            mFactAddress = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_head_view_address);
            mNetwork = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_head_view_network);
            mSubTypeM = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_head_view_sub_type_m);
            mCustomerName = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_head_view_customer_name);
            mCustomerOwner = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_head_view_customer_owner);
            mLastVisit = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_head_view_last_visit);
            mGroupIndicator = (ImageView) view.findViewById(R.id.svm_event_info_outlet_list_header_view_group_indicator);
            mTypeLabel = (TextView) view.findViewById(R.id.svm_outlets_label_sub_type_m);
            mLastSoldIndicator = (ImageView) view.findViewById(R.id.svm_event_info_outlet_list_header_view_last_sold_indicator);
        }
    }

    /**
     * Subviews of an attendee row, a name and a checkbox.
     */
    private class AttendeesChildHolder {
        public CheckBox mState;
        public TextView mName;

        public AttendeesChildHolder(View view) {
            mName = (TextView) view.findViewById(R.id.svm_event_info_outlet_list_item_name);
            mState = (CheckBox) view.findViewById(R.id.svm_event_info_outlet_list_item_state);
        }
    }

    /**
     * Subviews of a session row; the date label is always hidden when bound.
     */
    private class SessionsChildHolder {
        public TextView mSessiondate;
        public TextView mSessiondateLabel;
        public ImageView mSelector;

        public SessionsChildHolder(View view) {
            mSessiondate = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date);
            mSessiondateLabel = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date_label);
            mSelector = (ImageView) view.findViewById(R.id.svm_event_info_outlet_session_edit_icon);
        }
    }

    /**
     * Parses the id with Long.valueOf, which throws on non-numeric text; an unknown id returns 0,
     * the same as the first group.
     */
    public int getGroupPositionByOLId(String outletID) {
        for (int i = 0; i < mEventOutletsCollection.size(); i++) {
            if (mEventOutletsCollection.get(i).getOutletId() == Long.valueOf(outletID)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives the outlet chosen for a visit and its group position.
     */
    public interface OnStartVisitSelectorListener {
        void onStartVisitSelected(long ouletId, int groupPosition);
    }

    /**
     * Forwards the outlet id tagged on the info icon to the outlet info listener if one is set.
     */
    private View.OnClickListener mOutletInfoClickListener = (View view) -> {
        long outletId = (long) view.getTag(R.id.info_event_outlet_id_tag);
        if (mOutletInfoSelectorListener != null) {
            mOutletInfoSelectorListener.onOutletInfoSelected(outletId);
        }
    };

    /**
     * Forwards the tagged outlet and session ids to the session listener if one is set.
     */
    private View.OnClickListener mSessionClickListener = (View view) -> {
        long outletId = (long) view.getTag(R.id.info_event_outlet_id_tag);
        String sessionId = (String) view.getTag(R.id.info_event_session_id_tag);
        if (mSessionSelectorListener != null) {
            mSessionSelectorListener.onSessionSelected(outletId, sessionId);
        }
    };

    /**
     * Receives the outlet and session whose edit icon was tapped.
     */
    public interface OnSessionSelectorListener {
        void onSessionSelected(long outletId, String sessionId);
    }

    /**
     * Receives the outlet whose info icon was tapped.
     */
    public interface OnOutletInfoSelectorListener {
        void onOutletInfoSelected(long outletId);
    }

    /**
     * Replaces the outlet list but keeps the child cache, so outlets that remain reuse their
     * loaded children.
     */
    public void setItems(List<OutletInfoModel> eventOutletsList){
        mEventOutletsCollection = eventOutletsList;
    }
}
