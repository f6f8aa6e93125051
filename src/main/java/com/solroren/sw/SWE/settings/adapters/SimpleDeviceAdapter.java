/*
 * Lists paired Bluetooth devices by name and marks the one whose address matches the cash register
 * saved in the print settings.
 */
package com.solroren.sw.SWE.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.settings.view.components.BluetoothDeviceItem;

/** Paired Bluetooth devices by name; the one saved as the cash register is marked. */
public class SimpleDeviceAdapter extends ArrayAdapter<BluetoothDeviceItem> {

    public SimpleDeviceAdapter(Context context) {
        super(context, R.layout.setting_device_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when the list has no recycled view to reuse.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_device_item, parent, false);
        }
        BluetoothDeviceItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.mDeviceName);
        // Read from the settings on every getView, so a newly saved cash register shows the next
        // time the rows are drawn.
        Printer cashRegister = SettingsDb.getPrint().getCashRegister();
        // An item with a null address, or no cash register at all, is never marked.
        boolean selected = cashRegister != null && item.mDeviceAddress != null && item.mDeviceAddress.equals(cashRegister.address);
        ((ImageView) convertView.findViewById(R.id.item_icon)).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
