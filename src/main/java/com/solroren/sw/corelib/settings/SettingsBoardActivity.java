/*
 * Shows a full-screen list of the module configs that ModuleManager returns for settings mode,
 * built in code and added to the activity's frame layout. Tapping a row looks up its config by
 * position and either starts that config's runner intent or calls its error handler. Taps go
 * through an action made by SpamProtectedAction, not to the handler directly. A static helper
 * opens one settings fragment in SettingsSwitchActivity by passing the fragment's class name in
 * the intent.
 */
package com.solroren.sw.corelib.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.adapter.SettingsAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import java.util.List;

public class SettingsBoardActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private SettingsAdapter mAdapter;
    private final Action1<Integer> mOnItemClickAction;

    {
        // An instance initializer runs before any constructor body, so this final field is set
        // before onCreate can attach the click listener.
        mOnItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doItemClick).getAction();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_main_menu_settings);

        ListView listView = new ListView(SettingsBoardActivity.this);

        listView.setId(R.id.settings_board_list);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.c__row_selector);

        // The adapter is kept in mAdapter because doItemClick looks configs up by position there,
        // not in this local list.
        List<ModuleRunnerConfig> items = ModuleManager.getInstance().getSpecificConfigs(ModuleRunnerConfig.MODE_SETTINGS, true, true);
        listView.setAdapter(mAdapter = new SettingsAdapter(SettingsBoardActivity.this, items));
        listView.setOnItemClickListener(this);

        FrameLayout mainFrame = findViewById(R.id.activity_frame_layout);

        mainFrame.addView(listView);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_main_menu_settings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed unchanged, and it matches the adapter index because no header
        // views are added to the list.
        mOnItemClickAction.run(position);
    }

    private void doItemClick(int position) {
        ModuleRunnerConfig item = mAdapter.getItem(position);

        // The adapter only disables a failing row's view, so a tap on that row can still arrive
        // here and must take the error path instead of starting the activity.
        if (item.runningCondition()) {
            startActivity(item.getRunnerIntent());
        } else {
            item.onErrorRunning();
        }
    }

    /**
     * SettingsSwitchActivity loads the class by this name and calls its public no-argument
     * constructor, so clazz needs one and must extend Fragment.
     */
    public static <T extends ToolbarFragment> void showSettingsPage(final Context context, Class<T> clazz){
        Intent intent = new Intent(context, SettingsSwitchActivity.class);
        intent.putExtra(SettingsSwitchActivity.SETTINGS_FRAGMENT_KEY, clazz.getCanonicalName());
        context.startActivity(intent);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
