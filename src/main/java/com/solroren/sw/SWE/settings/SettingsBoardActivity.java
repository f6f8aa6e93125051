/*
 * Shows the settings board: a full-screen list of icon buttons, one per settings section, built
 * from a fixed array of static buttons plus the items supplied by SettingsboardController. Tapping
 * a row calls that button's onClick with this activity as context, and every static button
 * forwards to showSettingsPage with a fragment class. showSettingsPage does not show the fragment
 * itself; it starts SettingsSwitchActivity and passes the fragment's canonical class name as an
 * Intent extra, which that activity turns back into an instance.
 */
package com.solroren.sw.SWE.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.plugin.IconButtonAdapter;
import com.solroren.sw.SWE.plugin.IconButtonModel;
import com.solroren.sw.SWE.plugin.SettingsboardController;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.outlet_attribute_settings.OutletSettingsFragment;
import com.solroren.sw.pluginApi.IIconButton;

import java.util.ArrayList;

public class SettingsBoardActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared static array of button models; each anonymous subclass binds a title, icon and target
     * page, and those that override isVisible make their row depend on a condition checked at the
     * time of the call.
     */
    private static final IconButtonModel[] mStaticButtons = new IconButtonModel[]{
            // Outlets
            new IconButtonModel(View.NO_ID, R.string.label_settings_outlets, R.drawable._ic_outlet_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, OutletsSettingsFragment.class);
                }
            },
            // Visits
            new IconButtonModel(View.NO_ID, R.string.label_main_menu_visits, R.drawable._ic_header_visit) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, VisitsSettingsFragment.class);
                }
            },
            // Documents
            new IconButtonModel(View.NO_ID, R.string.label_settings_documents, R.drawable._ic_documents_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, DocumentsSettingsFragment.class);
                }
            },
            // Products
            new IconButtonModel(View.NO_ID, R.string.label_settings_production, R.drawable._ic_products_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, ProductsSettingsFragment.class);
                }
            },
            // Sync
            new IconButtonModel(View.NO_ID, R.string.label_settings_sync, R.drawable._ic_sync_header) {
                @Override
                public void onClick(Context context) {
                    // Fully qualified so that the synchronization module's SyncSettingsFragment
                    // opens, not the class of the same name in this package.
                    showSettingsPage(context, com.solroren.sw.module.synchronization.settings.SyncSettingsFragment.class);
                }
            },
            // GPS
            new IconButtonModel(View.NO_ID, R.string.label_settings_gps, R.drawable.c__ic_gps_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, GpsSettingsFragment.class);
                }
            },
            // Camera
            new IconButtonModel(View.NO_ID, R.string.label_settings_camera, R.drawable._ic_camera_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, CameraSettingsFragment.class);
                }
            },
            // Print
            new IconButtonModel(View.NO_ID, R.string.label_settings_print, R.drawable._ic_print_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, PrintSettingsFragment.class);
                }
            },
            // CashRegister
            new IconButtonModel(View.NO_ID, R.string.label_settings_cash_register, R.drawable._ic_header_ekka) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, CashRegSettingsFragment.class);
                }

                // Visible only while the stored preferences allow a cash register.
                @Override
                public boolean isVisible() {
                    return Preferences.getObj().getAllowCRegister();
                }
            },
            // GoogleAnalytics
            new IconButtonModel(View.NO_ID, R.string.label_google_analytics, R.drawable._ic_header_google_analyticks) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, GoogleAnalyticsFragment.class);
                }

                // Shown only when the tracker reports Google Analytics as enabled.
                @Override
                public boolean isVisible() {
                    return SalesWorksTracker.getInstance().isGoogleAnalyticsEnabled();
                }
            },
            // Outlet Atributes
            new IconButtonModel(View.NO_ID, R.string.outlet_attributes_settings_title, R.drawable._ic_requisites_header) {
                @Override
                public void onClick(Context context) {
                    showSettingsPage(context, OutletSettingsFragment.class);
                }

                // Forced visible regardless of any default in IconButtonModel.
                @Override
                public boolean isVisible() {
                    return true;
                }
            }
    };

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_main_menu_settings);
        // The list is built in code rather than inflated, and is added to the
        // activity_frame_layout container at the end of this method.
        ListView settingList = new ListView(this);
        settingList.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settingList.setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        settingList.setDividerHeight(1);
        settingList.setSelector(R.drawable.c__row_selector);
        // The adapter receives both static and dynamic buttons; how they are merged, ordered or
        // filtered by visibility is left to IconButtonAdapter.
        settingList.setAdapter(new SettingsAdapter(this, mStaticButtons, SettingsboardController.getItems()));
        settingList.setOnItemClickListener(this);
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(settingList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((SettingsAdapter) parent.getAdapter()).getItem(position).onClick(this);
    }

    /**
     * Opens a settings page by name: SettingsSwitchActivity must be able to load the class through
     * its canonical name, and the class must extend the support Fragment and have a public
     * no-argument constructor, or that activity throws InvalidParameterException.
     */
    public static void showSettingsPage(Context context, Class<?> settingsPageClass) {
        Intent i = new Intent(context, SettingsSwitchActivity.class);
        i.putExtra(SettingsSwitchActivity.SETTINGS_FRAGMENT_KEY, settingsPageClass.getCanonicalName());
        context.startActivity(i);
    }

    /**
     * Inner adapter that only supplies the row layout; item lookup comes from IconButtonAdapter.
     */
    private class SettingsAdapter extends IconButtonAdapter {

        public SettingsAdapter(Context context,
                               IIconButton[] staticButtons,
                               ArrayList<IIconButton> dynamicButtons) {
            super(context, staticButtons, dynamicButtons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A null convertView means no recycled row exists, so a new row is inflated and its
            // child views are cached in a ViewHolder stored as the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.mSettingIcon = (ImageView) convertView.findViewById(R.id.setting_list_item_icon);
                viewHolder.mSettingName = (TextView) convertView.findViewById(R.id.setting_list_item_name);

                convertView.setTag(viewHolder);
            } else {
                // Recycled rows reuse the cached holder and skip findViewById; icon and title are
                // still reset below because the row may have shown a different button.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            IIconButton btn = getItem(position);
            viewHolder.mSettingIcon.setImageDrawable(btn.getIcon(mContext));
            viewHolder.mSettingName.setText(btn.getTitle(mContext));

            return convertView;
        }

        /**
         * Holds the row's icon and title views so that recycled rows can be rebound without
         * lookups.
         */
        class ViewHolder {
            ImageView mSettingIcon;
            TextView mSettingName;
        }
    }
}
