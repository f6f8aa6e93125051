/*
 * Turns a list of scanned-code models into list rows, each showing the model's scanCode text.
 * newView inflates a row and stores a ViewHolder in its tag, and bindView later reads that holder
 * to fill in the text for a given position. Every row reports the same item id.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ScannedCodesAdapter extends EntityListAdapter<DbScannedCodes.ScannedCodesModel>
{
    protected ScannedCodesAdapter(Context context, List<DbScannedCodes.ScannedCodesModel> list) {
        super(context, list);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The row is inflated with no parent, so the attributes of its root layout are not
        // resolved against the list.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_scancode_list_row, null);
        final ViewHolder holder = new ViewHolder();
        holder.scanCode = view.findViewById(R.id.scan_code);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        // Relies on the holder that newView stored in the tag, so only views built by newView can
        // be bound here.
        ViewHolder holder = (ViewHolder) view.getTag();
        DbScannedCodes.ScannedCodesModel model = mCollection.get(position);
        holder.scanCode.setText(model.scanCode);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns -1, so item ids cannot tell rows apart.
        return -1;
    }

    private static class ViewHolder {
        TextView scanCode;
    }
}
