/*
 * Shows each scanned code as one text row, using the name stored for that code when one exists.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ScannedNFCCodesAdapter extends EntityListAdapter<DbScannedCodes.ScannedCodesModel>
{
    protected ScannedNFCCodesAdapter(Context context, List<DbScannedCodes.ScannedCodesModel> list)
    {
        super(context, list);
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_scancode_list_row, null);

        ViewHolder holder = new ViewHolder();
        // The holder caches the text view so bindView does not look it up again on reused rows.
        holder.scanPOSName = view.findViewById(R.id.scan_code);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        DbScannedCodes.ScannedCodesModel qr = getItem(position);
        String name = DbScannedCodes.getNameByScanCode(qr.scanCode);
        // An empty name from getNameByScanCode falls back to the raw scan code.
        holder.scanPOSName.setText(name.length() == 0 ? qr.scanCode : name);

    }

    private static class ViewHolder
    {
        TextView scanPOSName;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id -1, so item ids cannot tell rows apart.
        return -1;
    }
}
