/*
 * Adapts a list of PromoModel items for a spinner-style view, labelling each by its external code
 * and identifying it by promo id. The closed view and the dropdown use the same label rule: id 0
 * shows empty text, a null or empty code shows "None", and any other item shows its code. For
 * example, id 7 with code "A1" shows "A1". getItemId and getItemPositionByID map between positions
 * and promo ids.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PromoIdListAdapter extends EntityListAdapter<PromoModel> {
    public PromoIdListAdapter(Context context, List<PromoModel> objects) {
        super(context, objects);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The layout's root must be a TextView, because bindView casts the row to one.
        return (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, parent, false);
    }

    @Override
    protected void bindView(View itemLayout, int position) {
        ((TextView)itemLayout).setText(getItem(position).mPromoId==0 ? "" : (getItem(position).mExternalCode != null && !getItem(position).mExternalCode.isEmpty() ? getItem(position).mExternalCode : "None" ));
    }

    @Override
    public long getItemId(int position) {
        return (mCollection.get(position)).mPromoId;
    }

    /**
     * Linear scan that returns the first position whose promo id matches, or -1 when none does.
     */
    public int getItemPositionByID(long ID){
        for (int i = 0; i < mCollection.size(); i++){
            if ((mCollection.get(i)).mPromoId==ID) return i;
        }
        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new dropdown row is made multi-line once, and reused rows keep that setting.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setSingleLine(false);
        }
        ((TextView)convertView.findViewById(android.R.id.text1))
                .setText(getItem(position).mPromoId==0 ? "" : (getItem(position).mExternalCode!= null && !getItem(position).mExternalCode.isEmpty() ? getItem(position).mExternalCode : "None" ));
        // Height is reset to wrap content on every call, so rows with long, wrapped codes can grow
        // past a single line.
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }
}
