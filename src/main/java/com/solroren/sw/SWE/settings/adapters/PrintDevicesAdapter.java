/*
 * Presents printers as one flat list: a Bluetooth header followed by bonded device names, then a
 * Wi-Fi header, a default host and hosts saved in preferences. refreshDeviceList rebuilds that
 * list and records each row's kind in position fields and sets, which getItemViewType reads to
 * pick a layout. getView marks the row that matches the active printer from SettingsDb, and a
 * header's icon opens the system Bluetooth or Wi-Fi settings. Any change to bonded devices or
 * saved hosts shows only after refreshDeviceList runs again.
 */
package com.solroren.sw.SWE.settings.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.settings.provider.BluetoothDeviceListProvider;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PrintDevicesAdapter extends BaseAdapter {

    public static final int TYPE_BLUETOOTH_ITEM = 0;
    public static final int TYPE_WIFI_ITEM = 1;
    public static final int TYPE_GROUP_ITEM = 2;
    public static final String DEFAULT_WIFI_HOST = "192.168.1.1";
    public static final String SHARED_PREF_WIFI_HOSTS_KEY = "SHARED_PREF_WIFI_HOST_SET_KEY";
    private static final int TYPES_COUNT = 3;

    private Context mContext;
    private List<String> mItems = new ArrayList<>();
    /**
     * Positions of Bluetooth device rows; with two bonded devices and one saved host the rows are
     * header 0, devices 1 and 2, Wi-Fi header 3, default host 4 and saved host 5.
     */
    private Set<Integer> mBluetoothPosition = new LinkedHashSet<>();
    private Set<Integer> mWifiPosition = new LinkedHashSet<>();
    private int mBluetoothGroupPosition;
    private int mWifiGroupPosition;

    /**
     * Null on a device without Bluetooth, which leaves the Bluetooth header with no rows under it.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public static class ViewHolder {
        public TextView mName;
        public ImageView mImage;
    }

    public PrintDevicesAdapter(Context context) {
        mContext = context;
        refreshDeviceList();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first, and any row that is neither a header nor a Bluetooth row is
        // treated as Wi-Fi.
        if (position == mWifiGroupPosition || position == mBluetoothGroupPosition) {
            return TYPE_GROUP_ITEM;
        }

        if (mBluetoothPosition.contains(position)) {
            return TYPE_BLUETOOTH_ITEM;
        }

        return TYPE_WIFI_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct view types, so the list reuses a row only with another
        // row of the same type and the tag always holds a matching ViewHolder.
        return TYPES_COUNT;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever refreshDeviceList reorders or adds rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        PrintDevicesAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            // Both layouts are expected to contain item_name and item_icon, since the holder looks
            // up the same ids for either.
            int itemLayout = type == TYPE_GROUP_ITEM ? R.layout.setting_group_item : R.layout.setting_device_item;
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(itemLayout, parent, false);

            viewHolder = new PrintDevicesAdapter.ViewHolder();
            viewHolder.mName = convertView.findViewById(R.id.item_name);
            viewHolder.mImage = convertView.findViewById(R.id.item_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PrintDevicesAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.mName.setText(mItems.get(position));

        Printer active = SettingsDb.getPrint().getActive();

        switch (type) {
            case TYPE_BLUETOOTH_ITEM:
                int visibilityBluetoothImage = View.INVISIBLE;
                // Bluetooth rows show device names while the active printer stores an address, so
                // the address is first turned into a name before comparing.
                String name = BluetoothDeviceListProvider.getRealDeviceName(active.address);
                if (name.equals(mItems.get(position))) {
                    visibilityBluetoothImage = View.VISIBLE;
                }
                viewHolder.mImage.setVisibility(visibilityBluetoothImage);
                break;
            case TYPE_WIFI_ITEM:
                int visibilityWifiImage = View.INVISIBLE;
                // Wi-Fi rows hold host strings, which are compared directly with the active
                // printer's address.
                if (active.address.equals(mItems.get(position))) {
                    visibilityWifiImage = View.VISIBLE;
                }
                viewHolder.mImage.setVisibility(visibilityWifiImage);
                break;
            case TYPE_GROUP_ITEM:
                // The header's position decides which system settings screen its icon opens.
                View.OnClickListener listener = position == mBluetoothGroupPosition ? mOnBluetoothGroupListener : mOnWifiGroupListener;
                viewHolder.mImage.setOnClickListener(listener);
                break;
        }
        return convertView;
    }

    public void refreshDeviceList() {
        mItems.clear();
        mBluetoothPosition.clear();
        mWifiPosition.clear();

        mItems.add(mContext.getString(R.string.label_settings_print_bluetooth));
        // The Bluetooth header is always the first row; the Wi-Fi header index depends on how many
        // bonded devices were added before it.
        mBluetoothGroupPosition = 0;
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                mItems.add(device.getName());
                mBluetoothPosition.add(mItems.size() - 1);
            }
        }

        mItems.add(mContext.getString(R.string.label_settings_print_wifi));
        mWifiGroupPosition = mItems.size() - 1;
        mItems.add(DEFAULT_WIFI_HOST);
        mWifiPosition.add(mItems.size() - 1);

        // Empty hosts are skipped, and a stored host equal to the default one is not filtered out,
        // so it appears as a second row.
        Set<String> sharedPrefSet = SharedPrefsHlpr.getStringSet(SHARED_PREF_WIFI_HOSTS_KEY, new LinkedHashSet<>());
        for (String host : sharedPrefSet) {
            if (!TextUtils.isEmpty(host)) {
                mItems.add(host);
                mWifiPosition.add(mItems.size() - 1);
            }
        }

        // Tells the attached list to redraw from the rebuilt rows.
        notifyDataSetChanged();
    }

    private View.OnClickListener mOnBluetoothGroupListener = view -> {
        final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        mContext.startActivity(intent);
    };

    private View.OnClickListener mOnWifiGroupListener = view -> {
        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mContext.startActivity(intent);
    };
}
