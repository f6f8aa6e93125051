/*
 * Binds facing place rows into a RecyclerView and, inside each row, builds one nested view per
 * sub-standard from the model's sub-item list. Row and standard clicks, the photo and content
 * buttons, and a per-standard popup menu are all forwarded to mListener, which comes from the base
 * class. Each standard shows a "resolved/all" evaluation count and a status icon. The icon is
 * chosen from those counts and the required flag. When mFilterType is not 0, a standard that
 * begins after today first gets a "future" icon and loses its click handler.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.utils.MerchandisingUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FacingPlaceAdapter extends MerchandisingAdapter
{
    /**
     * Each value is both the item id passed to menu.add and a case of the popup switch, so each id
     * maps to exactly one listener call.
     */
    private static final int MERCH_MENU_STANDARD_CONTENT        = 2;
    private static final int MERCH_MENU_STANDARD_COMMENT        = 1;
    private static final int MERCH_MENU_STANDARD_PHOTO          = 0;

    /**
     * Only assigned in SalesWorks mode, to the menu of the most recently opened standard popup.
     */
    private Menu mOptionsMenu;
    public FacingPlaceAdapter(Context context, int FilterType)
    {
        super(context, FilterType);
    }

    @Override
    public FacingPlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_merch_facing_place, viewGroup, false);
        return new FacingPlaceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        FacingPlaceViewHolder holder = (FacingPlaceViewHolder) viewHolder;

        final MerchandisingStandardModel fpModel = getItem(position);
        holder.title.setText(fpModel.mFpStdName);
        holder.subtitle.setText(fpModel.mFpTypeName);

        // The photo button is shown and wired only when the facing place has content (flag 1);
        // otherwise it is hidden and its old listener stays attached.
        if (fpModel.mFpStdHasContent == 1)
        {
            holder.facingPlacePhoto.setOnClickListener(v -> mListener.onFacingPlacePhotoClick(v, fpModel.mFpStdId));
            holder.facingPlacePhoto.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.facingPlacePhoto.setVisibility(View.GONE);
        }
        // mIsFpContentEnabled comes from the base class and applies the same way to every row.
        if (mIsFpContentEnabled)
        {
            holder.facingPlaceContent.setOnClickListener(v ->
            {
                if (mListener != null)
                    mListener.onFacingPlaceContentClick(v, fpModel.mFpStdId);
            });
            holder.facingPlaceContent.setVisibility(View.VISIBLE);
        }
        else
            holder.facingPlaceContent.setVisibility(View.GONE);

        // The row-level count and status icon are always hidden, because the nested standard views
        // show their own count and icon.
        holder.standardEvaluations.setVisibility(View.GONE);
        holder.mStatusIcon.setVisibility(View.GONE);

        List<MerchandisingStandardModel> listSub = fpModel.getSubItems();
        // Holders are recycled, so the nested standard views of a previously bound item must be
        // removed first or they would pile up.
        holder.viewGroup.removeAllViews();
        if (listSub != null && !listSub.isEmpty())
        {
            LayoutInflater li = LayoutInflater.from(mContext);
            for (int i = 0; i < listSub.size(); i++)
            {
                MerchandisingStandardModel stdModel = listSub.get(i);
                // Inflating with a null root drops the layout's root layout_* attributes, so
                // addView applies the container's default layout params.
                View v = li.inflate(R.layout.merch_include_standard, null, false);
                bindStandard(v, fpModel, stdModel);
                holder.viewGroup.addView(v);
            }
        }
    }

    /**
     * Fills one freshly inflated standard view: its title, its time range, the click that opens
     * the standard, the popup menu, the count text and the status icon.
     */
    private void bindStandard(View v, MerchandisingStandardModel fpModel, MerchandisingStandardModel stdModel)
    {
        ImageView mIvStatusIcon = v.findViewById(R.id.frg_merch_item_status);
        TextView title = v.findViewById(R.id.frg_merch_standard_item_title);
        ImageView iconMenu = v.findViewById(R.id.frg_merch_item_standard_menu);
        TextView standardEvaluations = v.findViewById(R.id.frg_merch_item_standard_evals);
        TextView date = v.findViewById(R.id.frg_merch_item_standard_date);

        // The click reports the facing place type id, the facing place id, the standard id and
        // whether the standard is required.
        v.setOnClickListener(v1 -> {
            if (mListener != null)
                mListener.onStandardClick(fpModel.mFpTypeId, fpModel.mFpStdId, stdModel.mFpStdId, stdModel.mStdIsRequired == 1);
        });

        title.setText(stdModel.mFpStdName);
        date.setText(String.format("%s - %s", stdModel.getStartTimeStr(), stdModel.getEndTimeStr()));
        // A new popup is built on every tap, so each item's enabled state reflects the model at
        // that moment: the first item needs the content flag and the second needs a non-empty
        // description.
        iconMenu.setOnClickListener(v13 -> {
            PopupMenu popup = new PopupMenu(mContext, v13);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId())
                {
                    case MERCH_MENU_STANDARD_PHOTO:
                        mListener.onStandardContentClick(stdModel.mFpStdId);
                        break;
                    case MERCH_MENU_STANDARD_COMMENT:
                        mListener.onStandardCommentClick(stdModel.mDescription);
                        break;
                    case MERCH_MENU_STANDARD_CONTENT:
                        mListener.onContentClick(fpModel.mFpStdId, stdModel.mFpStdId);
                        break;
                }
                return true;
            });
            Menu menu = popup.getMenu();
            menu.add(0, MERCH_MENU_STANDARD_PHOTO, 0, R.string.label_merchandising_menu_mht_title)
                    .setEnabled(stdModel.mFpStdHasContent == 1);
            menu.add(0, MERCH_MENU_STANDARD_COMMENT, 0, R.string.label_merchandising_menu_standard_comment)
                    .setEnabled(!TextUtils.isEmpty(stdModel.mDescription));
            // The third item exists only in SalesWorks mode, and MerchandisingUtils decides its
            // state from the facing place and standard ids.
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            {
                menu.add(0, MERCH_MENU_STANDARD_CONTENT, 0, R.string.label_merchandising_menu_standard_content);
                mOptionsMenu = menu;
                MerchandisingUtils.changeMenuItemState(menu, MERCH_MENU_STANDARD_CONTENT, fpModel.mFpStdId, stdModel.mFpStdId);
            }
            popup.show();
        });

        // For 3/5 (resolved below all), only the first strResult.length() = 1 character, "3", is
        // colored with _color_black_250. For 5/5, the whole text gets c__text_color_950.
        String str = String.format("%s/%s", stdModel.mResolvedCount, stdModel.mAllCount);
        if (stdModel.mResolvedCount < stdModel.mAllCount)
        {
            SpannableStringBuilder spanStr = new SpannableStringBuilder();
            spanStr.append(str);
            String strResult = String.valueOf(stdModel.mResolvedCount);
            spanStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_black_250)), 0, strResult.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            standardEvaluations.setText(spanStr, TextView.BufferType.SPANNABLE);
        }
        else
        {
            standardEvaluations.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
            standardEvaluations.setText(str);
        }
        standardEvaluations.setVisibility(View.VISIBLE);

        // Filter 0: tick if every evaluation is resolved, else the important icon if the standard
        // is required, else the standard icon.
        if (mFilterType == 0)
        {
            if (stdModel.mResolvedCount == stdModel.mAllCount)
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_tick);
            else
            if (stdModel.mStdIsRequired == 1)
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_important);
            else
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_standart);
        }
        else
        {
            // mStdBeginTime holds a Julian day number, which is converted to a Date and compared
            // with the current time.
            Date dateBeginStd = JulianDay.julianDayToDate(stdModel.mStdBeginTime);
            Date curDate = new Date();
            
            // Only the calendar day (year and day of year) of each date is compared, so the time of day is ignored.
            if (getDay(dateBeginStd) > getDay(curDate))
            {
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_in_future);
                // The standard's click listener is removed so a standard beginning after today
                // can't be opened. The menu icon stays active.
                v.setOnClickListener(null);
            }
            else
            if (stdModel.mResolvedCount == stdModel.mAllCount)
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_tick);
            else
            if (stdModel.mStdIsRequired == 1)
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_important);
            else
                mIvStatusIcon.setImageResource(R.drawable._ic_merch_standart);

        }
    }

    /**
     * Year and day of year as year * 1000 + day (day starting at 1), in the default calendar and time zone.
     */
    private int getDay(Date date)
    {
        // A day of year is at most 366, which is below 1000, so these values order correctly
        // across years. For example, 1 February 2024 gives 2024*1000+32 = 2024032, which is less
        // than 2025001.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Caches the row's views. mStatusIcon and standardEvaluations use the same ids as the nested
     * standard layout but are found here in the row layout.
     */
    static class FacingPlaceViewHolder extends RecyclerView.ViewHolder
    {
        ImageView mStatusIcon;
        TextView title;
        TextView subtitle;
        ImageView facingPlacePhoto;
        ImageView facingPlaceContent;
        TextView standardEvaluations;
        LinearLayoutCompat viewGroup;

        public FacingPlaceViewHolder(View v)
        {
            super(v);
            mStatusIcon = v.findViewById(R.id.frg_merch_item_status);
            title = v.findViewById(R.id.frg_merch_item_title);
            subtitle = v.findViewById(R.id.frg_merch_item_subtitle);
            viewGroup = v.findViewById(R.id.frg_merch_item_container);
            facingPlaceContent = v.findViewById(R.id.frg_merch_item_fp_content);
            standardEvaluations = v.findViewById(R.id.frg_merch_item_standard_evals);
            facingPlacePhoto = v.findViewById(R.id.frg_merch_item_fp_photo);
        }
    }

}
