package com.solroren.sw.corelib.ui.settings.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner of the choices of an integer setting: each row shows its name and carries its value.
 */
public class SpinnerAdapterInt extends ArrayAdapter<SpinnerAdapterInt.SettingsItem> {

    public static class SettingsItem {
        public final int mId;
        public final String mName;

        public SettingsItem(int id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public SpinnerAdapterInt(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
