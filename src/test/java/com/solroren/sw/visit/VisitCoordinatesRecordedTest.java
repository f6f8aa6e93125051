package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.outlet.menu.db.DbOutletMenuGps;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriter;
import com.solroren.sw.SWE.services.gps.visit_cord.db.VisitCoordDML;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * A visit started on an outlet whose start coordinates are enforced waits for a fix; the host does what Play
 * services' fused provider would (two fixes a few metres apart, 30 m from the outlet, handed to the app's own
 * location callback), and the visit's coordinates are recorded and pass the outlet's remoteness limit.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitCoordinatesRecordedTest {
    private static final double OL_LAT = 50.4501, OL_LNG = 30.5234;

    @Test
    public void fixesFromTheProviderAreRecordedForTheVisit() throws Exception {
        Outlets.todaysRoute("gps");
        // the visit counter as the sync delivers it: visits are numbered inside the user's range
        MainDbProvider.execSQL("insert into tmpMobileModuleUser(OLCardMinValue, OLCardCurrentValue, OLCardMaxValue) values(1000, 1000, 9999)");
        MainDbProvider.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision) values(?, ?, ?, 100)", Outlets.OL_ID, OL_LAT, OL_LNG);
        UserPrefs.getObj().USE_GPS.set(true);
        UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.set(1);

        // the host's part: location on, and the services the program starts (the system creates them)
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.setupService(CoordinatesService.class);
        Robolectric.setupService(MDBWriter.class);

        OutletsActivity outlets = Outlets.outletsList();
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        Outlets.idle();
        outlets.findViewById(R.id.outlet_main_start_visit).performClick();
        Outlets.idle();
        long olCardId = MainDbProvider.queryForLong("select OLCard_Id from tblOutletCardH where OL_Id = ?", Outlets.OL_ID);

        // the fused provider's part: two fixes, 4 m apart, about 30 m north of the outlet
        LocationCallback callback = providerCallback();
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix(OL_LAT + 0.00027))));
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix(OL_LAT + 0.00030))));
        // the visit's row is there from its start, without coordinates, until the fix is written
        for (int i = 0; i < 50 && MainDbProvider.queryForInt("select count(*) from tblOutletCardGPS where OLCard_Id = ? and Latitude is not null", olCardId) == 0; i++) {
            Thread.sleep(100); // the fix goes to the writer service by broadcast, written on its own thread
            Outlets.idle();
        }

        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblOutletCardGPS where OLCard_Id = ? and Latitude is not null", olCardId));
        // the remoteness check the coordinates dialog makes: the visit's distance to the outlet within the outlet's limit
        int distance = DataProxy.getDistance(olCardId, Outlets.OL_ID);
        assertTrue("distance " + distance, distance > 20 && distance <= DataProxy.getOutletMaxInaccuracy(Outlets.OL_ID));
    }

    /** An older visit not synced yet and a newer one synced: the outlet menu's coordinates item sees the unsynced visit, and the newer visit's card. */
    @Test
    public void outletMenuSeesAnOlderUnsyncedVisit() throws Exception {
        com.solroren.sw.ordering.Visit.active("gpsmenu");
        Outlets.todaysRoute("gpsmenu");
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, OL_Id, OLCardDate, SyncStatus) values(1001, ?, julianday('now', '-2 days'), 1), (1002, ?, julianday('now', '-1 days'), 0)", Outlets.OL_ID, Outlets.OL_ID);
        DbOutletMenuGps.LastVisitInfo info = DbOutletMenuGps.getOutletInfo(Outlets.OL_ID);
        assertTrue(info.mHasNotSyncedVisits);
        assertEquals(1002, info.mOLCard_Id);
    }

    /** A start fix that overwrites the outlet's unsynced coordinates keeps the finish coordinates an earlier visit holds. */
    @Test
    public void overwrittenStartKeepsFinishOfAnEarlierUnsyncedVisit() {
        Outlets.todaysRoute("gpsfinish");
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, OL_Id, OLCardDate, SyncStatus) values(1001, ?, julianday('now', '-1 days'), 1), (1002, ?, julianday('now'), 1)", Outlets.OL_ID, Outlets.OL_ID);
        MainDbProvider.execSQL("insert into tblOutletCardGPS(OLCard_Id, Edit, Latitude, Longitude, FinishLatitude, FinishLongitude, SyncStatus) values(1001, 0, 50.1, 30.1, 50.2, 30.2, 1)");
        OutletCoordinates start = new OutletCoordinates(1002, 0, 2460000.5, true, false);
        start.mLatitude = OL_LAT;
        start.mLongitude = OL_LNG;
        new VisitCoordDML(start).execute();

        assertEquals("50.2|30.2", MainDbProvider.queryForString("select FinishLatitude || '|' || FinishLongitude from tblOutletCardGPS where OLCard_Id = 1001"));
    }

    private static Location fix(double latitude) {
        Location l = new Location("fused");
        l.setLatitude(latitude);
        l.setLongitude(OL_LNG);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * The callback that the visit's location request gave the fused provider's requestLocationUpdates: the helper
     * the coordinates service holds once it has started it (the outlets list's own refresh helper runs beside it).
     */
    private static LocationCallback providerCallback() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            List<GeofenceHelper> helpers = ReflectionHelpers.getStaticField(GeofenceHelper.class, "sGeofenceHelpers");
            GeofenceHelper visit = CoordinatesService.getInstance().mGeofenceHelper;
            synchronized (helpers) {
                if (helpers.contains(visit))
                    return ReflectionHelpers.getField(visit, "mLocationCallback");
            }
            Thread.sleep(100); // the dialog asks for location on a background thread
            Outlets.idle();
        }
        throw new AssertionError("no location request was made");
    }
}
