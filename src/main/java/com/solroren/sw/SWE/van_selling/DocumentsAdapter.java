/*
 * Binds van-selling document rows: each DocumentListModel becomes a row with a status icon,
 * number, date and type. Whether the document is the user's own decides the icon, the date pattern
 * and whether the info icon is shown. Each row caches its views in a ViewHolder stored as the view
 * tag, so bindView needs no lookups.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DocumentsAdapter extends EntityListAdapter<DocumentListModel> {
    /**
     * Locale.US fixes the digits and separators of both patterns whatever the device locale is;
     * own documents use the date-time pattern, other documents the date-only one.
     */
    private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    protected DocumentsAdapter(Context context, List<DocumentListModel> collection) {
        super(context, collection);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1 as its id, so item ids cannot tell rows apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_documents_list_row, null);

        holder.mIcon = (ImageView) view.findViewById(R.id.item_documents_list_row_icon);
        holder.mDocumentNumber = (TextView) view.findViewById(R.id.item_documents_list_row_document_number);
        holder.mDocumentDate = (TextView) view.findViewById(R.id.item_documents_list_row_document_date);
        holder.mDocumentType = (TextView) view.findViewById(R.id.item_documents_list_row_document_type);
        holder.mInfoIcon = (ImageView) view.findViewById(R.id.item_documents_list_row_info_icon);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final DocumentListModel model = mCollection.get(position);

        // Own documents get the to-do icon, a full date-time and a hidden info icon; other
        // documents get the done icon, a date-only string and a visible info icon.
        if (model.isOwnDocument) {
            viewHolder.mIcon.setImageResource(R.drawable._ic_todo_list);
        } else {
            viewHolder.mIcon.setImageResource(R.drawable.ic_van_done);
        }

        viewHolder.mDocumentNumber.setText(model.documentNumber);

        SimpleDateFormat dateFormat = model.isOwnDocument ? DATE_TIME_FORMAT : DATE_FORMAT;
        // documentDate is held as a Julian day and converted through JulianDay.julianDayToDate
        // into a Date before formatting.
        String date = dateFormat.format(JulianDay.julianDayToDate(model.documentDate));

        viewHolder.mDocumentDate.setText(date);
        viewHolder.mDocumentType.setText(model.documentType);
        viewHolder.mInfoIcon.setVisibility(model.isOwnDocument ? View.GONE : View.VISIBLE);
    }

    private class ViewHolder {
        TextView mDocumentNumber;
        TextView mDocumentDate;
        ImageView mIcon;
        ImageView mInfoIcon;
        TextView mDocumentType;
    }
}
