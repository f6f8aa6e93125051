/*
 * Drives a visit from the route's target screen to its photos screen, then through the
 * type-and-comment screen and the full-screen photo slider, and back to saving the visit, checking
 * the database along the way. No screen starts another on its own here: each is started from the
 * intent the previous one recorded, and results are handed back with receiveResult. The main
 * looper is idled after each click so posted work is done before the next step. The text and
 * drawer helpers walk the view tree depth-first to find what the steps click.
 */
package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.visit.navigation.biz.VisitNavigationAdapter;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.ordering.Visit;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Visit photos from the visit's drawer: two shots from the camera, refused without the required type, then typed
 * (a type of a photo group) and commented, one deleted in the slider, and the visit saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPhotosTypedAndSavedTest {
    @Test
    public void photosTypedCommentedAndSavedWithTheVisit() throws Exception {
        Outlets.todaysRoute("visitphotos");
        Camera.allowed();
        // Group 1 holds both types. Type 1, "Before", is the one checked later, and both type
        // assertions count PhotoTypeId = 1.
        MainDbProvider.execSQL("insert into tblPhotosGroups(PhotoGroupId, PhotoGroupName, Status) values(1, ?, 2)", "Shelf");
        MainDbProvider.execSQL("insert into tblPhotosTypes(PhotoTypeId, PhotoTypeName, Status, PhotoGroupId) values(1, ?, 2, 1)", "Before");
        MainDbProvider.execSQL("insert into tblPhotosTypes(PhotoTypeId, PhotoTypeName, Status, PhotoGroupId) values(2, ?, 2, 1)", "After");
        // With this flag on, the first save below, made with no type chosen, must show the alert
        // and keep the screen open.
        UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.set(true);

        TargetActivity target = Outlets.start(Outlets.startVisit());
        ListView drawer = drawer(target.getWindow().getDecorView());
        // The drawer list wraps the navigation adapter in a header adapter, so a position in the
        // navigation adapter becomes a list position by adding the header count, as the click
        // below does.
        VisitNavigationAdapter items = (VisitNavigationAdapter) ((android.widget.HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        // Finds the first navigation position that the adapter reports as a content screen; that
        // is the drawer's photos item.
        int photos = 0;
        while (!items.isContentActivity(photos)) photos++;
        androidx.drawerlayout.widget.DrawerLayout drawerLayout = Visit.find(target.getWindow().getDecorView(), androidx.drawerlayout.widget.DrawerLayout.class);
        drawerLayout.openDrawer(android.view.Gravity.START, false);
        Outlets.idle();
        shadowOf(drawer).performItemClick(photos + drawer.getHeaderViewsCount());
        drawerLayout.closeDrawer(android.view.Gravity.START, false); // the close animation's end
        Outlets.idle();
        // The click's screen is read only after the drawer has closed and the looper has run, so
        // it is not looked for earlier.
        Intent toPhotos = shadowOf(target).getNextStartedActivity();
        assertEquals(NewVisitPhotoActivity.class.getName(), toPhotos.getComponent().getClassName());
        NewVisitPhotoActivity visitPhotos = Outlets.start(toPhotos);
        ContentFragment start = null;
        for (Fragment f : visitPhotos.getSupportFragmentManager().getFragments())
            if (f instanceof ContentFragment && start == null) start = (ContentFragment) f;
        assertNotNull(start);
        Outlets.idle();

        // the start page's "add photo" tile opens the camera, which stores two shots through its save helper
        Camera.shoot(visitPhotos, start, 2);

        // the shots' type and comment
        Intent toType = shadowOf(visitPhotos).getNextStartedActivityForResult().intent;
        // Starting the typing screen from the recorded intent gives it the same extras the photos
        // screen sent for the two shots.
        PhotoTypeAndCommentActivity typing = Outlets.start(toType);
        // saved with no type while one is required: refused
        shadowOf(typing).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        // The latest dialog is the refusal. Its message and the screen not finishing show that the
        // save stopped; the negative button then dismisses it.
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(Outlets.texts(alert.getWindow().getDecorView()).contains(typing.getString(R.string.msg_visit_photo_type_required)));
        assertFalse(typing.isFinishing());
        ((androidx.appcompat.app.AlertDialog) alert).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();

        // the group "Shelf" opened, its type "Before" checked, a comment typed
        text(typing.getWindow().getDecorView(), "Shelf").performClick();
        // Idling lets the "Shelf" group open, so its "Before" row exists before text() looks for
        // it.
        Outlets.idle();
        text(typing.getWindow().getDecorView(), "Before").performClick();
        ((EditText) typing.findViewById(R.id.act_edit_photos_types_visit_photo_comment)).setText("Dusty shelf");
        shadowOf(typing).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        assertTrue(typing.isFinishing());
        // Both shots got the comment and type 1. These counts are taken in the _E tables; the same
        // facts are checked in the tables without the suffix after the visit is saved.
        assertEquals(2, MainDbProvider.queryForInt("select count(*) from tblContentFiles_E where Comment = ?", "Dusty shelf"));
        assertEquals(2, MainDbProvider.queryForInt("select count(*) from tblContentFilesByPhotoType_E where PhotoTypeId = 1"));
        // The result goes back with no data; the photos screen is only told that typing succeeded.
        shadowOf(visitPhotos).receiveResult(toType, Activity.RESULT_OK, null);
        Outlets.idle();

        // one of them opened in the slider and deleted there
        ExpandableListView contents = start.getView().findViewById(R.id.content_expandable_list_view);
        // Clicking the row only when it is collapsed, because clicking an expanded group would
        // close it again.
        if (!contents.isGroupExpanded(0)) shadowOf(contents).performItemClick(0); // the content's row opened
        Outlets.idle();
        android.widget.GridView shots2 = start.getView().findViewById(R.id.item_child_contentfile_gridview);
        // The "add photo" tile comes first, so with three items the last position, 2, is the
        // second shot.
        assertEquals(3, shots2.getCount()); // the "add photo" tile and the two shots
        shadowOf(shots2).performItemClick(shots2.getCount() - 1);
        Intent toSlider = shadowOf(visitPhotos).getNextStartedActivityForResult().intent;
        com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity slider = Outlets.start(toSlider);
        slider.findViewById(R.id.iconDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Outlets.idle();
        // The slider's own result code and intent are passed back, so the photos screen learns of
        // the delete as it would from the system.
        shadowOf(visitPhotos).receiveResult(toSlider, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        Outlets.idle();
        // Three items become two: the tile and the one shot left.
        assertEquals(2, shots2.getCount());
        visitPhotos.finish();

        Outlets.saveVisit(target);
        assertTrue(target.isFinishing());
        // the visit's one content, its one photo left with the type and the comment
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContent"));
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentByEntity where EntityTypeId = ?", ContentTypes.VisitStart.getValue()));
        // Only rows whose Status is not 9 are counted; of the two commented shots, one must
        // remain.
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentFiles where Status != 9 and Comment = ?", "Dusty shelf"));
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentFilesByPhotoType cft join tblContentFiles cf on cf.ContentFileID = cft.ContentFileID where cf.Status != 9 and cft.PhotoTypeId = 1"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when none matches.
     */
    private static View text(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Depth-first search for the ListView whose header adapter wraps a VisitNavigationAdapter;
     * returns null when there is none.
     */
    private static ListView drawer(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter() instanceof VisitNavigationAdapter)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = drawer(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
