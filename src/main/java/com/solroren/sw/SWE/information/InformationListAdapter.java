/*
 * A list adapter that binds information messages to row views cached through a ViewHolder in each
 * view's tag. New messages show a bold short name and an unread icon, with different icons for
 * messages flagged readOnLogin. Rows with content show an attachment icon that spins while the
 * content is not ready. When the name or short name is cut off, a show more link expands or
 * collapses both texts together.
 */
package com.solroren.sw.SWE.information;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.information.InformationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.utils.TextViewUtil;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

import kotlin.Unit;

public class InformationListAdapter extends EntityListAdapter<InformationListModel> {

    private Context mContext;

    protected InformationListAdapter(Context context, List<InformationListModel> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means layout parameters declared on the row's root element
        // are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_information_row, null);
        // The holder stored in the tag is read back in bindView, so findViewById runs once per
        // inflated view rather than on every bind.
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * Called for both text views, and both calls share one show more link whose click toggles both
     * texts together. Trace: collapsed at 2 and 1 lines, a tap sets both to unlimited and the
     * label to show less; the next tap finds neither at its limit and restores 2 and 1.
     */
    private void handleShowMoreItem(TextView textView, ViewHolder viewHolder) {
        TextViewUtil.isEllipsized(textView, isEllipsized -> {
            if (isEllipsized) {
                viewHolder.showMore.setVisibility(View.VISIBLE);
                viewHolder.showMore.setOnClickListener(v -> {
                    if (viewHolder.informationName.getMaxLines() == 2 || viewHolder.informationShortName.getMaxLines() == 1) {
                        viewHolder.informationName.setMaxLines(Integer.MAX_VALUE);
                        viewHolder.informationShortName.setMaxLines(Integer.MAX_VALUE);
                        viewHolder.showMore.setText(R.string.label_show_less);
                    } else {
                        viewHolder.informationName.setMaxLines(2);
                        viewHolder.informationShortName.setMaxLines(1);
                        viewHolder.showMore.setText(R.string.label_show_more);
                    }
                });
            } else {
                viewHolder.informationName.setMaxLines(2);
                viewHolder.informationShortName.setMaxLines(1);
            }
            // The callback is a Kotlin function returning Unit, so Java code must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void bindView(View view, int i) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        InformationListModel informationsListItem = mCollection.get(i);
        // Any view status other than the new-message constant counts as read.
        boolean isRead = informationsListItem.viewStatus != DbInformation.NEW_INFORMATION_MESSAGE;

        viewHolder.informationShortName.setText(informationsListItem.info_ShortName);
        viewHolder.informationShortName.setTypeface(null, isRead ? Typeface.NORMAL : Typeface.BOLD);

        viewHolder.informationName.setText(informationsListItem.info_Name);
        viewHolder.informationDestination.setText(informationsListItem.informationDestinationName);
        viewHolder.informationType.setText(informationsListItem.informationTypeName);

        handleShowMoreItem(viewHolder.informationName, viewHolder);

        handleShowMoreItem(viewHolder.informationShortName, viewHolder);

        // Four icons, chosen by read state and readOnLogin.
        if (isRead) viewHolder.isReadImage.setImageResource(informationsListItem.readOnLogin ? R.drawable.icon_read_recommended : R.drawable._ic_mail_view);
        else viewHolder.isReadImage.setImageResource(informationsListItem.readOnLogin ? R.drawable.icon_unread_recommended : R.drawable._ic_new_mail);

        if (informationsListItem.isLoadContent) {
            // Views are recycled, so an animator left from a previous item is ended and cleared
            // before this row's state is applied.
            if (viewHolder.animator != null) {
                viewHolder.animator.end();
                ((View) viewHolder.animator.getTarget()).clearAnimation();
                viewHolder.animator = null;
            }

            if (informationsListItem.readyToUse) {
                viewHolder.isContentExist.setImageResource(R.drawable._ic_attachment);
            } else {
                viewHolder.isContentExist.setImageResource(R.drawable._ic_attachment_loading);
                // Rotates from 0.5 to 360 degrees every 700 ms, repeating forever; the linear
                // interpolator keeps the spin at constant speed.
                viewHolder.animator = ObjectAnimator.ofFloat(viewHolder.isContentExist, "rotation", 0.5f, 360f);
                viewHolder.animator.setRepeatCount(ObjectAnimator.INFINITE);
                viewHolder.animator.setInterpolator(new LinearInterpolator());
                viewHolder.animator.setDuration(700);
                viewHolder.animator.start();
            }
        } else {
            // A resource id of 0 clears the image, so rows without content show no attachment
            // icon.
            viewHolder.isContentExist.setImageResource(0);
        }
    }


    @Override
    public long getItemId(int position) {
        // Returns the same id for every position.
        return -1;
    }

    /**
     * Caches the row's child views and the running animator, so a later bind can stop the
     * animation.
     */
    private class ViewHolder {

        ObjectAnimator animator;
        ImageView isReadImage;
        TextView informationShortName;
        TextView informationName;
        TextView showMore;
        TextView informationDestination;
        TextView informationType;
        ImageView isContentExist;

        public ViewHolder(View view) {
            isReadImage = view.findViewById(R.id.item_information_row_isRead);
            informationShortName = view.findViewById(R.id.item_information_row_short_name);
            informationName = view.findViewById(R.id.item_information_row_name);
            showMore = view.findViewById(R.id.item_information_show_more);
            informationDestination = view.findViewById(R.id.item_information_row_destination);
            informationType = view.findViewById(R.id.item_information_row_type);
            isContentExist = view.findViewById(R.id.item_information_row_isContentExist);
        }
    }
}
