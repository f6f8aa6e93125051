/*
 * Shows outlets as list rows where the user picks one or several, with optional detail rows and an
 * expandable last-visit history. newView builds a row and its ViewHolder once, and bindView fills
 * that row from the OutletModel at a position. The two click listeners change either the selection
 * or the set of expanded rows, then redraw through notifyDataSetChanged. The selection is kept in
 * the IOutletListHelper's selected-items map, which the helper's owner shares. Expanded rows,
 * session-executed outlets and the clone flag are kept in this adapter.
 */
package com.solroren.sw.general.outlets;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.supervisor.calendar.db.DbAudit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for list of outlets
 */
public abstract class OutletsListAdapter extends EntityLoaderAdapter<OutletModel> implements View.OnClickListener {

    /**
     * Supplies selection mode, the selected-items map, highlighted ids, event id and menu updates,
     * so most row state comes from here rather than from the adapter.
     */
    private IOutletListHelper mAdapterHelper;
    private IOnCountChangedListener mOnCountChangedListener;
    /**
     * Read once at construction, so a later preference change only takes effect in a new adapter;
     * it picks the sub-type label and which owner name is shown.
     */
    private boolean mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
    private boolean mIsMerchAudit, mIsClone;
    /**
     * Formats dates decoded from Julian day values in the last-visit rows, with a fixed US locale
     * so digits do not vary by device language.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
    /**
     * Outlet ids already executed in the session; stays null until setSessionExecutedOutlet is
     * called, which bindView checks before use.
     */
    private HashMap<Long, String> mSessionExecutedOutletList = null;
    /**
     * Outlet ids whose last-visit area is shown. It is kept across rebinds, so expansion survives
     * scrolling and recycling.
     */
    private HashSet<Long> mExpandedOutlets;
    /**
     * Last position touched through onClick, used by update() to restore the list position after a
     * refresh.
     */
    private int mSelectedPosition;

    public OutletsListAdapter(Fragment fragment, View emptyView, IOutletListHelper adapterHelper, Bundle loaderArgs) {
        super(fragment, emptyView, loaderArgs);
        mAdapterHelper = adapterHelper;
        // Audit pin markers appear only when there is a non-empty event id and the audit has both
        // a date and a merch record; any null disables them for the adapter's lifetime.
        mIsMerchAudit = !TextUtils.isEmpty(mAdapterHelper.getEventId()) && DbAudit.getAuditDate(mAdapterHelper.getEventId()) != null && DbAudit.getAuditMerch(mAdapterHelper.getEventId()) != null;
        mExpandedOutlets = new HashSet<Long>();
    }

    @Override
    public long getItemId(int position) {
        OutletModel item = getItem(position);
        return item.mId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();

        // Inflated without a parent; the base adapter decides how the row is attached.
        View v = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.svm_outlets_item, null);

        holder.mSelectorArea = v.findViewById(R.id.svm_outlets_item_selector_area);

        // Only one of the checkbox or radio button is looked up and made visible, and the other
        // holder field stays null. bindView must therefore see the same isMultiSelect value as
        // when the row was created.
        if (mAdapterHelper.isMultiSelect()) {
            holder.mChecked = (CheckBox) v.findViewById(R.id.svm_outlets_item_checkbox);
            holder.mChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mRadioButton = (RadioButton) v.findViewById(R.id.svm_outlets_item_radio);
            holder.mRadioButton.setVisibility(View.VISIBLE);
        }

        holder.mInfoButton = (ImageView) v.findViewById(R.id.svm_outlets_item_info_button);

        holder.mOutletName = (TextView) v.findViewById(R.id.svm_outlets_item_name);
        holder.mAddressRow = v.findViewById(R.id.svm_outlets_item_address_row);

        holder.mOutletAddress = (TextView) v.findViewById(R.id.svm_outlets_item_address);
        holder.mNetworkRow = v.findViewById(R.id.svm_outlets_item_network_row);
        holder.mOutletNetwork = (TextView) v.findViewById(R.id.svm_outlets_item_network);

        holder.mSubTypeRow = v.findViewById(R.id.svm_outlets_item_sub_type_row);
        holder.mOutletSubTypeLabel = (TextView) v.findViewById(R.id.svm_outlets_item_sub_type_label);
        holder.mOutletSubType = (TextView) v.findViewById(R.id.svm_outlets_item_sub_type);

        holder.mCustomerNameRow = v.findViewById(R.id.svm_outlets_item_customer_row);
        holder.mOutletCustomerName = (TextView) v.findViewById(R.id.svm_outlets_item_customer);

        holder.mOwnerRow = v.findViewById(R.id.svm_outlets_item_owner_row);
        holder.mOutletOwner = (TextView) v.findViewById(R.id.svm_outlets_item_owner);

        holder.mCollapseRow = (RelativeLayout) v.findViewById(R.id.svm_outlets_item_last_visit_collapse_row);
        holder.mCollapseButton = (ImageView) v.findViewById(R.id.svm_outlets_item_last_visit_collapse_button);
        holder.mLastVisitArea = (LinearLayout) v.findViewById(R.id.svm_outlets_item_last_visit_area);

        holder.mLastSoldIndicator = (ImageView) v.findViewById(R.id.svm_outlets_item_last_sold_indicator);

        // The holder is tagged on the row for bindView and on the selector area and info button so
        // onClick can reach the row's current position.
        v.setTag(holder);
        holder.mSelectorArea.setTag(holder);
        holder.mInfoButton.setOnClickListener(this);
        holder.mInfoButton.setTag(holder);

        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletModel item = getItem(position);
        // Stored on every bind because recycled rows are reused for other positions, and onClick
        // reads this to find the item.
        holder.mPosition = position;

        ArrayList<String> highlightedEntityId = mAdapterHelper.getHighlightedItems();

        if (mAdapterHelper.isMultiSelect()) {
            boolean isToolbarItemEnabled = false;

            // Outlets executed in the session show as checked and locked even when they are not in
            // the selected-items map.
            if (mSessionExecutedOutletList != null) {
                isToolbarItemEnabled = mSessionExecutedOutletList.keySet()
                        .contains(item.getOutletId());
            }
            holder.mChecked.setChecked(mAdapterHelper.getSelectedItems()
                    .containsKey(item.getOutletId()) || isToolbarItemEnabled);
            // A row is locked (name greyed, checkbox disabled, no click listener) when it is
            // highlighted, already executed in the session, or, in clone mode, part of the event's
            // initial outlets.
            if ((highlightedEntityId != null && highlightedEntityId.contains(String.valueOf(item.getOutletId())))
                    || isToolbarItemEnabled || (mIsClone && mAdapterHelper.getInitialOutletsForEvent().containsKey(item.getOutletId()))) {

                holder.mOutletName.setEnabled(false);
                holder.mChecked.setEnabled(false);
                holder.mSelectorArea.setClickable(false);
                holder.mSelectorArea.setOnClickListener(null);

            } else {
                holder.mOutletName.setEnabled(true);
                holder.mChecked.setEnabled(true);
                holder.mSelectorArea.setClickable(true);
                holder.mSelectorArea.setOnClickListener(this);
            }

        } else {
            holder.mSelectorArea.setOnClickListener(this);
            holder.mRadioButton.setChecked(mAdapterHelper.getSelectedItems()
                    .containsKey(item.getOutletId()));
            // In single-select mode within an event, outlets already checked show a done icon in
            // place of the radio circle.
            holder.mRadioButton.setButtonDrawable((!TextUtils.isEmpty(mAdapterHelper.getEventId())
                    && item.mWasChecked)
                    ? R.drawable._ic_task_done_small
                    : R.drawable.c__btn_radio);

            if (highlightedEntityId != null
                    && highlightedEntityId.contains(String.valueOf(item.getOutletId()))) {
                holder.mOutletName.setEnabled(false);
            } else {
                holder.mOutletName.setEnabled(true);
            }
        }

        // The name and address shown follow two display preferences, read on every bind.
        holder.mOutletName.setText(Preferences.getObj().B_OUTLET_NAME_SHOW.get()
                ? item.getOutletName() : item.getOutletLegalName());

        if (mIsMerchAudit) {
            Drawable d = mFragment.getContext().getResources().getDrawable(R.drawable._ic_pin_small_white);
            int color;

            // Pin colour: visited and in route gives green, visited but not in route gives brown,
            // and not visited gives red. The white pin is multiplied by that colour.
            if (item.mWasVisited) {
                if (item.mIsInRoute) {
                    color = R.color._color_audit_green;
                } else {
                    color = R.color._color_audit_brown_marker;
                }
            } else {
                color = R.color._color_audit_red_marker;
            }

            int newColor = mFragment.getContext().getResources().getColor(color);
            // mutate() gives this row its own drawable state, so the colour filter does not spread
            // to other users of the same resource.
            d.mutate().setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.MULTIPLY));

            holder.mOutletName.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }

        String address = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                ? item.getOutletAddress()
                : item.getOutletLegalAddress();
        // Each detail row is hidden only when its value is null; an empty string still shows the
        // row with a blank value.
        holder.mAddressRow.setVisibility(address == null ? View.GONE : View.VISIBLE);
        holder.mOutletAddress.setText(address);

        String network = item.getOutletNetworkName();
        holder.mNetworkRow.setVisibility(network == null ? View.GONE : View.VISIBLE);
        holder.mOutletNetwork.setText(network);

        String subType = item.getOutletSubTypeName();
        holder.mSubTypeRow.setVisibility(subType == null ? View.GONE : View.VISIBLE);
        holder.mOutletSubTypeLabel.setText(
                mIsMarsMode
                        ? mFragment.getContext().getResources().getString(R.string.svm_outlets_label_sub_type_m)
                        : mFragment.getContext().getResources().getString(R.string.svm_outlets_label_sub_type));
        holder.mOutletSubType.setText(subType);

        String customerName = item.getOutletCustomerName();
        holder.mCustomerNameRow.setVisibility(customerName == null ? View.GONE : View.VISIBLE);
        holder.mOutletCustomerName.setText(customerName);

        String owner = mIsMarsMode
                ? item.getOutletOwnerMapName()
                : item.getOutletOwnerName();
        holder.mOwnerRow.setVisibility(owner == null ? View.GONE : View.VISIBLE);
        holder.mOutletOwner.setText(owner);

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            int lastSoldCount = item.getLastSold();

            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(lastSoldCount, R.dimen._last_sold_image_size));
            // INVISIBLE keeps the indicator's space when nothing was sold, so rows stay aligned;
            // GONE removes it only when the feature preference is off.
            holder.mLastSoldIndicator.setVisibility(lastSoldCount > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

        // Highlighted outlets get the brand colour for their name; when the helper returns no
        // highlight list, the colour is left as is.
        if (mAdapterHelper.getHighlightedItems() != null) {
            holder.mOutletName.setTextColor(mAdapterHelper.getHighlightedItems()
                    .contains(String.valueOf(item.getOutletId())) ? mFragment.getContext().getResources().getColor(R.color._color_brand)
                    : mFragment.getContext().getResources().getColor(R.color.c__text_color_950));
        }

        // True when this outlet's id is in mExpandedOutlets, and it decides both the chevron
        // direction and whether the last-visit area is shown.
        boolean collapsed = mExpandedOutlets.contains(item.getOutletId());

        holder.mCollapseRow.setOnClickListener(onClickListener);
        // The collapse row carries the outlet id as a Long, which the toggle listener uses as the
        // key into mExpandedOutlets.
        holder.mCollapseRow.setTag(item.getOutletId());
        holder.mCollapseButton.setImageResource(collapsed ? R.drawable._chevron_up : R.drawable._chevron_down);

        // Clears the views left from the previous bind of a recycled row, so entries from another
        // outlet are never left behind.
        holder.mLastVisitArea.removeAllViews();
        holder.mLastVisitArea.setOnClickListener(null);
        holder.mLastVisitArea.setVisibility(collapsed ? View.VISIBLE : View.GONE);

        if (collapsed) {
            // The last-visit text holds several entries joined by a two-character separator; each
            // entry becomes one indented row.
            String[] visits = item.getOutletLastVisit().split("\u2297\u2295");
            for (int i = 0; i < visits.length; i++) {
                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                p2.addRule(RelativeLayout.CENTER_VERTICAL);
                p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p3.addRule(RelativeLayout.CENTER_VERTICAL);

                // Each entry splits into a name and an optional Julian day value; an entry with no
                // second part shows only the name.
                String[] visitInfo = visits[i].split("\u2205\u2207");

                RelativeLayout rl = new RelativeLayout(mFragment.getContext());
                // Indent grows with the entry's index: the first entry is not indented, and the
                // third (i = 2) gets twice the base horizontal padding.
                rl.setPadding(i * mFragment.getContext().getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);
                rl.setLayoutParams(p1);

                TextView name = new TextView(mFragment.getContext());
                name.setLayoutParams(p2);
                name.setText(visitInfo[0]);
                rl.addView(name);

                if (visitInfo.length > 1) {
                    TextView date = new TextView(mFragment.getContext());
                    try {
                        // The second part is parsed as a Julian day number and converted to a
                        // date; text that cannot be parsed shows "-" instead of breaking the bind.
                        date.setText(mDateFormat.format(JulianDay.julianDayToDate(Double.valueOf(visitInfo[1]))));
                    } catch (NumberFormatException nfe) {
                        date.setText("-");
                    }
                    date.setLayoutParams(p3);
                    rl.addView(date);
                }

                holder.mLastVisitArea.addView(rl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        final OutletModel item = getItem(holder.mPosition);

        onSelectedPositionChanged(holder.mPosition);

        int id = v.getId();
        if (id == R.id.svm_outlets_item_selector_area) {
            // In multi-select mode a second tap on a selected outlet removes it. Otherwise
            // single-select mode first clears everything, and the outlet is added only when the
            // helper allows multi-select.
            if (mAdapterHelper.getSelectedItems().containsKey(item
                    .getOutletId()) && mAdapterHelper.isMultiSelect()) {
                mAdapterHelper.getSelectedItems().remove(item.getOutletId());
            } else {
                if (!mAdapterHelper.isMultiSelect()) {
                    mAdapterHelper.clearSelectedItems();
                }
                if (mAdapterHelper.isAllowedMultiSelect()) {
                    mAdapterHelper.getSelectedItems().put(item.getOutletId(), item
                            .getOutletName());
                }
            }

            // Reports the new size of the selected-items map, then refreshes the menu and rebinds
            // so the checkbox or radio state matches the map.
            if (mOnCountChangedListener != null) {
                mOnCountChangedListener.onChange(mAdapterHelper.getSelectedItems().size());
            }

            mAdapterHelper.updateMenu();
            notifyDataSetChanged();
        } else if (id == R.id.svm_outlets_item_info_button) {
            Intent intent = new Intent(mFragment.getContext(), OutletInfoActivity.class);
            // The info screen gets the outlet id under the "EXTRA_OUTLET_ID" key.
            intent.putExtra("EXTRA_OUTLET_ID", item.getOutletId());
            mFragment.getContext().startActivity(intent);
        }
    }

    /**
     * Toggles the tapped outlet id in mExpandedOutlets, then rebinds all rows so the chevron and
     * last-visit area follow the set.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.svm_outlets_item_last_visit_collapse_row) {
                Long tag = (Long) v.getTag();
                if (mExpandedOutlets.contains(tag)) mExpandedOutlets.remove(tag);
                else mExpandedOutlets.add(tag);
            }

            notifyDataSetChanged();
        }
    };

    private static class ViewHolder {
        View mSelectorArea;
        int mPosition;
        CheckBox mChecked;
        RadioButton mRadioButton;
        ImageView mInfoButton;
        TextView mOutletName;
        View mAddressRow;
        TextView mOutletAddress;
        View mNetworkRow;
        TextView mOutletNetwork;
        View mSubTypeRow;
        TextView mOutletSubTypeLabel;
        TextView mOutletSubType;
        View mCustomerNameRow;
        TextView mOutletCustomerName;
        View mOwnerRow;
        TextView mOutletOwner;
        ImageView mLastSoldIndicator;
        RelativeLayout mCollapseRow;
        ImageView mCollapseButton;
        LinearLayout mLastVisitArea;
    }

    /**
     * Called with the number of selected outlets after each selection change made through a tap.
     */
    public interface IOnCountChangedListener {
        void onChange(int count);
    }

    /**
     * When true, adds each loaded row's getItemId value to the expanded set; when false, empties
     * the set. Either way the list rebinds.
     */
    public void setLastVisitAllExpanded(boolean collapse) {
        if (collapse) {
            for (int i = 0; i < getCount(); i++)
                mExpandedOutlets.add(getItemId(i));
        } else {
            mExpandedOutlets.clear();
        }

        notifyDataSetChanged();
    }

    public void setOnCountChangeListener(IOnCountChangedListener onCountChangedListener) {
        mOnCountChangedListener = onCountChangedListener;
    }

    /**
     * The map is kept by reference, not copied, and bindView reads only its keys.
     */
    public void setSessionExecutedOutlet(HashMap<Long, String> visitedList) {
        mSessionExecutedOutletList = visitedList;
    }

    /**
     * Affects only later binds; rows already shown update on the next notifyDataSetChanged.
     */
    public void setIsClone(boolean isClone) {
        mIsClone = isClone;
    }

    @Override
    public void onSelectedPositionChanged(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        // No drawable is supplied for the selected position's background.
        return null;
    }

    public void update() {
        // Reloads through the base adapter, passing the last position recorded by onClick.
        refresh(getSelectedPosition(), true, true);
    }

    @Override
    public void onLoadFinished(List<OutletModel> list) {
        // The helper's menu is refreshed after the base class takes the new list, so menu state
        // matches the loaded rows.
        super.onLoadFinished(list);
        mAdapterHelper.updateMenu();
    }

}
