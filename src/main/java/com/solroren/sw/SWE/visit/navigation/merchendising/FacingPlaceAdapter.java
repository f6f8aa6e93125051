/*
 * Binds a list of facing places in a RecyclerView, each expanding into a nested list of standard
 * rows. The data list, context, click listener and filter type come from MerchandisingAdapter.
 * onBindViewHolder fills the facing-place header, then inflates a standard row for each sub-item
 * and passes it to bindStandard. bindStandard wires the row click and the popup menu to the
 * listener and picks a status icon. When the filter type is not 0, it first uses getDay to check
 * whether the standard begins after today.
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

public class FacingPlaceAdapter extends MerchandisingAdapter {

    /**
     * Used as menu item ids when the popup menu is built and matched again in its click switch, so
     * the two places must agree.
     */
    private static final int MERCH_MENU_STANDARD_PHOTO = 0;
    private static final int MERCH_MENU_STANDARD_COMMENT = 1;

    public FacingPlaceAdapter(Context context, int filterType) {
        super(context, filterType);
    }

    @Override
    public FacingPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still gives the root its layout parameters.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_facing_place, parent, false);
        return new FacingPlaceViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FacingPlaceViewHolder viewHolder = (FacingPlaceViewHolder) holder;
        final MerchandisingStandardModel fpModel = getItem(position);
        viewHolder.title.setText(fpModel.mFpStdName);
        viewHolder.subtitle.setText(fpModel.mFpTypeName);

        // The photo button is shown and wired only when the facing place's content flag is 1;
        // otherwise it is GONE and takes no space.
        if (fpModel.mFpStdHasContent == 1) {
            viewHolder.facingPlacePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFacingPlacePhotoClick(v, fpModel.mFpStdId);
                }
            });
            viewHolder.facingPlacePhoto.setVisibility(View.VISIBLE);
        } else {
            viewHolder.facingPlacePhoto.setVisibility(View.GONE);
        }

        viewHolder.facingPlaceContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFacingPlaceContentClick(v, fpModel.mFpStdId);
                }
            }
        });

        // The header's own evaluation text and status icon are hidden because counts and status
        // are shown per standard in the nested rows.
        viewHolder.standardEvaluations.setVisibility(View.GONE);
        viewHolder.mStatusIcon.setVisibility(View.GONE);

        List<MerchandisingStandardModel> subItems = fpModel.getSubItems();
        // Holders are reused, so child rows from the item bound here before are cleared first;
        // without this, rows from several items would pile up.
        viewHolder.viewGroup.removeAllViews();
        if (subItems != null && !subItems.isEmpty()) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            for (int i = 0; i < subItems.size(); i++) {
                final MerchandisingStandardModel standardModel = subItems.get(i);
                // Inflated with no parent, so the layout_ attributes on the included root are not
                // applied from its XML.
                View rootView = layoutInflater.inflate(R.layout.merch_include_standard, null, false);
                bindStandard(rootView, fpModel, standardModel);
                viewHolder.viewGroup.addView(rootView);
            }
        }
    }

    /**
     * Fills one nested standard row; fpModel is the parent facing place and supplies the type and
     * facing-place ids for the click, while standardModel supplies the name, dates, counts and
     * menu state.
     */
    private void bindStandard(View rootView, final MerchandisingStandardModel fpModel,
                              final MerchandisingStandardModel standardModel) {
        ImageView statusIcon = (ImageView) rootView.findViewById(R.id.frg_merch_item_status);
        TextView standardName = (TextView) rootView.findViewById(R.id.frg_merch_standard_item_title);
        ImageView menuButton = (ImageView) rootView.findViewById(R.id.frg_merch_item_standard_menu);
        TextView standardEvaluations = (TextView) rootView.findViewById(R.id.frg_merch_item_standard_evals);
        TextView standardDate = (TextView) rootView.findViewById(R.id.frg_merch_item_standard_date);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener receives the parent's type id and id, the standard's id, and
                    // whether the standard is required (flag equal to 1).
                    mListener.onStandardClick(fpModel.mFpTypeId, fpModel.mFpStdId, standardModel.mFpStdId, standardModel.mStdIsRequired == 1);
                }
            }
        });

        standardName.setText(standardModel.mFpStdName);
        standardDate.setText(String.format("%s %s", standardModel.getStartTimeStr(), standardModel.getEndTimeStr()));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup menu is built on every tap, so its enabled states follow the model
                // captured when the row was bound.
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
                // Disabled entries are still listed but cannot be chosen: content needs its flag
                // set to 1, and the comment needs a non-empty description.
                menu.add(Menu.NONE, MERCH_MENU_STANDARD_PHOTO, Menu.NONE, R.string.label_merchandising_menu_mht_title)
                        .setEnabled(standardModel.mFpStdHasContent == 1);
                menu.add(Menu.NONE, MERCH_MENU_STANDARD_COMMENT, Menu.NONE, R.string.label_merchandising_menu_standard_comment)
                        .setEnabled(!TextUtils.isEmpty(standardModel.mDescription));
                orderMenu.show();
            }
        });

        // Shows resolved over total, e.g. 3 resolved of 5 gives "3/5".
        standardEvaluations.setText(String.format("%s/%s", standardModel.mResolvedCount, standardModel.mAllCount));
        standardEvaluations.setVisibility(View.VISIBLE);
        // Filter type 0 skips the date check: the icon is a tick when every evaluation is
        // resolved, then important for a required standard, else plain; 5 of 5 resolved gives a
        // tick even when the standard is required.
        if (mFilterType == 0) {
            if (standardModel.mResolvedCount == standardModel.mAllCount) {//done
                statusIcon.setImageResource(R.drawable._ic_merch_tick);
            } else if (standardModel.mStdIsRequired == 1) {//important
                statusIcon.setImageResource(R.drawable._ic_merch_important);
            } else {
                statusIcon.setImageResource(R.drawable._ic_merch_standart);
            }
        } else {
            // For any other filter type the standard's Julian begin time is compared with today
            // first, and a future start takes precedence over the other icons.
            Date todayDate = new Date();
            Date beginDate = JulianDay.julianDayToDate(standardModel.mStdBeginTime);
            // Only the calendar day (year and day of year) is compared. A future row also loses its
            // click listener, so it cannot be opened.
            if (getDay(beginDate) > getDay(todayDate)) { //in future
                statusIcon.setImageResource(R.drawable._ic_merch_in_future);
                rootView.setOnClickListener(null);
            } else if (standardModel.mResolvedCount == standardModel.mAllCount) {//done
                statusIcon.setImageResource(R.drawable._ic_merch_tick);
            } else if (standardModel.mStdIsRequired == 1) {//important
                statusIcon.setImageResource(R.drawable._ic_merch_important);
            } else {
                statusIcon.setImageResource(R.drawable._ic_merch_standart);
            }
        }
    }

    /**
     * Year times 1000 plus day of year (1 to 366), in the default time zone and locale calendar.
     */
    private int getDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The year outweighs the day, so days sort correctly across years: 31 December 2023 gives
        // 2023365 and 1 February 2024 gives 2024032.
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Holds the header views of item_merch_facing_place, found once per holder and reused on every
     * bind.
     */
    static class FacingPlaceViewHolder extends RecyclerView.ViewHolder {
        ImageView mStatusIcon;
        TextView title;
        TextView subtitle;
        LinearLayoutCompat viewGroup;
        ImageView facingPlaceContent;
        TextView standardEvaluations;
        ImageView facingPlacePhoto;

        public FacingPlaceViewHolder(View itemView) {
            super(itemView);
            mStatusIcon = (ImageView) itemView.findViewById(R.id.frg_merch_item_status);
            title = (TextView) itemView.findViewById(R.id.frg_merch_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.frg_merch_item_subtitle);
            viewGroup = (LinearLayoutCompat) itemView.findViewById(R.id.frg_merch_item_container);
            facingPlaceContent = (ImageView) itemView.findViewById(R.id.frg_merch_item_fp_content);
            standardEvaluations = (TextView) itemView.findViewById(R.id.frg_merch_item_standard_evals);
            facingPlacePhoto = (ImageView) itemView.findViewById(R.id.frg_merch_item_fp_photo);
        }
    }
}
