package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.territory.TerritoryFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The territory tile lists the outlets; its sort dashboard's second button orders them up and down, and a search filters them. */
@RunWith(RobolectricTestRunner.class)
public class TerritoryOutletsSortedAndFilteredTest {

    @Test
    public void outletsAreSortedAndFiltered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.mainDb("territory");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values('UseGPS', '1')");
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(3, ?)", "Main customer");
        String outlet = "insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Status) values(?, 3, ?, ?, ?, ?, 2)";
        MainDbProvider.execSQL(outlet, 7, "Corner shop", "Corner shop", "1 Main st", "1 Main st");
        MainDbProvider.execSQL(outlet, 8, "Avenue market", "Avenue market", "9 Avenue", "9 Avenue");

        TerritoryActivity a = Robolectric.buildActivity(TerritoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), TerritoryActivity.class)).setup().get();
        idle();
        assertEquals("Avenue market,Corner shop", names(a));

        a.findViewById(R.id.sort_dashboard_button2).performClick(); // ascending
        idle();
        assertEquals("Avenue market,Corner shop", names(a));
        a.findViewById(R.id.sort_dashboard_button2).performClick(); // descending
        idle();
        assertEquals("Corner shop,Avenue market", names(a));

        TerritoryFragment territory = (TerritoryFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        territory.onSearchChanged("Avenue");
        idle();
        assertEquals("Avenue market", names(a));
    }

    private static String names(TerritoryActivity a) {
        ListAdapter adapter = ((ListViewEmpty) a.findViewById(R.id.frg_territory_list_view)).getListView().getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String name = String.valueOf(readField(item, "mName", "name", "mOLName", "OLName"));
            b.append(i > 0 ? "," : "").append(name);
        }
        return b.toString();
    }

    private static Object readField(Object item, String... names) {
        for (String n : names)
            for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass())
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return f.get(item);
                } catch (NoSuchFieldException ignored) {
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
        return item;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
