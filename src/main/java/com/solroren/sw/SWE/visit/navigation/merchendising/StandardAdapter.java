/*
 * Binds a list of standards, each expanding into a nested list of facing-place rows, the reverse
 * of the nesting in FacingPlaceAdapter. onBindViewHolder fills the standard's name, date range and
 * popup menu. It then inflates one row per sub-item and passes it, with the parent standard, to
 * bindFacingPlace. bindFacingPlace wires the row, photo and content clicks to the shared listener
 * and picks a status icon from the facing place's counts. When the filter type is not 0, it first
 * uses getDay to check whether the parent standard begins after today.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchandisingStandardModel;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StandardAdapter extends MerchandisingAdapter {

    /**
     * Menu item ids that are matched again in the popup's click switch; both uses must stay equal.
     */
    private static final int MERCH_MENU_STANDARD_PHOTO = 0;
    private static final int MERCH_MENU_STANDARD_COMMENT = 1;

    public StandardAdapter(Context context, int filterType) {
        super(context, filterType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, since RecyclerView attaches the view itself when it
        // lays the item out.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_standard, parent, false);
        return new StandardViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MerchandisingStandardModel standardModel = getItem(position);

        StandardViewHolder viewHolder = (StandardViewHolder) holder;
        viewHolder.mStandardName.setText(standardModel.mFpStdName);
        // Start and end times are joined by a single space.
        viewHolder.mStandardDate.setText(String.format("%s %s", standardModel.getStartTimeStr(),
                standardModel.getEndTimeStr()));
        viewHolder.mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built anew on each tap, so the enabled state of each entry follows the model
                // captured at bind time.
                PopupMenu orderMenu = new PopupMenu(mContext, v);
                orderMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case MERCH_MENU_STANDARD_PHOTO:
                                mListener.onStandardContentClick(standardModel.mFpStdId);
                                break;
                            case MERCH_MENU_STANDARD_COMMENT:
                                mListener.onStandardCommentClick(standardModel.mDescription);
                                break;
                        }
                        return true;
                    }
                });

                Menu menu = orderMenu.getMenu();
                // Content is enabled only when the standard's flag is 1, and comment only when its
                // description is not empty; disabled entries cannot be chosen.
                menu.add(Menu.NONE, MERCH_MENU_STANDARD_PHOTO, Menu.NONE, R.string.label_merchandising_menu_mht_title)
                        .setEnabled(standardModel.mFpStdHasContent == 1);
                menu.add(Menu.NONE, MERCH_MENU_STANDARD_COMMENT, Menu.NONE, R.string.label_merchandising_menu_standard_comment)
                        .setEnabled(!TextUtils.isEmpty(standardModel.mDescription));
                orderMenu.show();
            }
        });

        // The standard row's own status icon is hidden, because status is shown on each nested
        // facing-place row instead.
        viewHolder.mStatusIcon.setVisibility(View.GONE);
        List<MerchandisingStandardModel> subItems = standardModel.getSubItems();
        // Clears the rows left from whatever this recycled holder showed before, so facing places
        // are not added twice.
        viewHolder.viewGroup.removeAllViews();
        if (subItems != null && !subItems.isEmpty()) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            for (int i = 0; i < subItems.size(); i++) {
                final MerchandisingStandardModel fpModel = subItems.get(i);
                // With a null parent, the layout_ attributes on the included root are not applied
                // from its XML.
                View v = layoutInflater.inflate(R.layout.merch_include_facing_place, null, false);
                bindFacingPlace(v, standardModel, fpModel);
                viewHolder.viewGroup.addView(v);
            }
        }
    }

    /**
     * Fills one nested facing-place row; standardModel is the parent and supplies the standard id,
     * required flag and begin date, while fpModel supplies the title, subtitle, ids and counts.
     */
    private void bindFacingPlace(View v, final MerchandisingStandardModel standardModel,
                                 final MerchandisingStandardModel fpModel) {
        TextView title = (TextView) v.findViewById(R.id.frg_merch_item_title);
        TextView subtitle = (TextView) v.findViewById(R.id.frg_merch_item_subtitle);
        ImageView fpContent = (ImageView) v.findViewById(R.id.frg_merch_item_fp_content);
        TextView evaluations = (TextView) v.findViewById(R.id.frg_merch_item_standard_evals);
        ImageView status = (ImageView) v.findViewById(R.id.frg_merch_item_status);
        ImageView fPPhoto = (ImageView) v.findViewById(R.id.frg_merch_item_fp_photo);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // Same argument order as the standard-row click in FacingPlaceAdapter: the
                    // facing place's type id and id first, then the standard's id and its required
                    // flag.
                    mListener.onFacingPlaceClick(fpModel.mFpTypeId, fpModel.mFpStdId, standardModel.mFpStdId, standardModel.mStdIsRequired == 1);
                }
            }
        });

        title.setText(fpModel.mFpStdName);
        subtitle.setText(fpModel.mFpTypeName);

        // The photo button appears only for a facing place whose content flag is 1; otherwise it
        // is GONE.
        if (fpModel.mFpStdHasContent == 1) {
            fPPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFacingPlacePhotoClick(v, fpModel.mFpStdId);
                }
            });
            fPPhoto.setVisibility(View.VISIBLE);
        } else {
            fPPhoto.setVisibility(View.GONE);
        }

        fpContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFacingPlaceContentClick(v, fpModel.mFpStdId);
                }
            }
        });

        // These counts belong to the facing place, e.g. 2 resolved of 4 shows "2/4".
        evaluations.setText(String.format("%s/%s", fpModel.mResolvedCount, fpModel.mAllCount));
        // With filter type 0 there is no date check: all resolved gives a tick, otherwise the
        // parent standard's required flag decides between important and plain.
        if (mFilterType == 0) {
            if (fpModel.mResolvedCount == fpModel.mAllCount) {//done
                status.setImageResource(R.drawable._ic_merch_tick);
            } else if (standardModel.mStdIsRequired == 1) {//important
                status.setImageResource(R.drawable._ic_merch_important);
            } else {
                status.setImageResource(R.drawable._ic_merch_standart);
            }
        } else {
            // For other filter types the begin date comes from the parent standard, so every
            // facing place under one standard gets the same future test.
            Date todayDate = new Date();
            Date beginDate = JulianDay.julianDayToDate(standardModel.mStdBeginTime);
            // Only the calendar day (year and day of year) is compared. Unlike FacingPlaceAdapter,
            // a future row keeps its click listener.
            if (getDay(beginDate) > getDay(todayDate)) { //in future
                status.setImageResource(R.drawable._ic_merch_in_future);
            } else if (fpModel.mResolvedCount == fpModel.mAllCount) {//done
                status.setImageResource(R.drawable._ic_merch_tick);
            } else if (fpModel.mStdIsRequired == 1) {//important
                status.setImageResource(R.drawable._ic_merch_important);
            } else {
                status.setImageResource(R.drawable._ic_merch_standart);
            }
        }
    }

    /**
     * Year times 1000 plus day of year (1 to 366), in the default time zone and locale calendar.
     */
    private int getDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Example: 1 March 2024 gives 2024000 + 61 = 2024061, which is greater than the value for
        // any day of 2023.
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Holds the views of item_merch_standard, found once per holder so that binding does not
     * search the view tree again.
     */
    static class StandardViewHolder extends RecyclerView.ViewHolder {
        ImageView mStatusIcon;
        TextView mStandardName;
        ImageView mMenuButton;
        TextView mStandardEvaluations;
        TextView mStandardDate;
        LinearLayoutCompat viewGroup;

        public StandardViewHolder(View itemView) {
            super(itemView);
            mStatusIcon = (ImageView) itemView.findViewById(R.id.frg_merch_item_status);
            mStandardName = (TextView) itemView.findViewById(R.id.frg_merch_standard_item_title);
            mMenuButton = (ImageView) itemView.findViewById(R.id.frg_merch_item_standard_menu);
            mStandardEvaluations = (TextView) itemView.findViewById(R.id.frg_merch_item_standard_evals);
            mStandardDate = (TextView) itemView.findViewById(R.id.frg_merch_item_standard_date);
            viewGroup = (LinearLayoutCompat) itemView.findViewById(R.id.frg_merch_item_container);
        }
    }
}
