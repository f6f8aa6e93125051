package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ExpandableListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.module.content.widget.OutletContentActivity;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Outlet card → Content: the outlet's photos as the sync and the download deliver them. */
@RunWith(RobolectricTestRunner.class)
public class OutletContentShownTest {

    @Test
    public void outletPhotosAreListed() throws Exception {
        Outlets.todaysRoute("olcontent");
        MainDbProvider.execSQL("insert into tblContent(ContentID, ContentName, Status, ReadyToUse, SyncStatus) values('C1', ?, 2, '1', 0)", "Shop front");
        MainDbProvider.execSQL("insert into tblContentByEntity(ContentID, EntityTypeId, EntityId, Status) values('C1', 16, ?, 2)", String.valueOf(Outlets.OL_ID));
        photo("F1", "front.jpg");
        photo("F2", "shelf.jpg");

        OutletsActivity outlets = Outlets.outletsList();
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        Outlets.idle();
        outlets.findViewById(com.solroren.sw.SWE.R.id.frg_outlet_info_content_button).performClick();
        Intent next = shadowOf(outlets).getNextStartedActivity();
        assertNotNull(next);
        OutletContentActivity content = Outlets.start(next);
        ExpandableListView list = content.findViewById(R.id.content_expandable_list_view);
        System.out.println("groups " + list.getExpandableListAdapter().getGroupCount() + " children " + list.getExpandableListAdapter().getChildrenCount(0));
        com.solroren.sw.start.Start.print(content.getWindow().getDecorView());
        com.solroren.sw.ordering.Visit.idle();
        android.widget.ImageView icon = content.findViewById(R.id.content_file_item_icon);
        System.out.println("icon " + icon.getDrawable() + " " + icon.getDrawable().getIntrinsicWidth() + "x" + icon.getDrawable().getIntrinsicHeight() + " " + icon.getWidth() + "x" + icon.getHeight() + " list " + list.getHeight());
    }

    /** A file of content C1 downloaded to its local path. */
    static void photo(String id, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Status, ReadyToUse, ContentType, LocalPath, State, TransferDirection)"
                + " values(?, 'C1', ?, ?, 2, '1', 'image/jpeg', ?, 3, '1')", id, name, "20260101/" + name, f.getAbsolutePath());
    }
}
