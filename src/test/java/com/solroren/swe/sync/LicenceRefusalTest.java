package com.solroren.swe.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.LicenseException;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.utils.SLClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without a licence certificate that verifies, only a first sync passes; every later sync is refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRefusalTest {

    @Test
    public void refusedWithoutValidCertificate() {
        Context ctx = RuntimeEnvironment.getApplication();
        SyncProtocolTest.MemorySecurity security = new SyncProtocolTest.MemorySecurity();

        // the server has no certificate (getLicense failed) and none is stored
        assertEquals(SLClient.Result.LastDay, SLClient.checkLicense("demo", ClientGenerated.mAppVersion, security, null, true));
        SLClient.Result refused = SLClient.checkLicense("demo", ClientGenerated.mAppVersion, security, null, false);
        assertEquals(SLClient.Result.CertificateBroken, refused);

        // a certificate that does not verify against the embedded key is refused the same way
        LicenseCert forged = new LicenseCert();
        forged.name = "demo";
        forged.mmuId = "00000000-0000-0000-0000-000000000001";
        forged.orgsId = "00000000-0000-0000-0000-000000000002";
        forged.cert = new byte[]{0x30, 0x03, 0x02, 0x01, 0x01};
        assertEquals(SLClient.Result.CertificateBroken, SLClient.checkLicense("demo", ClientGenerated.mAppVersion, security, forged, false));
        assertTrue(refused.getId() < SLClient.Result.LastDay.getId());

        // what the sync task throws and how its error handler reads it
        LicenseException e = new LicenseException(refused, ctx, null);
        SyncException handled = SyncException.fromException(ctx, e);
        assertSame(e, handled);
        assertEquals(ErrorCode.LicenseException, handled.code);
        assertEquals(ctx.getString(ErrorCode.LicenseException.descId, refused.getDescription(ctx)), e.getMessage());
    }
}
