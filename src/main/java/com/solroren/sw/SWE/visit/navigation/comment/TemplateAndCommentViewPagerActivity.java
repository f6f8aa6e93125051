/*
 * Shows either a two-tab pager of templates and earlier outlet comments, or a single templates
 * page, depending on the type passed in the intent. The type and outlet id are also written to
 * saved state as a fallback. The request code and the result key are public constants for callers,
 * and CommentsFragment sets its selection under RESULT_TEMPLATE_OR_COMMENTS.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class TemplateAndCommentViewPagerActivity extends ToolbarActivity {
    public static final String BUNDLE_KEY_TYPE_ACTIVITY = "template_comments_type_activity";
    private static final String PAGER_OR_SINGLE_TEMPLATES ="Bundle_pager_or_single_templates";
    public static final String BUNDLE_KEY_OUTLET_ID ="template_comments_outletId";
    public static final String BUNDLE_KEY_PAGE_OF_VIEW_PAGER = "template_comments_page_of_pager";
    public static final String RESULT_TEMPLATE_OR_COMMENTS = "template_comments_send_result";
    public static final int REQUEST_CODE_TEMPLATES_COMMENTS = 666;
    public static final int PAGER_COMMENTS_OR_TEMPLATES = 2;
    public static final int SINGLE_TEMPLATES = 1;
    private static final String FRAGMENT_TEMPLATE_TAG = "template_fragment_single";
    public long mOutletId;
    public int mTypeActivity;
    String comment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Intent extras take priority. Saved state is read only when the intent carries no extras,
        // and in that case savedInstanceState must not be null.
        if (getIntent().getExtras() != null) {
            mTypeActivity = getIntent().getExtras().getInt(BUNDLE_KEY_TYPE_ACTIVITY);
            mOutletId = getIntent().getExtras().getLong(BUNDLE_KEY_OUTLET_ID);
        }
        else {
            mTypeActivity = savedInstanceState.getInt(PAGER_OR_SINGLE_TEMPLATES);
            mOutletId = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
        }
        // Any type other than PAGER_COMMENTS_OR_TEMPLATES gets the single templates layout,
        // including 0 when the extra is missing.
        if(mTypeActivity == PAGER_COMMENTS_OR_TEMPLATES) {
            setActivityLayout(R.layout.view_pager_templates_coments);
            setSupportActionBar(mActivityToolbar);
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            // The adapter is given the outlet id, so the comments tab queries that outlet.
            TemplateAndCommentPagerAdapter adapter = new TemplateAndCommentPagerAdapter(this, getSupportFragmentManager(), mOutletId);
            viewPager.setAdapter(adapter);

            // If the page extra is missing, getInt returns 0 and the pager opens on the templates
            // tab.
            int page_index = getIntent().getExtras().getInt(BUNDLE_KEY_PAGE_OF_VIEW_PAGER);
            viewPager.setCurrentItem(page_index);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            setActivityLayout(R.layout.view_pager_templates);
            setSupportActionBar(mActivityToolbar);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // After recreation the FragmentManager already holds the tagged fragment, so replace
            // is skipped and the restored instance is kept.
            if (fragmentManager.findFragmentByTag(FRAGMENT_TEMPLATE_TAG) == null) {
                ft.replace(R.id.container_template_document, new TemplatesFragment(), FRAGMENT_TEMPLATE_TAG);
                ft.commit();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The type is saved under its own private key, while the outlet id reuses the intent key.
        outState.putInt(PAGER_OR_SINGLE_TEMPLATES, mTypeActivity);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
    }

    public TemplateAndCommentViewPagerActivity() {
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.title_actitivity_templates_and_comments;
    }

    @Override
    protected void onBackPressedSuper() {
        super.onBackPressedSuper();
    }


    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

}
