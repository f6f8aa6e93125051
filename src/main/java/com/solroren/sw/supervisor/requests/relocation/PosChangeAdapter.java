/*
 * Shows a list of PosModel items in an Android list or spinner, with one field per row chosen by
 * the Type given at construction: type name, brand name, production year or serial number. The
 * same Type picks the item id. Every add call rebuilds a map from that id to the item's position,
 * so callers can find where an id sits through getPosition(long).
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;

public class PosChangeAdapter extends ArrayAdapter<PosModel>
{
    private Context mContext;
    /**
     * Maps the id returned by getItemId to a list position; when ids repeat, the later position
     * wins because the puts run in ascending order.
     */
    private HashMap<Long, Integer> mIdToPosition = new HashMap<>();

    /**
     * Selects both the field shown in each row and the field used as the item id.
     */
    private Type mType;

    public enum Type
    {
        TYPE,
        BRAND,
        YEAR,
        SERIAL
    }

    public PosChangeAdapter(Context context, Type type)
    {
        super(context, 0);
        mContext = context;
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            // Padding is cleared only when a row is inflated; a reused row already carries it.
            convertView.setPadding(0, 0, 0, 0);
        }

        PosModel posModel = getItem(position);
        switch (mType)
        {
            case TYPE:
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(posModel.posTypeName);
                break;
            case BRAND:
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(posModel.posBrandName);
                break;
            case YEAR:
                // A year of -1 shows as an empty row rather than the text -1.
                String year = posModel.posYearProduction == -1 ? "" : String.valueOf(posModel.posYearProduction);

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(year);
                break;
            case SERIAL:
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(posModel.posSerialNumber);
                break;
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        PosModel posModel = getItem(position);
        switch (mType)
        {
            case TYPE:
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(posModel.posTypeName);
                break;
            case BRAND:
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(posModel.posBrandName);
                break;
            case YEAR:
                String year = posModel.posYearProduction == -1 ? "" : String.valueOf(posModel.posYearProduction);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(year);
                break;
            case SERIAL:
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(posModel.posSerialNumber);
                break;
        }
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        // Returns -1 for a missing item; otherwise it returns the id field matching mType, widened
        // from int, so with YEAR the year itself serves as the id.
        if (getItem(position) != null)
        {
            int id;
            switch (mType)
            {
                case TYPE:
                    id = getItem(position).posTypeId;
                    break;
                case BRAND:
                    id = getItem(position).posBrandId;
                    break;
                case YEAR:
                    id = getItem(position).posYearProduction;
                    break;
                case SERIAL:
                    id = getItem(position).posId;
                    break;
                default:
                    return -1;
            }
            return id;
        }

        return -1;
    }

    public int getPosition(long id)
    {
        // Unknown ids fall back to position 0. Example: items with brand ids 7, 9, 7 give the map
        // {7→2, 9→1}, so getPosition(7) is 2 and getPosition(5) is 0.
        return mIdToPosition.get(id) != null ? mIdToPosition.get(id) : 0;
    }

    @Override
    public void addAll(Collection<? extends PosModel> collection)
    {
        super.addAll(collection);
        // Records every item again, not only the new ones, after super has appended them at the
        // end.
        for (int i = 0; i < getCount(); i++)
        {
            mIdToPosition.put(getItemId(i), i);
        }
    }

    @Override
    public void addAll(PosModel... items)
    {
        super.addAll(items);
        for (int i = 0; i < getCount(); i++)
        {
            mIdToPosition.put(getItemId(i), i);
        }
    }

    @Override
    public void add(PosModel object)
    {
        super.add(object);
        // Only the appended last item needs recording; earlier entries stay as they were.
        mIdToPosition.put(getItemId(getCount() - 1), getCount() - 1);
    }
}
