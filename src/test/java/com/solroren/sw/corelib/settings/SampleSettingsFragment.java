package com.solroren.sw.corelib.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * A settings page as the modules register them: a ToolbarFragment with a public no-argument
 * constructor, a back arrow and no common toolbar menu.
 */
public class SampleSettingsFragment extends ToolbarFragment {
    static final String TEXT = "Sample settings";

    public SampleSettingsFragment() {
        super();
        // Settings pages have a back arrow and no search, sort or filter.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout viewContainer, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(TEXT);
        viewContainer.addView(text);
    }
}
