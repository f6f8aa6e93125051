package com.solroren.sw.supervisor.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen that the main board's Map tile opens loads the map page whose address the sync delivered
 * (preference 514, the one the tile checks before it opens the screen). The audit map that the Visits tile's
 * territory audit page opens puts the listed outlets on the map once Play services hand it the map (here the test
 * does: a map whose delegate records what the screen asks of it).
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

    @Test
    public void territoryAuditMapShowsTheOutlets() throws Exception {
        // today's territory audit of one outlet, as the sync delivers it
        com.solroren.sw.supervisor.Supervisor.db("svmmap");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision) values(?, ?, ?, 100)", 7, 50.4501, 30.5234);
        List<MarkerOptions> markers = markersShown(territoryAuditMap(7), 1);

        assertEquals(1, markers.size());
        assertEquals(new LatLng(50.4501, 30.5234), markers.get(0).getPosition());
    }

    @Test
    public void territoryAuditMapClustersShowTheirOwnCounts() throws Exception {
        // today's territory audit of two groups of outlets far apart: 11 in one, 12 in the other
        com.solroren.sw.supervisor.Supervisor.db("svmmapclusters");
        long[] outlets = new long[23];
        for (int i = 0; i < outlets.length; i++) {
            outlets[i] = 100 + i;
            MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, 3, ?, ?, '1 Main st', 2)", outlets[i], "Shop " + i, "Shop " + i);
            MainDbProvider.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision) values(?, ?, ?, 100)", outlets[i], i < 11 ? 50.45 : 49.84, (i < 11 ? 30.52 : 24.03) + i * 0.0001);
        }
        List<MarkerOptions> markers = markersShown(territoryAuditMap(outlets), 2);

        // one cluster marker for each group, each with an icon of its own count
        assertEquals(2, markers.size());
        org.junit.Assert.assertNotSame(markers.get(0).getIcon(), markers.get(1).getIcon());
    }

    /**
     * Today's territory audit of the given outlets (their rows and coordinates already in), as the sync delivers it, shown
     * on the map from the Visits tile's territory audit page ("Show on map"). Returns the page's callback that waits for
     * Play services' map, with the map's own controls and the marker icons' factory in place.
     */
    private static OnMapReadyCallback territoryAuditMap(long... outlets) throws Exception {
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", "C2", "Territory audit");
        MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, 0, 0, 2)", "C2");
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, Status) values(6, ?, ?, 2)", "C2", "Outlet audit");
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, 6, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)", "E2", "Store check", "1");
        for (long outlet : outlets)
            MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 0, ?, 2)", "E2", String.valueOf(outlet));
        android.location.LocationManager locations = (android.location.LocationManager) LoginTestApp.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        // the Visits tile, its territory audit page, "Show on map"
        com.solroren.sw.supervisor.visit.SupervisorVisitActivity visits = org.robolectric.Robolectric.buildActivity(
                com.solroren.sw.supervisor.visit.SupervisorVisitActivity.class, new Intent(LoginTestApp.getContext(), com.solroren.sw.supervisor.visit.SupervisorVisitActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((androidx.viewpager.widget.ViewPager) visits.findViewById(R.id.frg_supervisor_visit_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((androidx.appcompat.widget.Toolbar) visits.findViewById(R.id.activity_toolbar)).getMenu().performIdentifierAction(R.id.svm_visit_show_on_map, 0);
        Intent intent = shadowOf(visits).getNextStartedActivity();
        GoogleMapEventActivity m = org.robolectric.Robolectric.buildActivity(GoogleMapEventActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // Play services' part: the map fragment hands its waiting callbacks a map
        SupportMapFragment fragment = (SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map);
        List<OnMapReadyCallback> callbacks = new ArrayList<>();
        waitingCallbacks(fragment, callbacks, 0);
        assertEquals(1, callbacks.size());
        // and its map's own controls, in the layout its map view gives them: the my-location button (id 1) beside the map toolbar (id 4)
        android.widget.RelativeLayout controls = new android.widget.RelativeLayout(m);
        for (int id : new int[]{1, 4}) {
            android.view.View control = new android.view.View(m);
            control.setId(id);
            controls.addView(control, new android.widget.RelativeLayout.LayoutParams(48, 48));
        }
        ((android.view.ViewGroup) fragment.getView()).addView(controls);
        stubMarkerIcons();
        return callbacks.get(0);
    }

    /** The map-ready callbacks that the fragment keeps until its map exists (held by its lifecycle helper). */
    /** The marker icons' factory, which Play services' maps initializer sets up. */
    private static void stubMarkerIcons() throws ReflectiveOperationException {
        for (java.lang.reflect.Method init : com.google.android.gms.maps.model.BitmapDescriptorFactory.class.getDeclaredMethods())
            if (java.lang.reflect.Modifier.isStatic(init.getModifiers()) && init.getParameterCount() == 1 && init.getParameterTypes()[0].isInterface())
                init.invoke(null, stub(init.getParameterTypes()[0], (method, args) -> null));
    }

    /** Hands the page's waiting callback a map and returns the markers it adds, once there are at least count of them or after 5 s. */
    private static List<MarkerOptions> markersShown(OnMapReadyCallback callback, int count) throws Exception {
        List<MarkerOptions> markers = new ArrayList<>();
        callback.onMapReady(new GoogleMap(mapDelegate(markers)));
        for (int i = 0; i < 50 && markers.size() < count; i++) {
            Thread.sleep(100); // the outlets are read and clustered off the main thread
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        return markers;
    }

    private static void waitingCallbacks(Object owner, List<OnMapReadyCallback> found, int depth) throws IllegalAccessException {
        for (Class<?> c = owner.getClass(); c != null && c.getName().startsWith("com.google"); c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive())
                    continue;
                f.setAccessible(true);
                Object v = f.get(owner);
                if (v instanceof List)
                    for (Object e : (List<?>) v)
                        if (e instanceof OnMapReadyCallback) found.add((OnMapReadyCallback) e);
                if (v != null && depth < 2 && v.getClass().getName().startsWith("com.google"))
                    waitingCallbacks(v, found, depth + 1);
            }
    }

    /** A map delegate as Play services' map would give: it keeps the markers added, answers the camera and the rest with defaults. */
    private static IGoogleMapDelegate mapDelegate(List<MarkerOptions> markers) {
        return (IGoogleMapDelegate) stub(IGoogleMapDelegate.class, (method, args) -> {
            if (method.getName().equals("addMarker")) {
                synchronized (markers) { markers.add((MarkerOptions) args[0]); }
                LatLng position = ((MarkerOptions) args[0]).getPosition();
                String id = "m" + markers.size();
                return stub(method.getReturnType(), (m2, a2) -> m2.getName().equals("getPosition") ? position
                        : m2.getName().equals("getId") ? id : null);
            }
            if (method.getReturnType() == CameraPosition.class)
                return new CameraPosition(new LatLng(50.45, 30.52), 12, 0, 0);
            return null;
        });
    }

    /** An object of the interface whose calls the answer takes; the rest get their type's default or a stub of their own. */
    private static Object stub(Class<?> type, java.util.function.BiFunction<java.lang.reflect.Method, Object[], Object> answer) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode": case "hashCodeRemote": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "equalsRemote": return proxy == args[0];
                case "toString": return type.getSimpleName();
                case "asBinder": return null;
            }
            Object r = answer.apply(method, args);
            if (r != null) return r;
            Class<?> rt = method.getReturnType();
            if (rt == boolean.class) return false;
            if (rt == int.class) return 0;
            if (rt == float.class) return 0f;
            if (rt == double.class) return 0d;
            if (rt == long.class) return 0L;
            if (rt.isInterface()) return stub(rt, (m2, a2) -> null);
            return null;
        });
    }

    @Test
    public void outletsMapClustersShowTheirOwnCounts() throws Exception {
        // today's route (territories on) with two groups of outlets far apart: 11 in one, 12 in the other
        com.solroren.sw.visit.Outlets.todaysRoute("olmap");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(480, 1)");
        for (int i = 0; i < 23; i++) {
            MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Status, AT_ID) values(?, 3, ?, ?, '1 Main st', '1 Main st', 2, 1)", 100 + i, "Shop " + i, "Shop " + i);
            MainDbProvider.execSQL("insert into tblOutletRoutes(Route_Id, OL_Id, OL_Number, Status) values(5, ?, ?, 2)", 100 + i, 2 + i);
            MainDbProvider.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision) values(?, ?, ?, 100)", 100 + i, i < 11 ? 50.45 : 49.84, (i < 11 ? 30.52 : 24.03) + i * 0.0001);
        }
        com.solroren.sw.SWE.visit.mars_mode.OutletsActivity outlets = com.solroren.sw.visit.Outlets.start(new Intent(LoginTestApp.getContext(),
                com.solroren.sw.SWE.visit.mars_mode.OutletsActivity.class).putExtra(com.solroren.sw.SWE.visit.mars_mode.OutletsActivity.EXTRA_FROM_VISIT, true));
        outlets.findViewById(R.id.act_routes_show_map).performClick();
        com.solroren.sw.visit.Outlets.idle();

        // Play services' part, as for the audit map: the map handed to the outlets map page, and the icons' factory
        SupportMapFragment fragment = androidx.fragment.app.FragmentManager.findFragment(outlets.findViewById(R.id.ol_selector_map));
        List<OnMapReadyCallback> callbacks = new ArrayList<>();
        waitingCallbacks(fragment, callbacks, 0);
        stubMarkerIcons();
        List<MarkerOptions> markers = markersShown(callbacks.get(0), 2);

        // one cluster marker for each group, each with an icon of its own count
        assertEquals(2, markers.size());
        org.junit.Assert.assertNotSame(markers.get(0).getIcon(), markers.get(1).getIcon());
    }

    @Test
    public void outletsMapShowsAnOutletListedWhileItsMarkersAreBuilt() throws Exception {
        // today's route (territories on) with two outlets far apart
        com.solroren.sw.visit.Outlets.todaysRoute("olmaplisted");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(480, 1)");
        for (int i = 0; i < 2; i++) {
            MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Status, AT_ID) values(?, 3, ?, ?, '1 Main st', '1 Main st', 2, 1)", 100 + i, "Shop " + i, "Shop " + i);
            MainDbProvider.execSQL("insert into tblOutletRoutes(Route_Id, OL_Id, OL_Number, Status) values(5, ?, ?, 2)", 100 + i, 2 + i);
            MainDbProvider.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision) values(?, ?, ?, 100)", 100 + i, i == 0 ? 50.45 : 49.84, i == 0 ? 30.52 : 24.03);
        }
        com.solroren.sw.SWE.visit.mars_mode.OutletsActivity outlets = com.solroren.sw.visit.Outlets.start(new Intent(LoginTestApp.getContext(),
                com.solroren.sw.SWE.visit.mars_mode.OutletsActivity.class).putExtra(com.solroren.sw.SWE.visit.mars_mode.OutletsActivity.EXTRA_FROM_VISIT, true));
        outlets.findViewById(R.id.act_routes_show_map).performClick();
        com.solroren.sw.visit.Outlets.idle();
        SupportMapFragment fragment = androidx.fragment.app.FragmentManager.findFragment(outlets.findViewById(R.id.ol_selector_map));
        List<OnMapReadyCallback> callbacks = new ArrayList<>();
        waitingCallbacks(fragment, callbacks, 0);
        stubMarkerIcons();
        // the outlet list the map page shows, as the list page hands it: first narrowed to the first shop
        androidx.lifecycle.MutableLiveData<List<com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo>> listed =
                com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel.getInstance(fragment.getParentFragment()).getOutletList();
        List<com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo> all = listed.getValue(), first = new ArrayList<>();
        for (com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo outlet : all)
            if (outlet.getId() != 101)
                first.add(outlet);
        assertEquals(all.size() - 1, first.size());
        listed.setValue(first);

        // the map comes; its markers are built in the background from that list, and the whole list comes back meanwhile
        List<Runnable> background = new ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background::add);
        List<MarkerOptions> markers = new ArrayList<>();
        callbacks.get(0).onMapReady(new GoogleMap(mapDelegate(markers)));
        while (!background.isEmpty())
            background.remove(0).run();
        listed.setValue(all);
        for (int i = 0; i < 50 && markers.size() < 2; i++) {
            while (!background.isEmpty())
                background.remove(0).run();
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }

        // both shops have their marker
        List<LatLng> shown = new ArrayList<>();
        for (MarkerOptions marker : markers)
            shown.add(marker.getPosition());
        org.junit.Assert.assertTrue(String.valueOf(shown), shown.contains(new LatLng(50.45, 30.52)) && shown.contains(new LatLng(49.84, 24.03)));
    }
}
