/*
 * Renders the rows of one UPL list: an optional pentagon highlight image, the item name, the
 * quantity, and min and max shown to two decimals. The UplModel passed at construction decides
 * which columns are hidden when a row is first inflated. Its uplId is also used to look up each
 * row's highlight.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.UPLHilightProvider;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UplListAdapter extends EntityListAdapter<UplListModel> {

    private UplModel mUpl;

    protected UplListAdapter(Context context, List<UplListModel> items, UplModel upl) {
        super(context, items);
        mUpl = upl;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_upl_list_row, null);
        view.setTag(new ViewHolder(view));
        // Visibility is set once per inflated row rather than in bindView, because it depends only
        // on mUpl, which is the same for every row.
        initColumnVisibility(view);
        return view;

    }

    @Override
    protected void bindView(View view, int position) {
        UplListModel item = getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The pentagon drawable takes a list, which here holds at most the one highlight for this
        // item in this UPL.
        List<UPLHilightProvider.UPLHilightItem> uplHilightItemList = new ArrayList<>();
        UPLHilightProvider.UPLHilightItem uplHilightItem = UPL.getUPLHilightItem(item.id, mUpl.uplId);
        if (uplHilightItem != null) {
            uplHilightItemList.add(uplHilightItem);
        }
        Drawable uplDrawable = UPL.getUPLDrawablePentagon(false, uplHilightItemList);
        // When no drawable comes back, the image is collapsed so no empty gap is left.
        viewHolder.image.setVisibility((uplDrawable == null) ? View.GONE : View.VISIBLE);
        viewHolder.image.setImageDrawable(uplDrawable);
        viewHolder.name.setText(item.name);
        viewHolder.quantity.setText(String.valueOf(item.qty));
        // A qty below zero blanks min and max but still prints the quantity. Example: qty 3 with
        // min 1.5 shows "1.50", while qty -1 shows "-1" and empty min and max cells.
        // Locale.ENGLISH keeps a dot as the decimal separator.
        viewHolder.min.setText((item.qty > -1) ? String.format(Locale.ENGLISH, "%.2f", item.min) : "");
        viewHolder.max.setText((item.qty > -1) ? String.format(Locale.ENGLISH, "%.2f", item.max) : "");
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id -1, so the id passed to click listeners carries no meaning, and
        // UplListFragment uses the position instead.
        return -1;
    }

    private void initColumnVisibility(View itemView) {
        View quantity = itemView.findViewById(R.id.item_upl_list_row_quantity);
        View min = itemView.findViewById(R.id.item_upl_list_row_min);
        View max = itemView.findViewById(R.id.item_upl_list_row_max);
        // For these five list types min and max are hidden, and any other type keeps the layout's
        // visibility. UplListFragment.initColumnVisibility applies the same rule to the header, so
        // both must change together to keep the columns aligned.
        if (mUpl.typeId == EUplType.eUplMustList.getValue() ||
                mUpl.typeId == EUplType.eUplContractList.getValue() ||
                mUpl.typeId == EUplType.eUplTargetList.getValue() ||
                mUpl.typeId == EUplType.eUplPlan.getValue() ||
                mUpl.typeId == EUplType.eUplSorting.getValue()) {
            min.setVisibility(View.GONE);
            max.setVisibility(View.GONE);

            if (mUpl.typeId == EUplType.eUplMustList.getValue()) {
                EUplObjectType objectType = EUplObjectType.fromInt(mUpl.uplObjectType);
                quantity.setVisibility(objectType != EUplObjectType.eUplObjectTypeUnknown && objectType != EUplObjectType.eUplObjectTypePos ?
                        View.VISIBLE : View.GONE
                );
            }
        }
    }

    private static class ViewHolder {

        ImageView image;
        TextView name;
        TextView quantity;
        TextView min;
        TextView max;

        public ViewHolder(View itemView) {
            image = itemView.findViewById(R.id.item_upl_list_row_image);
            name = itemView.findViewById(R.id.item_upl_list_row_column_name);
            quantity = itemView.findViewById(R.id.item_upl_list_row_quantity);
            min = itemView.findViewById(R.id.item_upl_list_row_min);
            max = itemView.findViewById(R.id.item_upl_list_row_max);
        }
    }
}
