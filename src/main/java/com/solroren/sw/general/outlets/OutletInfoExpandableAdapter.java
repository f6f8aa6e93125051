/*
 * Shows one outlet's details as an expandable list, where each group is an outlet attribute
 * section and each child is a labelled value row. The constructor first parses the saved collapse
 * keys. initListData then reads which sections and fields are selected, builds GroupItem and
 * ChildItem models, and fills their values from database queries through the init methods, which
 * also set the warning flags that the headers read. getGroupView and getChildView bind those
 * models to recycled views, and the shared header click listener toggles a group and records its
 * key in mCollapseGroups. That key list can be saved to a Bundle or a semicolon string and fed
 * back through restoreState or the constructor.
 */
package com.solroren.sw.general.outlets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.OutletDetails;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderBase;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.general.outlets.db.DbOutletDetails;
import com.solroren.sw.general.outlets.db.DbOutletInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class OutletInfoExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Maps a group name to a map of detail names to stored details. A child row is created only
     * when its detail is present here and marked selected.
     */
    private HashMap<String, HashMap<String, OutletDetails>> mOutletDeails;
    /**
     * Built groups in display order. One receivables section can add several entries here, one per
     * debt row.
     */
    private ArrayList<GroupItem> mGroupItems;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Long mOutletId;
    private Long mRouteId;
    /**
     * When empty, the next visit date is read without further checks. Otherwise it is read only if
     * this substitute staff has one available.
     */
    private String mSubstituteStaffId;
    /**
     * Bundle key under which saveState writes, and restoreState reads, the collapse keys.
     */
    private static final String KEY_COLLAPSE_GROUPS = "KEY_COLLAPSE_GROUPS";
    /**
     * Added to the group position to form the collapse key of a debt group. For example, a debt
     * group at position 2 is stored as 102, so cloned debt groups that share one attribute id
     * still get distinct keys.
     */
    private final static int OFFSET = 100;
    /**
     * Set by initContract when the contract has ended or falls within the reminder window.
     * bindGroupView then shows an alert icon on the contract header.
     */
    private boolean mContractShowWorning;
    /**
     * Set in initLicense and getLicenseExpirityMessage when a license is missing, future, past or
     * close to expiry. It drives the alert icon on the license header.
     */
    private boolean mLicenseShowWorning;

    /**
     * Formats planned visit times. Only hour and minute are used, so 9 h 5 min gives 09:05.
     */
    private final SimpleDateFormat mShortTimeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Keys of the groups the user collapsed: the attribute id for ordinary groups, or position
     * plus OFFSET for debt groups. A missing key means the group is expanded.
     */
    private ArrayList<Integer> mCollapseGroups = new ArrayList<>();
    /**
     * True only when the reminder preference is positive and the contract has a finish date. Both
     * warning rows depend on it.
     */
    private boolean mHasContractExpires;

    /**
     * Collapse keys are parsed before the list is built, so the first bind already knows which
     * groups to collapse. Building the list runs its database queries synchronously inside the
     * constructor.
     */
    public OutletInfoExpandableAdapter(Context context, long outletId, long routeId,
                                       String substituteStaffId, String collapsedGroups) {
        mGroupItems = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mOutletId = outletId;
        mRouteId = routeId;
        mSubstituteStaffId = substituteStaffId;
        initSavedHeadersState(collapsedGroups);
        initListData();
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Row count is fixed when the list is built; values are filled later into these same
        // items.
        return mGroupItems.get(groupPosition).childItems.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return mGroupItems.get(groupPosition).childItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All debt groups cloned from one receivables section return the same id. hasStableIds
        // returns false, so these ids are not promised to be stable.
        return getGroup(groupPosition).outletAttribute.getAttributeId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Children have no identity of their own, so every child reports 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflated without a parent. The holder is stored as the default tag and reused when the
        // view is recycled.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.item_outlet_attribute_header, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }

        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        // Only the last group shows its divider. The visibility is set both ways because a
        // recycled view may have been the last one before.
        if (groupPosition == getGroupCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // Binding also applies the stored collapse state to the list and sets the tags the click
        // listener needs.
        bindGroupView(groupPosition, convertView, parent);

        return convertView;
    }

    /**
     * Mirrors getGroupView: it inflates once, stores the holder, then rebinds every call.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.item_outlet_attribute, null);
            convertView.setTag(new ChildViewHolder(convertView));
        }

        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();

        // The divider separates children, so it is hidden after the last child of the group.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        bindChildView(groupPosition, childPosition, convertView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take clicks. The long-click copy handler on the value is
        // set separately in bindChildView.
        return true;
    }

    /**
     * Shared by all headers. It relies on the three tags bindGroupView sets on the clicked view,
     * so it only works on views that have been bound at least once.
     */
    private View.OnClickListener mOnChevronClickListener = v -> {
        ImageView chevron = (ImageView) v.getTag(R.id.outlet_attribute_settings_chevron);
        ExpandableListView expandableListView = (ExpandableListView) v.
                getTag(R.id.outlet_attribute_settings_expandable_list_view);
        int groupPosition = (int) v.
                getTag(R.id.outlet_attribute_settings_group_position);

        // The key is computed the same way as in bindGroupView. The two must match, or a header
        // would not find its own stored state.
        Integer groupId = getGroup(groupPosition).outletAttribute.getAttributeId();
        if (groupId == EOutletAttributes.DEBTS.ordinal()) // debt groups can repeat, so they are keyed by position
            groupId = groupPosition + OFFSET;

        // A stored key means the group is collapsed, so the click expands it, selects it to bring
        // it into view and drops the key. Otherwise the click collapses the group and records the
        // key. Because groupId is an Integer, remove treats it as a value, not an index.
        if (mCollapseGroups.contains(groupId)) {
            expandableListView.expandGroup(groupPosition);
            expandableListView.setSelectedGroup(groupPosition);
            chevron.setBackgroundResource(R.drawable._chevron_up);
            mCollapseGroups.remove(groupId);
        } else {
            expandableListView.collapseGroup(groupPosition);
            chevron.setBackgroundResource(R.drawable._chevron_down);
            mCollapseGroups.add(groupId);
        }
    };

    /**
     * Replaces the keys parsed in the constructor with those from the bundle, or clears them when
     * there is no bundle. Views pick up the change on their next bind.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCollapseGroups = savedInstanceState.getIntegerArrayList(KEY_COLLAPSE_GROUPS);
        } else {
            mCollapseGroups = new ArrayList<>();
        }
    }

    /**
     * Stores the collapse keys under KEY_COLLAPSE_GROUPS so restoreState can read them back.
     */
    public void saveState(Bundle outState) {
        outState.putIntegerArrayList(KEY_COLLAPSE_GROUPS, mCollapseGroups);
    }

    /**
     * Turns the collapse keys into semicolon-terminated integers, which initSavedHeadersState can
     * parse back. For example, keys 3 and 102 give "3;102;", and no keys give an empty string.
     */
    public String getCollapseGroups() {
        String collapsedGroups = "";
        for (int groupId : mCollapseGroups) {
            collapsedGroups += Integer.toString(groupId) + ";";
        }

        return collapsedGroups;
    }

    /**
     * Rebuilds every group from fresh queries and asks the list to rebind. Collapse keys are kept,
     * so debt keys still refer to positions.
     */
    public void refreshItems() {
        mGroupItems.clear();
        initListData();
        notifyDataSetChanged();
    }

    /**
     * Walks the attribute enum in declaration order, so sections appear in that order whatever the
     * map's ordering. For each section present in the details map, a row is added for each field
     * that is in the section map, allowed by showField and selected. Rows follow the enum's field
     * order. Sections left with no rows are dropped before any value query runs.
     */
    private void initListData() {
        // Re-read on every build, so a refresh reflects changed display settings.
        mOutletDeails = DbOutletDetails.getDetailsToShow();
        for (EOutletAttributes eAttribute : EOutletAttributes.values()) {
            if (mOutletDeails.containsKey(eAttribute.getGroupName())) {
                GroupItem groupItem = new GroupItem();
                String groupName = eAttribute.getGroupName();
                groupItem.groupName = groupName;
                groupItem.outletAttribute = eAttribute;
                groupItem.headerLabelId = eAttribute.getHeaderId();
                HashMap<String, OutletDetails> outletDetails = mOutletDeails.get(groupName);
                for (int i = 0; i < eAttribute.getFields().length; i++) {
                    EOutletAttributes.Field field = eAttribute.getField(i);
                    if (outletDetails.containsKey(field.detailName)) {
                        if (field.showField()) {
                            if (outletDetails.get(field.detailName).selected) {
                                ChildItem item = new ChildItem();
                                item.labelId = field.fieldLabel;
                                groupItem.childItems.add(item);
                            }
                        }
                    }
                }

                if (groupItem.childItems.size() == 0) {
                    continue;
                }

                // The receivables section is detected by its header string rather than its enum
                // constant, and it is filled from a cursor of debt rows. No rows give one group
                // filled with outlet number -1. One row gives a single group. Several rows give
                // one cloned group per row, each titled with that row's second column in
                // parentheses.
                if (eAttribute.getHeaderId() == R.string.outlet_info_receivables) {
                    // Column 0 is passed to initDebts as the outlet number and column 1 names the
                    // group. Try-with-resources closes the cursor even when something inside
                    // initDebts throws.
                    try (Cursor cursor = MainDbProvider.query(DbDebts.getCustListWithDebts(mOutletId))) {
                        int cursorCount = cursor.getCount();
                        if (cursorCount == 0) {
                            initDebts(groupItem, -1);
                            // An empty name makes bindGroupView show only the header string.
                            groupItem.groupName = "";
                            mGroupItems.add(groupItem);
                        } else if (cursorCount == 1) {
                            cursor.moveToFirst();
                            initDebts(groupItem, cursor.getInt(0));
                            groupItem.groupName = "";
                            mGroupItems.add(groupItem);
                        } else {
                            while (cursor.moveToNext()) {
                                // Each debt row needs its own copy because values are written into
                                // the child items. The clone copies only labels, so values from
                                // one row never carry into the next.
                                GroupItem tmpItem = (GroupItem) groupItem.clone();
                                initDebts(tmpItem, cursor.getInt(0));
                                // For example, a row named X gives the header text "<receivables
                                // label> (X)".
                                tmpItem.groupName = " (" + cursor.getString(1) + ")";
                                mGroupItems.add(tmpItem);
                            }
                        }
                    }
                } else {
                    // Sections other than receivables have their values filled by one query per
                    // section.
                    initGroupValues(groupItem);
                    mGroupItems.add(groupItem);
                }
            }
        }
    }

    private void bindGroupView(int groupPosition, View convertView, ViewGroup parent) {
        GroupItem groupItem = getGroup(groupPosition);
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        // The group name suffix is appended only to the receivables header. Other groups hold
        // their enum group name in groupName but never display it.
        String headerLabel =
                mContext.getResources().getString(
                        groupItem.headerLabelId) +
                        (groupItem.headerLabelId == R.string.outlet_info_receivables &&
                                !TextUtils.isEmpty(groupItem.groupName) ? groupItem.groupName : "");
        holder.header.setText(headerLabel);
        // && binds tighter than ||, so this reads as (contract header and contract flag) or
        // (license header and license flag).
        boolean showWarning = groupItem.headerLabelId == R.string.outlet_info_contract &&
                mContractShowWorning ||
                groupItem.headerLabelId == R.string.outlet_info_debts_license &&
                        mLicenseShowWorning;
        // Passing 0 removes any icon left over from a recycled view, and the padding is zeroed
        // with it.
        holder.header.setCompoundDrawablesWithIntrinsicBounds(
                showWarning ? R.drawable._ic_alert_header : 0,
                0,
                0,
                0);
        holder.header.setCompoundDrawablePadding(
                showWarning ? mContext.getResources()
                        .getDimensionPixelSize(R.dimen._base_padding_lr3) : 0);

        // The cast relies on getGroupView receiving the ExpandableListView itself as parent.
        ExpandableListView expandableListView = (ExpandableListView) parent;

        Integer groupId = groupItem.outletAttribute.getAttributeId();
        if (groupId == EOutletAttributes.DEBTS.ordinal()) // debt groups can repeat, so they are keyed by position
            groupId = groupPosition + OFFSET;

        // Re-applies the stored state on every bind, so collapse state survives refreshes and
        // recycled views. A down chevron means collapsed.
        if (mCollapseGroups.contains(groupId)) {
            expandableListView.collapseGroup(groupPosition);
            holder.chevron.setBackgroundResource(R.drawable._chevron_down);
        } else {
            expandableListView.expandGroup(groupPosition);
            holder.chevron.setBackgroundResource(R.drawable._chevron_up);
        }

        // The tags let the single shared listener find the list, the position and the chevron of
        // the clicked header. They are reset on every bind because recycled views change position.
        convertView.setOnClickListener(mOnChevronClickListener);
        convertView.setTag(R.id.outlet_attribute_settings_expandable_list_view, expandableListView);
        convertView.setTag(R.id.outlet_attribute_settings_group_position, groupPosition);
        convertView.setTag(R.id.outlet_attribute_settings_chevron, holder.chevron);
    }

    private void bindChildView(int groupPosition, int childPosition, View convertView) {
        ChildItem childItem = getChild(groupPosition, childPosition);
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        holder.label.setText(childItem.labelId);

        // These four rows are full-width messages whose text already says what they are. So the
        // label is hidden and the value loses its left indent.
        holder.label.setVisibility(childItem.labelId == R.string.outlet_info_contract_finish_in_XX_days
                || childItem.labelId == R.string.msg_license_expiry_date
                || childItem.labelId == R.string.outlet_info_comment
                || childItem.labelId == R.string.outlet_info_contract_end ?
                View.GONE : View.VISIBLE);
        holder.value.setPadding(childItem.labelId == R.string.outlet_info_contract_finish_in_XX_days
                || childItem.labelId == R.string.msg_license_expiry_date
                || childItem.labelId == R.string.outlet_info_comment
                || childItem.labelId == R.string.outlet_info_contract_end ?
                0 : mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);

        // Comment, license and expiry rows hold HTML, either built by the license methods or taken
        // from the stored comment, so they are rendered through Html.fromHtml.
        if (childItem.labelId == R.string.outlet_info_comment
                || childItem.labelId == R.string.outlet_info_debts_license
                || childItem.labelId == R.string.msg_license_expiry_date) {
            holder.value.setText(!TextUtils.isEmpty(childItem.value) ?
                    Html.fromHtml(childItem.value, Html.FROM_HTML_MODE_LEGACY) : "");
        } else if (childItem.labelId == R.string.outlet_info_pss_reports_indicator
                && !TextUtils.isEmpty(childItem.value)) {
            // The PSS value is parsed again on every bind into one line per report. The lines are
            // shown in the multiline container instead of the single value text.
            List<OutletInfoModel.GeneralModel.PssReportModel> pssReportModelList = new ArrayList<>();
            getPssReportsList(pssReportModelList, childItem.value);
            holder.value.setVisibility(View.GONE);
            bindPSSReports(holder.multilineContainer, pssReportModelList);
        } else {
            holder.value.setVisibility(View.VISIBLE);
            // Plain rows clear the container, because a recycled view may still hold report lines
            // from an earlier bind.
            holder.multilineContainer.removeAllViews();
            holder.value.setText(!TextUtils.isEmpty(childItem.value) ? childItem.value : "");
        }
        // A color of 0 means none was set, so the default text color is used. This also resets
        // colors left on recycled views.
        if (childItem.textColor != 0) {
            holder.value.setTextColor(childItem.textColor);
        } else {
            holder.value.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
        }

        // A long press copies the raw value string, so HTML rows copy their markup. The toast
        // confirms the copy.
        holder.value.setOnLongClickListener(view -> {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(
                    "label", childItem.value);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, R.string.label_text_copied_to_clipboard, Toast.LENGTH_LONG).show();
            return true;
        });
    }

    /**
     * Parses the string made by getCollapseGroups. String.split drops the trailing empty piece, so
     * "3;102;" gives 3 and 102. A non-numeric piece makes Integer.parseInt throw
     * NumberFormatException out of the constructor.
     */
    private void initSavedHeadersState(String collapsedGroups) {
        if (!TextUtils.isEmpty(collapsedGroups)) {
            String collapseGroups[] = collapsedGroups.split(";");
            for (int i = 0; i < collapseGroups.length; i++) {
                mCollapseGroups.add(Integer.parseInt(collapseGroups[i]));
            }
        }
    }


    /**
     * Dispatches to the filler for the section. DEBTS has no case here because receivables are
     * filled by initDebts from initListData. Rows of unmatched sections keep null values, shown as
     * empty text.
     */
    private void initGroupValues(GroupItem item) {
        switch (item.outletAttribute) {
            case GENERAL:
                initGeneral(item);
                break;
            case CONTACTS:
                initContacts(item);
                break;
            case REQUISITES:
                intiRequisites(item);
                break;
            case CHARACTERISTICS:
                initCharacteristics(item);
                break;
            case WORKING_HOURS:
                initWorkingHours(item);
                break;
            case QUALIFIER_ADDRESSES:
                initQualifierAddresses(item);
                break;
            case CONTRACT:
                initContract(item);
                break;
            case COMMENTS:
                initComments(item);
                break;
            case LICENSE:
                initLicense(item);
        }
    }

    /**
     * Appends at most one warning row after the configured rows, then fills every row from the
     * contract model. It adds an ended row when the finish day has passed, or a countdown row when
     * the finish falls within the reminder window. For example, with a 30-day reminder, 12 days
     * left adds the countdown row, 45 adds none and -3 adds the ended row.
     */
    private void initContract(GroupItem item) {
        OutletInfoModel.ContractModel contractinfo = DbOutletInfo.getContractInfo(mOutletId);
        // Without a contract, nothing is filled and no warning flag is set.
        if (contractinfo == null) {
            return;
        }
        int extTimeRemind = Preferences.getObj().I_CONTRACT_EXPIRATION_REMIND.get();
        mHasContractExpires = extTimeRemind > 0 && contractinfo.contractDateFinish != null;
        if (mHasContractExpires && contractinfo.contractFinishInDays < 0) {
            mContractShowWorning = true;
            ChildItem childItem = new ChildItem();
            childItem.labelId = R.string.outlet_info_contract_end;
            item.childItems.add(childItem);
        } else if (mHasContractExpires && contractinfo.contractFinishInDays >= 0
                && contractinfo.contractFinishInDays <= extTimeRemind) {
            mContractShowWorning = true;
            ChildItem childItem = new ChildItem();
            childItem.labelId = R.string.outlet_info_contract_finish_in_XX_days;
            item.childItems.add(childItem);
        }
        for (ChildItem childItem: item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_contract_end:
                    // The ended row embeds contractDateFinish2 in its message and is drawn in red.
                    childItem.value = mContext
                            .getString(R.string.outlet_info_contract_end,
                                    contractinfo.contractDateFinish2);
                    childItem.textColor = Color.RED;
                    break;

                case R.string.outlet_info_contract_end_date:
                    childItem.value = contractinfo.contractDateFinish;
                    break;

                case R.string.outlet_info_contract_finish_in_XX_days:
                    // The countdown row formats the day count into its string. It uses the same
                    // brown color as the license expiry text.
                    childItem.value = String.format(mContext
                            .getString(R.string.outlet_info_contract_finish_in_XX_days), contractinfo.contractFinishInDays);
                    childItem.textColor = Color.parseColor("#A52A2A");
                    break;

                case R.string.outlet_info_contract_number:
                    childItem.value = contractinfo.contractNumber;
                    break;
                case R.string.outlet_info_contract_start_date:
                    childItem.value = contractinfo.contractDate;
                    break;
            }
        }
    }

    /**
     * Fills only the comment row. bindChildView renders it as HTML.
     */
    private void initComments(GroupItem item) {
        OutletInfoModel.CommentsModel commentsinfo = DbOutletInfo.getCommentsInfo(mOutletId);
        if (commentsinfo == null) {
            return;
        }

        for (ChildItem childItem : item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_comment:
                    childItem.value = commentsinfo.comment;
                    break;
            }
        }
    }

    /**
     * Reads the first coordinate row for the outlet; when there is no row, both values stay 0. The
     * formatter receives latitude first and longitude second, both narrowed to float.
     */
    private String initCoordinates() {
        double[] coordinates = new double[2];
        try (Cursor cursor = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(mOutletId))) {
            if (cursor.moveToFirst()) {
                coordinates[0] = cursor.getDouble(cursor
                        .getColumnIndex("Longitude"));
                coordinates[1] = cursor.getDouble(cursor
                        .getColumnIndex("Latitude"));
            }
        }
        return FormatterUtility.getCoordinatesString(mContext, (float) coordinates[1],
                (float) coordinates[0]);
    }

    /**
     * Builds one themed TextView per report, with an arrow chosen by the sign of the comparison:
     * up for positive, down for negative, forward for zero. Left padding is a fixed dimension
     * minus the icon width, so padding and icon together span that dimension and texts line up.
     * For example, 90 px minus a 72 px icon gives 18 px.
     */
    private void bindPSSReports(LinearLayout container, List<OutletInfoModel.GeneralModel.PssReportModel>list){
        // Cleared first because the container comes from a recycled view.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        for(OutletInfoModel.GeneralModel.PssReportModel it : list){
            TextView textView = new TextView(new ContextThemeWrapper(mContext, R.style._BodyText),null,0);
            textView.setText(Html.fromHtml(it.mPssReportValue));
            Drawable imageResource;
            if (it.mComparisonToPreviousVisit > 0) {
                imageResource = mContext.getResources().getDrawable(R.drawable._ic_arrow_up_right);
            } else if (it.mComparisonToPreviousVisit < 0) {
                imageResource = mContext.getResources().getDrawable(R.drawable._ic_arrow_down_right);
            } else {
                imageResource = mContext.getResources().getDrawable(R.drawable._ic_arrow_forward);
            }

            textView.setCompoundDrawablesWithIntrinsicBounds(imageResource, null, null, null);
            textView.setPadding((int) (mContext.getResources().getDimension(R.dimen._padding_30) -
                    imageResource.getIntrinsicWidth()), 0, 0, 0);
            container.addView(textView);
        }

    }

    /**
     * Parses a PSS string made of records separated by semicolons. Each record has at least four
     * slash-separated parts: comparison, caption, number and a further message argument. For
     * example, "1/Sales/7.256/3" gives comparison 1.0 and the arguments "Sales <b>7.26</b>" and
     * "3". StringUtils.split ignores empty pieces, so a trailing semicolon adds no record.
     */
    public void getPssReportsList(List<OutletInfoModel.GeneralModel.PssReportModel> pssReportModelList,
            String pssReportValue){
        // The English locale keeps a point as decimal separator. The pattern shows at most two
        // decimals and drops trailing zeros, so 7.0 becomes 7.
        DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "UK"));
        df.applyPattern("#.##");
        String [] reports = StringUtils.split(pssReportValue,";");
        for(String it : reports) {
            OutletInfoModel.GeneralModel.PssReportModel pssReport = new OutletInfoModel.GeneralModel.PssReportModel();
            String[] result = StringUtils.split(it, "/");

            // Fewer than four parts make the indexing throw, and a non-numeric first or third part
            // makes Double.valueOf throw NumberFormatException.
            pssReport.mComparisonToPreviousVisit = Double.valueOf(result[0]);
            pssReport.mPssReportValue = mContext.getString(R.string.label_pss_report_in_visit,
                    result[1].concat(" <b>").concat(df.format(Double.valueOf(result[2]))
                            .concat("</b>")), result[3]);
            pssReportModelList.add(pssReport);
        }
    }

    /**
     * Copies address qualifier parts into their rows. Rows without a matching case keep null
     * values.
     */
    private void initQualifierAddresses(GroupItem item) {
        OutletInfoModel.QualifierAddressesModel qualifierinfo = DbOutletInfo.getQualifierAddressesInfo(mOutletId);
        if (qualifierinfo == null) {
            return;
        }
        for (ChildItem childItem : item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_qualifier_addresses_apartment:
                    childItem.value = qualifierinfo.appartments;
                    break;
                case R.string.outlet_info_qualifier_addresses_block_letter:
                    childItem.value = qualifierinfo.blockLetter;
                    break;
                case R.string.outlet_info_qualifier_addresses_block_number:
                    childItem.value = qualifierinfo.block;
                    break;
                case R.string.outlet_info_qualifier_addresses_house_letter:
                    childItem.value = qualifierinfo.houseLetter;
                    break;
                case R.string.outlet_info_qualifier_addresses_house_number:
                    childItem.value = qualifierinfo.house;
                    break;
                case R.string.outlet_info_qualifier_addresses_object:
                    childItem.value = qualifierinfo.kladrName;
                    break;
                case R.string.outlet_info_qualifier_addresses_place:
                    childItem.value = qualifierinfo.place;
                    break;
            }
        }
    }

    /**
     * Copies break and opening times into their rows as stored strings.
     */
    private void initWorkingHours(GroupItem item) {
        OutletInfoModel.WorkingHoursModel workinghoursinfo = DbOutletInfo.getWorkingHoursInfo(mOutletId);
        if (workinghoursinfo == null) {
            return;
        }
        for (ChildItem childItem : item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_brake_from:
                    childItem.value = workinghoursinfo.breakTimeFrom;
                    break;
                case R.string.outlet_info_brake_to:
                    childItem.value = workinghoursinfo.breakTimeTo;
                    break;
                case R.string.outlet_info_working_hours_from:
                    childItem.value = workinghoursinfo.openTime;
                    break;
                case R.string.outlet_info_working_hours_to:
                    childItem.value = workinghoursinfo.closeTime;
                    break;
            }
        }
    }

    /**
     * Most rows take model strings directly. The two planned time rows are built from hour and
     * minute numbers and depend on the route id.
     */
    private void initCharacteristics(GroupItem item) {
        OutletInfoModel.CharacteristicsModel characteristicsinfo = DbOutletInfo
                .getCharacteristicsInfo(mOutletId, mRouteId);
        if (characteristicsinfo == null) {
            return;
        }
        for (ChildItem childItem : item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_characteristics_cash_flow:
                    childItem.value = characteristicsinfo.cashFlow;
                    break;
                case R.string.outlet_info_characteristics_customers_per_day:
                    childItem.value = characteristicsinfo.rate;
                    break;
                case R.string.outlet_info_characteristics_location:
                    childItem.value = characteristicsinfo.location;
                    break;
                case R.string.outlet_info_characteristics_location_factor:
                    childItem.value = characteristicsinfo.proximityName;
                    break;
                case R.string.outlet_info_characteristics_trading_area:
                    childItem.value = characteristicsinfo.olSize;
                    break;
                case R.string.outlet_info_characteristics_trading_stocks:
                    childItem.value = characteristicsinfo.olStockCoverDays;
                    break;
                case R.string.outlet_info_characteristics_visit_frequency:
                    childItem.value = characteristicsinfo.visitFrequency;
                    break;
                case R.string.outlet_info_characteristics_warehouse:
                    childItem.value = characteristicsinfo.olWHSize;
                    break;
                case R.string.outlet_info_debts_licenses_control:
                    childItem.value = characteristicsinfo.licensesControl;
                    break;
                case R.string.outlet_info_planned_visiting_time:
                    // Only hour and minute are formatted, so the 1900 date does not affect the
                    // result. For example, 9 and 5 give 09:05.
                    Calendar visitingTimeCalendar = new GregorianCalendar(1900, 1, 1,
                            characteristicsinfo.visitingTimeH, characteristicsinfo.visitingTimeM, 0);
                    String value = mShortTimeFormatter.format(visitingTimeCalendar.getTime());
                    // For route ids -1 and -99, a planned time that is not for the current day is
                    // shown as a dash.
                    if ((mRouteId == -1 || mRouteId == -99) && characteristicsinfo.isCurrentDay == 0) {
                        value = "-";
                    }
                    childItem.value = value;
                    break;
                case R.string.outlet_info_planned_completion_visit_time:
                    Calendar visitingCompletionTimeCalendar = new GregorianCalendar(1900,
                            1, 1,
                            characteristicsinfo.visitingTimeCompletionH,
                            characteristicsinfo.visitingTimeCompletionM, 0);
                    String completionTime = mShortTimeFormatter.format(visitingCompletionTimeCalendar.getTime());
                    if ((mRouteId == -1 || mRouteId == -99) && characteristicsinfo.isCurrentDay == 0) {
                        completionTime = "-";
                    }
                    childItem.value = completionTime;
                    break;
            }
        }

    }

    /**
     * Fills one debt group for the given outlet number, which is -1 when the cursor had no rows.
     * Money rows use %.2f in the default locale followed by the country currency name. For
     * example, a debt of 1250.5 shows as 1250.50 and the currency.
     */
    private void initDebts(GroupItem item, int outletNum) {
        OutletInfoModel.DebtModel debtinfo = DbOutletInfo.getDebtInfo(mOutletId, outletNum);
        // && binds tighter than ||. The method skips when there is no model, or when tree mode is
        // nonzero, debts go by parent company and the sum is zero. A skipped group keeps null
        // values but is still listed.
        if (debtinfo == null
                || Preferences.getObj().I_DEBTS_TREE_MODE.get() != 0
                && Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get() && debtinfo.debtSum == 0) {
            return;
        }
        // Created once per call and used only by the shipment row.
        OutletLicenseHelper licenseHelper = new OutletLicenseHelper(mOutletId);
        String smtxDefaultCurrencyName = DbCountryInfo.getCurrencyName();
        for (ChildItem childItem : item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_debts:
                    childItem.value = String.format("%.2f",
                            debtinfo.debtSum) + " " + smtxDefaultCurrencyName;
                    break;
                case R.string.outlet_info_debts_average_amount:
                    childItem.value = String.format("%.2f",
                            debtinfo.averageAmount) + " " + smtxDefaultCurrencyName;
                    break;
                case R.string.outlet_info_debts_days_overdue_receivables:
                    childItem.value = String.format("%d %s", debtinfo.debtOverdueDelay,
                            mContext.getString(R.string.outlet_info_days));
                    break;
                case R.string.outlet_info_debts_debt_overdue:
                    childItem.value = String.format("%.2f",
                            debtinfo.debtOverdue) + " " + smtxDefaultCurrencyName;
                    break;
                case R.string.outlet_info_debts_details:
                    childItem.value = debtinfo.details;
                    break;
                case R.string.outlet_info_debts_free_credit_limit:
                    // The free limit is limit minus debt. For example, 5000 minus 1250.5 shows
                    // 3749.50, and the value is negative when the debt exceeds the limit.
                    childItem.value = String.format("%.2f", debtinfo.maximalDebt - debtinfo.debtSum)
                            + " " + smtxDefaultCurrencyName;
                    break;
                case R.string.outlet_info_debts_kegs:
                    childItem.value = String.format(mContext
                            .getString(R.string.outlet_info_pieces), debtinfo.debtQty);
                    break;
                case R.string.outlet_info_debts_last_payment:
                    childItem.value = String.format("%.2f",
                            debtinfo.lastPaymentValue) + " " + smtxDefaultCurrencyName;
                    break;
                case R.string.outlet_info_debts_limit:
                    childItem.value = String.format("%.2f", debtinfo.maximalDebt) +
                            " " + smtxDefaultCurrencyName;
                    break;
                case R.string.outlet_info_debts_limit_delay:
                    childItem.value = debtinfo.maximalDelay;
                    break;
                case R.string.outlet_info_debts_shipment:
                    // Shipment needs both license permission and DbDebts.canSale for this outlet
                    // number. The preference only chooses which wording pair is shown.
                    boolean canCreateOrder = licenseHelper.canCreateOrder() &&
                            DbDebts.canSale(mOutletId, outletNum);
                    int visitStrResId;
                    if (Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1) {
                        visitStrResId = canCreateOrder
                                ? R.string.label_visit_limit_isnt_exceeded
                                : R.string.label_visit_limit_exceeded;
                    } else {
                        visitStrResId = canCreateOrder
                                ? R.string.label_visit_ship_allowed
                                : R.string.label_visit_ship_isnt_allowed;
                    }
                    // 0 falls back to the default color in bindChildView, and a refusal is shown
                    // in red.
                    childItem.textColor = canCreateOrder ? 0 : mContext.getResources().getColor(R.color.red);
                    childItem.value = mContext.getString(visitStrResId);
                    break;
            }
        }
    }

    /**
     * Returns at once when licenses are disabled, leaving the rows empty and the license flag
     * untouched. Otherwise it appends an expiry row when there is a message and builds the HTML
     * summary for the license row.
     */
    private void initLicense(GroupItem item) {
        if (!Preferences.getObj().B_LICENSES.get()) {
            return;
        }
        List<OutletInfoModel.LicenseModel> licensesInfo = DbOutletInfo.getLicensesList(mOutletId);
        String licenceExpiryDateMessage = getLicenseExpirityMessage();
        if (licenceExpiryDateMessage != null) {
            ChildItem childItem = new ChildItem();
            childItem.labelId = R.string.msg_license_expiry_date;
            item.childItems.add(childItem);
        }

        // Dates in the license list use yyyy-MM-dd, unlike the dd.MM.yyyy used in the expiry
        // message.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (ChildItem childItem : item.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_debts_license:
                    int futureLicenceCount = 0;
                    int pastLicenceCount = 0;
                    int counter = 0;
                    String licenseInfo = "";
                    // Each license adds one line. A missing number gives the type code with red
                    // no-license text; otherwise the line holds code, number, start date and end
                    // date. Future and past licenses are counted and raise the header warning.
                    for (OutletInfoModel.LicenseModel license : licensesInfo) {
                        if (license.licenseNumber == null) {
                            mLicenseShowWorning = true;
                            licenseInfo += license.licenseTypeCode +
                                    ". <font color=\"RED\">" + String.format(SalesWorksApplication.
                                    getContext().getResources().getString(R.string.msg_no_license), "") + "</font>";
                        } else {
                            licenseInfo += license.licenseTypeCode +
                                    ". " + license.licenseNumber + ", " +
                                    format.format(JulianDay.julianDayToDate(license.startDate)) +
                                    ", " + format.format(JulianDay.julianDayToDate(license.endDate));
                            if (license.isFuture) {
                                futureLicenceCount++;
                                mLicenseShowWorning = true;
                            } else if (license.isPast) {
                                pastLicenceCount++;
                                mLicenseShowWorning = true;
                            }
                        }
                        // The counter puts <br> between entries but not after the last one.
                        if (++counter < licensesInfo.size()) {
                            licenseInfo += "<br>";
                        }
                    }
                    // Summaries show count and total. For example, 2 future licenses out of 5
                    // format as "2(5)".
                    if (futureLicenceCount > 0) {
                        licenseInfo += "<br><font color=\"RED\">" + String.format(
                                mContext.getResources().getString(R.string.outlet_info_debts_license_warning_future),
                                String.format("%d(%d)", futureLicenceCount, licensesInfo.size())) + "</font>";
                    }
                    if (pastLicenceCount > 0) {
                        licenseInfo += "<br><font color=\"RED\">" + String.format(
                                mContext.getResources().getString(R.string.outlet_info_debts_license_warning_past),
                                String.format("%d(%d)", pastLicenceCount, licensesInfo.size())) + "</font>";
                    }
                    // With no licenses the string stays empty and the row value stays null.
                    if (!licenseInfo.isEmpty()) {
                        childItem.value = licenseInfo;
                    }
                    break;

                case R.string.msg_license_expiry_date:
                    if (licenceExpiryDateMessage != null) {
                        mLicenseShowWorning = true;
                        childItem.value = licenceExpiryDateMessage;
                    }
                    break;
            }
        }
    }

    /**
     * Collects two kinds of notes over all licenses. Numbered licenses expiring within the
     * reminder days get one line each with their end date. Licenses without a number are joined
     * into one list when the license helper asks for it. With a 10-day reminder, licenses 4 and 0
     * days from expiry are listed, but an already negative one is not. Returns null when nothing
     * was found, and initLicense uses that to decide whether to add the row.
     */
    private String getLicenseExpirityMessage() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        List<OutletInfoModel.LicenseModel> licensesInfo = DbOutletInfo.getLicensesList(mOutletId);
        int warningDays = Preferences.getObj().I_LICENSE_EXPIRATION_REMINDER_DAYS.get();
        boolean showExistLicenseMsg = new OutletLicenseHelper(mOutletId).needShowLicenseInfo();
        String nonExistLcenseMessage = "";
        String message = "";

        for (OutletInfoModel.LicenseModel licenceInfo : licensesInfo) {
            if (licenceInfo.licenseNumber != null && licenceInfo.expirationDays >= 0 &&
                    licenceInfo.expirationDays <= warningDays) {
                message += (message.isEmpty() ? "" : "<br>") + String.format(SalesWorksApplication.
                                getContext().getResources().getString(R.string.msg_license_expiry_date),
                        licenceInfo.licenseTypeCode + ". "
                                + formatter.format(JulianDay.julianDayToDate(licenceInfo.endDate)));
            }
            if (showExistLicenseMsg && licenceInfo.licenseNumber == null) {
                // Codes are joined with commas and each keeps a trailing space, so codes A and B
                // give "A , B ".
                nonExistLcenseMessage += (nonExistLcenseMessage.isEmpty() ? "" : ", ")
                        + licenceInfo.licenseTypeCode + " ";
            }
        }

        if (!message.isEmpty()) {
            mLicenseShowWorning = true;
            // Expiry lines are wrapped in brown and the missing-license text in red, with each
            // block on its own line.
            message = "<font color=\"#A52A2A\">" + message + "</font>";
        }


        if (!nonExistLcenseMessage.isEmpty()) {
            mLicenseShowWorning = true;
            message += (message.isEmpty()? "": "<br>") + "<font color=\"RED\">" + String.format(SalesWorksApplication.
                    getContext().getResources().getString(R.string.msg_no_license), nonExistLcenseMessage) + "</font>";
        }

        return message.isEmpty() ? null : message;
    }

    /**
     * Fills the general rows. Coordinates run their own query, and the next-visit row is filled
     * only when the B_MARS_MODE preference is on and a date exists; otherwise it keeps a null
     * value.
     */
    private void initGeneral(GroupItem item) {
        OutletInfoModel.GeneralModel generalinfo = DbOutletInfo.getGeneralInfo(mOutletId);
        if (generalinfo == null) {
            return;
        }
        for (int i = 0; i < item.childItems.size(); i++) {
            ChildItem childItem = item.childItems.get(i);
            switch (childItem.labelId) {
                case R.string.label_outlet_general_coordinates:
                    childItem.value = initCoordinates();
                    break;
                case R.string.outlet_info_details_teleseller_call_date:
                    childItem.value = generalinfo.mTelesellerCallDate;
                    break;
                case R.string.outlet_info_general_code_go:
                    childItem.value = generalinfo.olCode;
                    break;
                case R.string.outlet_info_general_cover_point:
                    childItem.value = generalinfo.cpName;
                    break;
                case R.string.outlet_info_general_external_code:
                    childItem.value = generalinfo.ol_Code;
                    break;
                case R.string.outlet_info_general_external_format:
                    childItem.value = generalinfo.externalFormatName;
                    break;
                case R.string.outlet_info_general_geography_object:
                    childItem.value = generalinfo.geographyName;
                    break;
                case R.string.outlet_info_general_internal_code:
                    childItem.value = generalinfo.olId;
                    break;
                case R.string.outlet_info_general_last_visit_date:
                    childItem.value = generalinfo.lastVisitDate;
                    break;
                case R.string.outlet_info_general_legal_address:
                    childItem.value = generalinfo.outletAddress;
                    break;
                case R.string.outlet_info_general_legal_face:
                    childItem.value = generalinfo.parrentCompName;
                    break;
                case R.string.outlet_info_general_legal_name:
                    childItem.value = generalinfo.outletName;
                    break;
                case R.string.outlet_info_general_local_outlet:
                    childItem.value = "";
                    // Local outlets are listed one per line, or a placeholder text is shown when
                    // there are none.
                    List<String> localPoints = generalinfo.getLocalPoints();
                    if (localPoints.isEmpty()) {
                        childItem.value = mContext
                                .getString(R.string.outlet_info_general_empty_local_outlets_list);
                    } else {
                        for (String localPoint : localPoints) {
                            childItem.value = childItem.value + localPoint;
                            // If not last item - add a line break
                            if (localPoints.indexOf(localPoint) < localPoints.size() - 1)
                                childItem.value = childItem.value + "\n";
                        }
                    }
                    break;
                case R.string.outlet_info_general_network:
                    childItem.value = generalinfo.networkName;
                    break;
                case R.string.outlet_info_general_next_visit_date:
                    if (Preferences.getObj().B_MARS_MODE.get()) {
                        // Stays {0, 0} when a substitute is set but has no next visit date
                        // available. The check below then leaves the row unfilled.
                        double[] nextVisit = {0, 0};
                        if (TextUtils.isEmpty(mSubstituteStaffId)) {
                            nextVisit = DbOrderBase.getNextVisitDateById(mOutletId);
                        } else if (!TextUtils.isEmpty(mSubstituteStaffId) &&
                                DbOrderBase.isNextVisitDateAvailable(mOutletId, mSubstituteStaffId)) {
                            nextVisit = DbOrderBase.getNextVisitDateById(mOutletId);
                        }

                        // Index 1 holds the Julian day of the next visit and index 0 the days
                        // left. A 0 in index 1 means there is no visit.
                        if (nextVisit[1] == 0) break;
                        int daysLeft = (int) nextVisit[0];
                        Date nextVisitDate = JulianDay.julianDayToDate(nextVisit[1]);
                        String strDate = DateUtils.formatDateTime(mContext, nextVisitDate.getTime(),
                                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_SHOW_YEAR);
                        String days = "";
                        String daysLeftStr = String.valueOf(daysLeft);

                        // With 0 days left, only the date is shown, preceded by the two spaces
                        // added below.
                        if (daysLeft == 0) {
                            days = "";
                        } else {
                            // Picks a word form from the last digits. Endings 11 to 14 use the
                            // general days string; otherwise ending 1 uses the one-day string, 2
                            // to 4 the few-days string, and the rest the general one. For example,
                            // 21 gives one-day, 12 days, 23 few-days and 5 days. [N] is replaced
                            // with the number.
                            if (daysLeftStr.matches(".*1[1-4]$")) {
                                days = mContext.getString(R.string.outlet_info_general_next_visit_in_days).
                                        replace("[N]", daysLeftStr);
                            } else if (daysLeftStr.matches(".*1$")) {
                                days = mContext.getString(R.string.outlet_info_general_next_visit_in_one_day).
                                        replace("[N]", daysLeftStr);
                            } else if (daysLeftStr.matches(".*[2-4]$")) {
                                days = mContext.getString(R.string.outlet_info_general_next_visit_in_few_days).
                                        replace("[N]", daysLeftStr);
                            } else {
                                days = mContext.getString(R.string.outlet_info_general_next_visit_in_days).
                                        replace("[N]", daysLeftStr);
                            }
                        }
                        childItem.value = days + "  " + strDate;
                    }
                    break;
                case R.string.outlet_info_general_real_address:
                    childItem.value = generalinfo.outletDeliveryAddress;
                    break;
                case R.string.outlet_info_general_real_name:
                    childItem.value = generalinfo.outletTradingName;
                    break;
                case R.string.outlet_info_general_responsible_person:
                    childItem.value = generalinfo.ownerName;
                    break;
                case R.string.outlet_info_general_type:
                    childItem.value = generalinfo.outletSubTypeName;
                    break;
                case R.string.outlet_info_pss_reports_indicator:
                    childItem.value = generalinfo.mPssReport;
                    break;
            }
        }
    }

    /**
     * Copies contact strings into their rows. Rows without a matching case keep null values.
     */
    private void initContacts(GroupItem item) {
        OutletInfoModel.ContactModel contactinfo = DbOutletInfo.getContactInfo(mOutletId);
        if (contactinfo == null) {
            return;
        }
        for (ChildItem ci : item.childItems) {
            switch (ci.labelId) {
                case R.string.outlet_info_contacts_accountant:
                    ci.value = contactinfo.accountant;
                    break;
                case R.string.outlet_info_contacts_accountant_phone:
                    ci.value = contactinfo.accountantPhone;
                    break;
                case R.string.outlet_info_contacts_director:
                    ci.value = contactinfo.director;
                    break;
                case R.string.outlet_info_contacts_email:
                    ci.value = contactinfo.email;
                    break;
                case R.string.outlet_info_contacts_expert:
                    ci.value = contactinfo.purchManager;
                    break;
                case R.string.outlet_info_contacts_expert_phone:
                    ci.value = contactinfo.markManagerPhone;
                    break;
                case R.string.outlet_info_contacts_fax:
                    ci.value = contactinfo.fax;
                    break;
                case R.string.outlet_info_contacts_manager:
                    ci.value = contactinfo.markManager;
                    break;
                case R.string.outlet_info_contacts_phone:
                    ci.value = contactinfo.telephone;
                    break;
            }
        }
    }

    /**
     * Copies bank and tax requisites into their rows. A missing model leaves every row empty.
     */
    private void intiRequisites(GroupItem item) {
        OutletInfoModel.RequisitesModel requsitesinfo = DbOutletInfo.getRequisitesInfo(mOutletId);
        if (requsitesinfo == null) {
            return;
        }
        for (ChildItem ci : item.childItems) {

            switch (ci.labelId) {
                case R.string.outlet_info_requisites_account:
                    ci.value = requsitesinfo.rr;
                    break;
                case R.string.outlet_info_requisites_bank_address:
                    ci.value = requsitesinfo.bankAddress;
                    break;
                case R.string.outlet_info_requisites_bank_code:
                    ci.value = requsitesinfo.bankCode;
                    break;
                case R.string.outlet_info_requisites_bank_name:
                    ci.value = requsitesinfo.bankName;
                    break;
                case R.string.outlet_info_requisites_erdpou:
                    ci.value = requsitesinfo.zkpo;
                    break;
                case R.string.outlet_info_requisites_ipn:
                    ci.value = requsitesinfo.ipn;
                    break;
                case R.string.outlet_info_requisites_ppdv:
                    ci.value = requsitesinfo.vatn;
                    break;
            }
        }
    }

    /**
     * One section header with its rows. clone gives each debt row its own group.
     */
    static class GroupItem {
        EOutletAttributes outletAttribute;
        ArrayList<ChildItem> childItems;
        int headerLabelId;
        /**
         * Holds the enum group name for ordinary sections. For receivables it is empty or a "
         * (name)" suffix shown after the header.
         */
        String groupName;

        GroupItem() {
            childItems = new ArrayList<>();
        }

        @Override
        public Object clone() {
            GroupItem item = new GroupItem();
            item.outletAttribute = this.outletAttribute;
            item.groupName = this.groupName;
            item.headerLabelId = this.headerLabelId;
            item.childItems = new ArrayList<>();
            for (ChildItem childItem : this.childItems) {
                item.childItems.add((ChildItem) childItem.clone());
            }
            return item;
        }
    }

    static class ChildItem {
        /**
         * String resource id, used both as the label text and as the key the init methods switch
         * on.
         */
        int labelId;
        String value;
        /**
         * 0 means the default color is used.
         */
        int textColor;

        @Override
        protected Object clone() {
            ChildItem childItem = new ChildItem();
            childItem.labelId = this.labelId;
            return childItem;
        }
    }

    /**
     * Caches the header views so rebinding a recycled header avoids repeated lookups.
     */
    static class GroupViewHolder {
        TextView header;
        ImageView chevron;
        View divider;

        GroupViewHolder(View itemView) {
            header = itemView.findViewById(R.id.item_outlet_attribute_header);
            chevron = itemView.findViewById(R.id.item_outlet_attribute_header_chevron);
            divider = itemView.findViewById(R.id.item_outlet_attribute_header_divider);
        }
    }

    /**
     * Caches the row views. The multiline container is used only by PSS report rows.
     */
    static class ChildViewHolder {
        TextView label;
        TextView value;
        LinearLayout multilineContainer;
        View divider;

        ChildViewHolder(View itemView) {
            label = itemView.findViewById(R.id.item_outlet_attribute_label);
            value = itemView.findViewById(R.id.item_outlet_attribute_value);
            multilineContainer = itemView.findViewById(R.id.item_outlet_multiline_container);
            divider = itemView.findViewById(R.id.item_outlet_attribute_divired);
        }
    }
}
