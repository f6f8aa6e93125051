/*
 * Seeds content C1, linked to the route's outlet, with two downloaded JPEG files. The test walks
 * from the outlet list through the card's Content button to the content screen. It checks the
 * grid's names and thumbnail size, then the slider opened on a tapped photo, then a toast in place
 * of the slider once a photo's file is deleted. photo() writes a real 40x30 JPEG and records its
 * path; other tests in the package reuse it.
 */
package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity;
import com.solroren.sw.module.content.widget.OutletContentActivity;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Outlet card → Content: the outlet's photos, as the sync and the download deliver them, listed with thumbnails and opened in the slider. */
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
        // Tapping the first row opens the outlet's card, whose Content button is pressed next.
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        Outlets.idle();
        outlets.findViewById(com.solroren.sw.SWE.R.id.frg_outlet_info_content_button).performClick();
        Intent next = shadowOf(outlets).getNextStartedActivity();
        assertNotNull(next);
        OutletContentActivity content = Outlets.start(next);
        com.solroren.sw.ordering.Visit.idle(); // the thumbnails load on Glide's threads
        android.widget.GridView photos = content.findViewById(R.id.item_child_contentfile_gridview);
        assertEquals(2, photos.getCount());
        // Each file name is followed by a newline, in insert order: front, then shelf.
        assertEquals("front.jpg\nshelf.jpg\n", Outlets.texts(photos));
        android.widget.ImageView thumb = photos.getChildAt(1).findViewById(R.id.content_file_item_icon);
        // the 40x30 photo itself, fitted to the cell
        assertEquals(thumb.getWidth(), thumb.getDrawable().getIntrinsicWidth());
        assertEquals(thumb.getWidth() * 3 / 4.0, thumb.getDrawable().getIntrinsicHeight(), 1);

        // a photo tapped opens the slider on it
        shadowOf(photos).performItemClick(1);
        // The slider is started for a result; it opens on page 1, the tapped position, titled with
        // the name without its extension.
        Intent toSlider = shadowOf(content).getNextStartedActivityForResult().intent;
        FullScreenPhotoSliderActivity slider = Outlets.start(toSlider);
        assertEquals("shelf", ((TextView) slider.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.screen_slide_pager_new)).getCurrentItem());
        assertTrue(slider.findViewById(R.id.screenSlideToolbar).isShown());

        // a photo whose file is gone is refused
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "front.jpg").delete();
        // Earlier starts are cleared, so the null check sees only what the second tap starts.
        shadowOf(content).clearNextStartedActivities();
        shadowOf(photos).performItemClick(0);
        assertNull(shadowOf(content).getNextStartedActivity());
        assertEquals(content.getString(R.string.msg_content_not_exists), ShadowToast.getTextOfLatestToast());
    }

    /** A file of content C1 downloaded to its local path. */
    static void photo(String id, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Try-with-resources closes the stream before the database row points at the file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // LocalPath holds the file's absolute path, while the unique name carries a folder prefix
        // before the name.
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Status, ReadyToUse, ContentType, LocalPath, State, TransferDirection)"
                + " values(?, 'C1', ?, ?, 2, '1', 'image/jpeg', ?, 3, '1')", id, name, "20260101/" + name, f.getAbsolutePath());
    }
}
