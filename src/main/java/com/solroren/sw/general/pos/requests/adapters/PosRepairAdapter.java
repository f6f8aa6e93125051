/*
 * Binds repair request items to list rows showing request number, creation date, status text,
 * breakages and a status icon. The status text comes from a map built once from
 * PosRequestStatusUtility.getFullStatusMap and looked up by each item's status code, which also
 * picks the icon. newView inflates the row and stores a ViewHolder as its tag, which bindView
 * reads back.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.requests.PosRequestStatusUtility;

import java.util.LinkedHashMap;
import java.util.List;

public class PosRepairAdapter extends EntityListAdapter<PosRepairItemModel> {

    /**
     * Keyed by status code; a code with no entry yields null from get.
     */
    LinkedHashMap<Integer, String> mBreakagesMap;
    private final boolean mIsReviewMode;
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    public PosRepairAdapter(Context context, List<PosRepairItemModel> objects, boolean isReviewMode) {
        super(context, objects);
        mIsReviewMode = isReviewMode;
        mBreakagesMap = PosRequestStatusUtility.getFullStatusMap(context);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_repair_request_row, null);
        ViewHolder holder = new ViewHolder();

        holder.mRequestNumberTextView = v.findViewById(R.id.item_pos_repair_request_no);
        holder.mCreationDateTextView = v.findViewById(R.id.item_pos_repair_creation_date);
        holder.mRequestStatusTextView = v.findViewById(R.id.item_pos_repair_request_status);
        holder.mBreakagesTextView = v.findViewById(R.id.item_pos_repair_breakages);
        holder.mMenuView = v.findViewById(R.id.item_pos_spare_part_menu);
        holder.mRepairStatusIndicator = v.findViewById(R.id.item_pos_repair_request_status_indicator);

        // INVISIBLE keeps the indicator's space in the layout, and bindView still sets its image,
        // so BAT mode only stops it from being displayed.
        if (mBatMode) {
            holder.mRepairStatusIndicator.setVisibility(View.INVISIBLE);
        }

        v.setTag(holder);

        return v;
    }

    @Override
    protected void bindView(View v, int i) {
        ViewHolder holder = (ViewHolder) v.getTag();
        PosRepairItemModel currentItem = getItem(i);

        // String.valueOf turns the id into text, so it is shown as digits rather than passed to
        // the setText overload that takes a resource id.
        holder.mRequestNumberTextView.setText(String.valueOf(currentItem.mRequestId));
        holder.mRequestStatusTextView.setText(mBreakagesMap.get(currentItem.mStatus));
        holder.mCreationDateTextView.setText(currentItem.mCreationDate);
        holder.mBreakagesTextView.setText(currentItem.mBreakages);

        // Status 4 gets the edit icon, status 5, -1 or 15 gets the normal equipment icon, and any
        // other code gets the view icon; for example, status 7 falls to the last branch.
        if (currentItem.mStatus == 4) {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_edit_header);
        } else if (currentItem.mStatus == 5 ||
                currentItem.mStatus == -1 ||
                currentItem.mStatus == 15) {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_equipment_normal_header);
        } else {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_view_header);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1, so ids from this adapter cannot identify an item.
        return -1;
    }

    static class ViewHolder {
        TextView mRequestNumberTextView;
        TextView mCreationDateTextView;
        TextView mRequestStatusTextView;
        TextView mBreakagesTextView;
        ImageView mMenuView;
        ImageView mRepairStatusIndicator;
    }
}
