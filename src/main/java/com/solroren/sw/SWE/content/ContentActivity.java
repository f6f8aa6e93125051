/*
 * Collects the entities whose content should appear as tabs and hands them, with the outlet id, to
 * a ContentPagerAdapter bound to the ViewPager and TabLayout. Entities come from a parcelable
 * array in the extras or, when that array is absent, from separate CDB and MDB id extras. CDB
 * entities are dropped when hasContent finds no rows, unless empty tabs were requested. The home
 * button finishes the activity with RESULT_OK.
 */
package com.solroren.sw.SWE.content;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.adapter.ContentPagerAdapter;
import com.solroren.sw.SWE.content.db.DbContent;

import java.util.ArrayList;

public class ContentActivity extends AppCompatActivity {


    public static final String EXTRAS_KEY_ENTITY_SET = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET";
    public static final String EXTRAS_KEY_CDB_ENTITY_TYPE_ID = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID";
    public static final String EXTRAS_KEY_CDB_ENTITY_ID = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_TYPE_ID = "ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_ID = "ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID";
    public static final String EXTRAS_KEY_READ_ONLY_ID = "ContentActivity.EXTRAS_KEY_READ_ONLY_ID";
    public static final String EXTRAS_KEY_SHOW_EMPTY_TABS = "ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS";
    public static final String EXTRAS_KEY_OUTLET_ID = "ContentActivity.EXTRAS_KEY_OUTLET_ID";

    private long mOutlet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_view);

        ArrayList<EntityArg> entities = new ArrayList<>(1);
        Bundle extras = getIntent().getExtras();

        // Without extras the pager gets an empty list and mOutlet keeps its default 0.
        if (extras != null) {
            boolean showEmptyTabs = extras.getBoolean(EXTRAS_KEY_SHOW_EMPTY_TABS, false);

            Parcelable[] parcelables = extras.getParcelableArray(EXTRAS_KEY_ENTITY_SET);
            mOutlet = extras.getLong(EXTRAS_KEY_OUTLET_ID, DbContent.WITHOUT_OL_ID);
            if (parcelables != null) {
                for (Parcelable p : parcelables) {
                    // Each element must be an EntityArg; any other Parcelable fails the cast.
                    EntityArg entityArg = (EntityArg) p;
                    if (hasContent(entityArg) || showEmptyTabs)
                        entities.add((EntityArg) p);
                }
            } else {
                String entityCDbId = extras.getString(EXTRAS_KEY_CDB_ENTITY_ID);
                // getInt yields 0 when the type extra is absent.
                int entityCDbTypeId = extras.getInt(EXTRAS_KEY_CDB_ENTITY_TYPE_ID);
                if (!TextUtils.isEmpty(entityCDbId)) {
                    // target 0: CDB entity
                    EntityArg entityArg = new EntityArg(0, entityCDbId, new Integer[]{entityCDbTypeId});
                    entityArg.setOutlet(mOutlet);
                    if (hasContent(entityArg) || showEmptyTabs)
                        entities.add(entityArg);
                }

                String entityMDbId = extras.getString(EXTRAS_KEY_MDB_ENTITY_ID);
                int entityMDbTypeId = extras.getInt(EXTRAS_KEY_MDB_ENTITY_TYPE_ID);
                if (!TextUtils.isEmpty(entityMDbId)) {
                    boolean isReadOnly = extras.getBoolean(EXTRAS_KEY_READ_ONLY_ID, false);

                    // target 1: MDB entity
                    EntityArg entityArg = new EntityArg(1, entityMDbId, entityMDbTypeId, isReadOnly);
                    entityArg.setOutlet(mOutlet);
                    // Unlike the CDB entity, this one is added without the hasContent or
                    // showEmptyTabs check.
                    entities.add(entityArg);
                }
            }

        }

        getSupportActionBar().setTitle(R.string.label_content);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.content_tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.content_pager);

        // mOutlet is passed here and is also set on each EntityArg built from id extras; entries
        // from the parcelable array keep whatever outlet they carried.
        ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), entities, mOutlet);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any entity whose target is not 0 counts as having content. A target-0 entity needs a
     * non-zero CDB count, taken over the type array when present or over the single type
     * otherwise.
     */
    private boolean hasContent(EntityArg entityArg) {
        if (entityArg.mEntityTypes != null) {
            return entityArg.getEntityTarget() != 0 || DbContent.getCdbCount(entityArg.mEntityId, entityArg.mEntityTypes) != 0;
        } else {
            return entityArg.getEntityTarget() != 0 || DbContent.getCdbCount(entityArg.mEntityId, entityArg.mEntityType) != 0;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before finish so the caller receives RESULT_OK; the call still
                // falls through to the superclass.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
