package com.solroren.sw.supervisor.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen that the main board's Map tile opens loads the map page whose address the sync delivered
 * (preference 514, the one the tile checks before it opens the screen).
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageLoadedTest {
    private static final String MAP = "http://127.0.0.1:18090/map/";

    @Test
    public void mapScreenLoadsTheSyncedMapPage() throws Exception {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        MainDbProvider.setActive(LoginTestApp.createMainDb("map"));
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(514, ?)", MAP);
        // the tile's intent
        WebMapActivity map = Visit.start(new Intent(LoginTestApp.getContext(), WebMapActivity.class));
        WebView web = map.findViewById(R.id.svm_map_webView);
        assertEquals(MAP, shadowOf(web).getLastLoadedUrl());
    }
}
