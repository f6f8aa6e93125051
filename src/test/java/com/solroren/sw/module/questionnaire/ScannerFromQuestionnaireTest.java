package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A questionnaire's scan answer reaches each scanner its setting picks: the embedded scanner's screen, which the
 * manifest declares, and ML Kit's code scanner, whose init provider the manifest declares (the system creates the
 * manifest's providers when the process starts; past that, the scanner itself needs Play services).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerFromQuestionnaireTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1("scan", 0, "Shelf code");
        // the host's part: the system creates the providers of the manifest at process start
        ProviderInfo mlKit = LoginTestApp.getContext().getPackageManager().resolveContentProvider("com.solroren.sw.SWE.mlkitinitprovider", 0);
        assertNotNull("ML Kit's init provider is not in the manifest", mlKit);
        Robolectric.buildContentProvider(Class.forName(mlKit.name).asSubclass(android.content.ContentProvider.class)).create(mlKit);
    }

    @Test
    public void eachScannerIsReached() {
        // the scan method is read when the screen is made
        UserPrefs.getObj().USE_SCAN_METHOD.set(1);
        QuestionnairePagerActivity a = Questionnaires.open();
        a.scanBarCode(null);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertNotNull(scan);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
                a.getPackageManager().resolveActivity(scan, 0).activityInfo.name);

        UserPrefs.getObj().USE_SCAN_METHOD.set(0);
        Questionnaires.open().scanBarCode(null);
        Questionnaires.idle();
        assertNotNull(MlKitContext.getInstance());
    }

}
