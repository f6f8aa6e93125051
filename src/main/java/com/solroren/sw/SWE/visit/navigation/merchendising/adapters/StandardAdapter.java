/*
 * Shows each merchandising standard as a card with its name, date range and a popup menu, and
 * beneath it one inflated row per sub-item with title, type name, photo and content buttons, an
 * evaluation count and a status icon. Menu choices and row clicks pass ids to the click listener
 * set on the base adapter. The status icon depends on mFilterType: 0 uses completion and the
 * parent's required flag, while any other value first checks whether the parent standard begins
 * after today.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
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

public class StandardAdapter extends MerchandisingAdapter
{

    /**
     * Last popup menu built in SalesWorks mode; only assigned in this class.
     */
    private Menu mOptionsMenu;

    public StandardAdapter(Context context, int filterType)
    {
        super(context, filterType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_merch_standard, parent, false);
        return new StandardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MerchandisingStandardModel item = getItem(position);
        StandardViewHolder standardViewHolder = (StandardViewHolder) holder;
        standardViewHolder.mStandardName.setText(item.mFpStdName);
        standardViewHolder.mStandardDate.setText(String.format("%s - %s", item.getStartTimeStr(), item.getEndTimeStr()));
        // The menu is rebuilt on every click, so its enabled states reflect the item at that
        // moment.
        standardViewHolder.mMenuButton.setOnClickListener(anchor -> {
            PopupMenu popupMenu = new PopupMenu(mContext, anchor);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId())
                {
                    case MERCH_MENU_STANDARD_PHOTO:
                        mListener.onStandardContentClick(item.mFpStdId);
                        break;
                    case MERCH_MENU_STANDARD_COMMENT:
                        mListener.onStandardCommentClick(item.mDescription);
                        break;
                    case MERCH_MENU_STANDARD_CONTENT:
                        // The first id is read again through the bound position when clicked, the
                        // second comes from the item captured at bind time.
                        mListener.onContentClick(getItem(position).mFpStdId, item.mFpStdId);
                        break;
                }
                return true;
            });
            Menu menu = popupMenu.getMenu();

            // Photo is enabled only when the standard's content flag is 1, comment only when a
            // description exists.
            menu.add(Menu.NONE, MERCH_MENU_STANDARD_PHOTO, Menu.NONE, R.string.label_merchandising_menu_mht_title)
                .setEnabled(item.mFpStdHasContent == 1);
            menu.add(Menu.NONE, MERCH_MENU_STANDARD_COMMENT, Menu.NONE, R.string.label_merchandising_menu_standard_comment)
                .setEnabled(!TextUtils.isEmpty(item.mDescription));
            // The content entry is added only in SalesWorks mode, and MerchandisingUtils sets its
            // state from the two standard ids.
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            {
                menu.add(Menu.NONE, MERCH_MENU_STANDARD_CONTENT, Menu.NONE, R.string.label_merchandising_menu_standard_content);
                mOptionsMenu = menu;
                MerchandisingUtils.changeMenuItemState(menu, MERCH_MENU_STANDARD_CONTENT, getItem(position).mFpStdId, item.mFpStdId);
            }
            popupMenu.show();
        });
        // The card's own status icon is always hidden; status is shown on each sub-item row.
        standardViewHolder.mStatusIcon.setVisibility(View.GONE);

        List<MerchandisingStandardModel> subItems = item.getSubItems();
        // Holders are recycled, so rows left from an earlier binding must be removed before adding
        // this item's sub-items.
        standardViewHolder.viewGroup.removeAllViews();
        if (subItems != null && !subItems.isEmpty())
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < subItems.size(); i++)
            {
                MerchandisingStandardModel subItem = subItems.get(i);
                View view = inflater.inflate(R.layout.merch_include_facing_place, null, false);

                bindFacingPlace(view, item, subItem);

                standardViewHolder.viewGroup.addView(view);
            }
        }
    }

    private void bindFacingPlace(View view, MerchandisingStandardModel parentItem, MerchandisingStandardModel item)
    {
        TextView itemTitle = view.findViewById(R.id.frg_merch_item_title);
        TextView itemSubtitle = view.findViewById(R.id.frg_merch_item_subtitle);
        ImageView fpContent = view.findViewById(R.id.frg_merch_item_fp_content);
        TextView standardEvals = view.findViewById(R.id.frg_merch_item_standard_evals);
        ImageView status = view.findViewById(R.id.frg_merch_item_status);
        ImageView fpPhoto = view.findViewById(R.id.frg_merch_item_fp_photo);

        // A row click sends the sub-item's type and standard ids, the parent standard id and
        // whether the parent is required.
        view.setOnClickListener(v -> {
            if (mListener != null)
                mListener.onFacingPlaceClick(item.mFpTypeId, item.mFpStdId, parentItem.mFpStdId, parentItem.mStdIsRequired == 1);
        });

        itemTitle.setText(item.mFpStdName);
        itemSubtitle.setText(item.mFpTypeName);

        if (item.mFpStdHasContent == 1)
        {
            // The photo button appears only when the sub-item's content flag is 1.
            fpPhoto.setOnClickListener(v -> mListener.onFacingPlacePhotoClick(v, item.mFpStdId));
            fpPhoto.setVisibility(View.VISIBLE);
        } else
            fpPhoto.setVisibility(View.GONE);

        // The content button follows the preference read when the base adapter was built.
        if (mIsFpContentEnabled)
        {
            fpContent.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onFacingPlaceContentClick(v, item.mFpStdId);
            });
            fpContent.setVisibility(View.VISIBLE);
        } else
            fpContent.setVisibility(View.GONE);

        // For example resolved 2 of 5 gives "2/5" with the first character, the resolved part,
        // coloured; resolved 12 of 15 colours the first two characters.
        String evalStr = String.format("%s/%s", item.mResolvedCount, item.mAllCount);
        if (item.mResolvedCount < item.mAllCount)
        {
            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append(evalStr);
            String mResolvedEvalStr = String.valueOf(item.mResolvedCount);
            str.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_black_250)), 0, mResolvedEvalStr.length(), 33);
            standardEvals.setText(str, TextView.BufferType.SPANNABLE);
        } else
        {
            // At or above the total the whole text takes the regular colour.
            standardEvals.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
            standardEvals.setText(evalStr);
        }

        if (mFilterType == 0)
        {
            // Filter type 0: tick when all evaluations are resolved, else important when the
            // parent standard is required, else the plain standard icon.
            if (item.mResolvedCount == item.mAllCount)
                status.setImageResource(R.drawable._ic_merch_tick);
            else if (parentItem.mStdIsRequired == 1)
                status.setImageResource(R.drawable._ic_merch_important);
            else
                status.setImageResource(R.drawable._ic_merch_standart);
        } else
        {
            // Other filter types check the future start first, and then use the sub-item's own
            // required flag instead of the parent's.
            Date currentDate = new Date();
            // The calendar day, year included, is compared. For example, begin day 40 and today
            // day 35 of the same year shows the future icon.
            if (getDay(JulianDay.julianDayToDate(parentItem.mStdBeginTime)) > getDay(currentDate))
                status.setImageResource(R.drawable._ic_merch_in_future);
            else if (item.mResolvedCount == item.mAllCount)
                status.setImageResource(R.drawable._ic_merch_tick);
            else if (item.mStdIsRequired == 1)
                status.setImageResource(R.drawable._ic_merch_important);
            else
                status.setImageResource(R.drawable._ic_merch_standart);
        }
    }

    /**
     * Year times 1000 plus day of year (1 to 366), in the default calendar and time zone.
     */
    private int getDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Day of year never reaches 1000, so a later year always gives a larger number than any
        // day of an earlier year.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Caches the card views, looked up once for each inflated card; viewGroup holds the sub-item
     * rows.
     */
    static class StandardViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayoutCompat viewGroup;
        TextView mStandardName;
        TextView mStandardEvaluations;
        ImageView mStatusIcon;
        ImageView mMenuButton;
        TextView mStandardDate;

        public StandardViewHolder(View itemView)
        {
            super(itemView);
            mStatusIcon = itemView.findViewById(R.id.frg_merch_item_status);
            mStandardName = itemView.findViewById(R.id.frg_merch_standard_item_title);
            mMenuButton = itemView.findViewById(R.id.frg_merch_item_standard_menu);
            mStandardEvaluations = itemView.findViewById(R.id.frg_merch_item_standard_evals);
            mStandardDate = itemView.findViewById(R.id.frg_merch_item_standard_date);
            viewGroup = itemView.findViewById(R.id.frg_merch_item_container);
        }
    }

    /**
     * Popup menu item ids, used both when adding entries and in the click switch, so they must
     * stay distinct.
     */
    private static final int MERCH_MENU_STANDARD_PHOTO = 0;
    private static final int MERCH_MENU_STANDARD_COMMENT = 1;
    private static final int MERCH_MENU_STANDARD_CONTENT = 2;
}
