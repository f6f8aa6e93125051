package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchStandardActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchendising;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.content.MerchContentActivity;
import com.solroren.sw.module.content.Camera;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.PhotoTypeAndCommentActivity;
import com.solroren.sw.module.content.R;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Merchandising photos of a facing place whose start and end photos are required: its required standard is refused
 * until a start photo is taken; the reminder opens the facing place's photos, where a start photo and an end photo
 * are taken through the camera, typed and commented, and kept for the visit; then the standard opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchPhotosTakenTest {
    @Test
    public void startAndEndPhotosOfAFacingPlace() throws Exception {
        Visit.open("merchphotos");
        Camera.allowed();
        MainDbProvider.execSQL("insert into tblFacingPlaceTypes(FPType_Id, FPType_ShortName) values(1, ?)", "Shelf");
        MainDbProvider.execSQL("insert into tblFacingPlaces(FPType_Id, FP_id, FP_ShortName) values(1, 'FP1', ?)", "Main shelf");
        MainDbProvider.execSQL("insert into tblMerchandisingStandards(MS_ID, Begin_Time, End_Time, MSShortName, Description) values"
                + "(1, julianday('now', 'start of day', '-1 day'), julianday('now', 'start of day', '+1 day'), ?, ?)", "Eye level", "Brand at eye level");
        MainDbProvider.execSQL("insert into tblEvaluationUnits(EU_Id, ShortName, DataType) values(1, ?, 2)", "Present");
        MainDbProvider.execSQL("insert into tblFacingPlacesMSEvaluationUnitLinks(Eu_Id, Required, TargetType, FP_Id, MS_Id, SortOrder, ShowInPDA) values(1, 1, 0, 'FP1', 1, 1, '1')");
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values('0', ?, 'tblFacingPlacesMSEvaluationUnitLinks', 'TargetType', 2)", "General");
        MainDbProvider.execSQL("insert into tblMSFacingLinks(Ol_id, FP_id, MS_ID) values(?, 'FP1', 1)", Visit.OL_ID);
        // start and end photos required for the merchandiser, the outlet's subtype and the facing place's type
        MainDbProvider.execSQL("update tblMobileModuleUser set Merch_id = 1");
        MainDbProvider.execSQL("update tblOutlets set OLSubType_Id = 1 where OL_Id = ?", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblPhotographyOptions(BeforeVisit, AfterVisit, RemindOfPhoto, PhotoObjectType, PhotoObject_id) values('1', '1', '1', 1, 1), ('1', '1', '1', 3, 1), ('1', '1', '1', 4, 1)");
        MainDbProvider.execSQL("insert into tblPhotosGroups(PhotoGroupId, PhotoGroupName, Status) values(1, ?, 2)", "Shelf");
        MainDbProvider.execSQL("insert into tblPhotosTypes(PhotoTypeId, PhotoTypeName, Status, PhotoGroupId) values(1, ?, 2, 1)", "Overview");

        Activity step = Visit.start(Visit.step(MerchendisingFragment.class, "act_Merchandising"));
        // the required standard without a start photo: refused, the reminder offers the photos
        Visit.click(step, "Eye level");
        assertNull(shadowOf(step).getNextStartedActivityForResult());
        AlertDialog force = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(force.isShowing());
        force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Visit.idle();
        Intent toPhotos = shadowOf(step).getNextStartedActivity();
        assertEquals(MerchContentActivity.class.getName(), toPhotos.getComponent().getClassName());
        MerchContentActivity photos = Visit.start(toPhotos);
        ViewPager pages = photos.findViewById(com.solroren.sw.SWE.R.id.viewPagerMain);
        assertEquals(MerchContentActivity.CONTENT_BEFORE, pages.getCurrentItem());

        shoot(photos, page(photos, 0), "Before the tidy-up");
        pages.setCurrentItem(MerchContentActivity.CONTENT_AFTER, false);
        Visit.idle();
        shoot(photos, page(photos, 1), "After the tidy-up");

        String place = Visit.OLCARD_ID + "/FP1";
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentByEntity_E where EntityTypeId = 19 and EntityId = ?", place));
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentByEntity_E where EntityTypeId = 20 and EntityId = ?", place));
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblContentFiles_E cf join tblContentByEntity_E cbe on cbe.ContentID = cf.ContentID"
                + " where cbe.EntityTypeId = 19 and cf.Comment = ?", "Before the tidy-up"));
        assertEquals(2, MainDbProvider.queryForInt("select count(*) from tblContentFilesByPhotoType_E where PhotoTypeId = 1"));
        assertTrue(DbMerchendising.checkMerchPhoto("FP1").hasBeforeContent());
        assertTrue(DbMerchendising.checkMerchPhoto("FP1").hasAfterContent());
        photos.finish();

        // with its start photo the standard opens
        Visit.click(step, "Eye level");
        Intent toStandard = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals(MerchStandardActivity.class.getName(), toStandard.getComponent().getClassName());

        // the visit cancelled on the old visit screen: both photos of the facing place are kept for the next visit
        com.solroren.sw.SWE.content.db.DbContentFiles.cancelWorkingSet();
        assertEquals(2, MainDbProvider.queryForInt("select count(*) from hContentFiles"));
    }

    /** The pager's page at the position, its content's row opened. */
    private static ContentFragment page(MerchContentActivity photos, int position) {
        ViewPager pages = photos.findViewById(com.solroren.sw.SWE.R.id.viewPagerMain);
        ContentFragment page = (ContentFragment) photos.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pages.getId() + ":" + position);
        android.widget.ExpandableListView contents = page.getView().findViewById(R.id.content_expandable_list_view);
        if (!contents.isGroupExpanded(0)) shadowOf(contents).performItemClick(0);
        Visit.idle();
        return page;
    }

    /** The page's "add photo" tile opens the camera, which stores one shot through its save helper; the shot typed and commented. */
    private static void shoot(MerchContentActivity photos, ContentFragment page, String comment) throws Exception {
        Camera.shoot(photos, page, 1);

        Intent toType = shadowOf(photos).getNextStartedActivityForResult().intent;
        PhotoTypeAndCommentActivity typing = Visit.start(toType);
        Visit.withText(typing.getWindow().getDecorView(), "Shelf").performClick();
        Visit.idle();
        Visit.withText(typing.getWindow().getDecorView(), "Overview").performClick();
        ((EditText) typing.findViewById(R.id.act_edit_photos_types_visit_photo_comment)).setText(comment);
        shadowOf(typing).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        assertTrue(typing.isFinishing());
        shadowOf(photos).receiveResult(toType, Activity.RESULT_OK, null);
        Visit.idle();
    }
}
