/*
 * Robolectric tests of a table questionnaire section whose rows come from the tblPOS business
 * object. The fridges helper builds Q1 with section S1 over POS 31 and 32, plus one question. The
 * photo test stores a JPEG for POS 31 only. It then checks that only that row's content view is
 * visible. It follows that view to the content list, and from the photo on to the full-screen
 * viewer. The time test opens a table time cell's picker, cancels it, and checks that the cell
 * stays empty.
 */
package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity;
import com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosPhotoViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** A table questionnaire over POS: the row of a POS with a photo opens its photo, which opens full screen; a POS without one offers none. */
@RunWith(RobolectricTestRunner.class)
public class PosPhotoFromTableTest {

    @Test
    public void posPhotoOpenedFromItsRow() throws Exception {
        // Control type 0 and value type 0, the same pair the other string-answer tests use.
        fridges("questpos", 0, 0, "Clean");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 bitmap compressed to JPEG at quality 90 and stored as the image of POS 31,
        // "Fridge by the door". POS 32 gets none.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        MainDbProvider.execSQL("insert into tblPOSImages(POS_ID, POS_Image) values(31, ?)", jpeg.toByteArray());

        QuestionnairePagerActivity a = Questionnaires.open();
        RecyclerView rows = a.findViewById(R.id.q_table_list_view);
        // One row per POS from tblPOS: 31 and 32.
        assertEquals(2, rows.getAdapter().getItemCount());
        View withPhoto = row(rows, "Fridge by the door").findViewById(R.id.questionnaire_product_content);
        View withoutPhoto = row(rows, "Fridge at the till").findViewById(R.id.questionnaire_product_content);
        assertEquals(View.GONE, withoutPhoto.getVisibility());
        assertEquals(View.VISIBLE, withPhoto.getVisibility());

        withPhoto.performClick();
        Intent toPhotos = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionnairePosContentActivity.class.getName(), toPhotos.getComponent().getClassName());
        // Robolectric records the intent without starting the activity, so the activity is built
        // from the captured intent.
        QuestionnairePosContentActivity photos = Robolectric.buildActivity(QuestionnairePosContentActivity.class, toPhotos).setup().get();
        com.solroren.sw.ordering.Visit.idle(); // the photo loads on Glide's threads
        RecyclerView list = photos.findViewById(R.id.questionnaire_content_recycler_view);
        ImageView photo = list.getChildAt(0).findViewById(R.id.questionnaire_pos_content);
        // Width times 3/4 is compared to height within 1. A 40x30 photo scaled to 80 wide must be
        // about 60 tall.
        assertNotNull(photo.getDrawable());
        // the 40x30 photo, fitted to its cell
        assertEquals(photo.getDrawable().getIntrinsicWidth() * 3 / 4.0, photo.getDrawable().getIntrinsicHeight(), 1);

        photo.performClick();
        Intent toViewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(QuestionnairePosPhotoViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        // The viewer intent carries POS id 31 under this key. The default of 0 would show the key
        // was missing.
        assertEquals(31, toViewer.getIntExtra(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID, 0));
        QuestionnairePosPhotoViewerActivity viewer = Robolectric.buildActivity(QuestionnairePosPhotoViewerActivity.class, toViewer).setup().get();
        com.solroren.sw.ordering.Visit.idle();
        assertNotNull(((ImageView) viewer.findViewById(R.id.questionnaire_photo_slide_image_new)).getDrawable());
    }

    /** A time cell of the table: its picker opened on the empty cell and cancelled leaves the cell unanswered. */
    @Test
    public void timePickerCancelledLeavesTheCellUnanswered() throws Exception {
        // Control type 2 with value type 5, the same pair marked as a time in the other tests.
        fridges("questpostime", 2, 5, "Checked at"); // a time
        QuestionnairePagerActivity a = Questionnaires.open();
        RecyclerView rows = a.findViewById(R.id.q_table_list_view);
        // Finds the table time widget inside the row of POS 31.
        com.solroren.sw.module.questionnaire.widgets.table_widgets.TableTimeInputWidget time = com.solroren.sw.ordering.Visit.find(
                row(rows, "Fridge by the door"), com.solroren.sw.module.questionnaire.widgets.table_widgets.TableTimeInputWidget.class);

        time.findViewById(R.id.questionnaire_base_time_input_button).performClick();
        // Idling lets the picker's dialog fragment commit before it is looked up by its tag.
        com.solroren.sw.ordering.Visit.idle();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateTimeInputWidget.DIALOG_TAG_TIME_PICKER);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        com.solroren.sw.ordering.Visit.idle();

        // After cancelling, the cell shows no text and the widget returns null.
        assertEquals("", ((android.widget.TextView) time.findViewById(R.id.questionnaire_base_time_input_value)).getText().toString());
        assertNull(time.getValue());
    }

    /** Questionnaire Q1 with a table section S1 over the two fridges (POS 31 and 32), with its one question I1 of the given control and value type. */
    private static void fridges(String db, int controlType, int valueType, String question) {
        // Registers the secure-storage provider before anything reaches it.
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1(db);
        // Business object 1 over tblPOS, keyed by POS_Id and shown by POS_Name. Its filter '1=1'
        // matches every row.
        MainDbProvider.execSQL("insert into tblDocumentBO(ObjectType, BO_Id, KeyFieldName, DBTableName, DisplayFieldName, Filter, SortOrder) values(2, 1, 'POS_Id', 'tblPOS', 'POS_Name', '1=1', '')");
        // Adds a Serial_No column labelled "Serial" to the business object.
        MainDbProvider.execSQL("insert into tblDocumentBOFields(BO_Id, FieldName, DisplayName, SortOrder) values(1, 'Serial_No', ?, 1)", "Serial");
        // Section S1 "Fridges" of Q1 carries BO_Id 1, which ties its rows to the business object
        // above.
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber, BO_Id) values(?, ?, 1, ?, 0, 1, 0, 1)", "S1", "Fridges", "Q1");
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat, IsReadOnly) values(?, ?, 1, ?, ?, ?, '0', 0)", "I1", "S1", controlType, valueType, question);
        // Group 1 and type 1 give both POS a valid POSType_Id.
        MainDbProvider.execSQL("insert into tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, Status) values(1, 1, ?, 2)", "Coolers");
        MainDbProvider.execSQL("insert into tblPOSTypes(POSType_ID, POSGroup_ID, POSType_Name, Status) values(1, 1, ?, 2)", "Fridge");
        // Two POS rows share type 1 and Status 2; only their names and serials differ.
        MainDbProvider.execSQL("insert into tblPOS(POS_Id, POSType_Id, POS_Name, Serial_No, Status) values(31, 1, ?, 'SN31', 2), (32, 1, ?, 'SN32', 2)", "Fridge by the door", "Fridge at the till");
    }

    /**
     * Scans only the RecyclerView's attached children, so a row that is not laid out is not found,
     * and an AssertionError names the caption.
     */
    private static View row(RecyclerView rows, String caption) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (find(rows.getChildAt(i), caption)) return rows.getChildAt(i);
        throw new AssertionError("no row " + caption);
    }

    /**
     * Depth-first search for a TextView whose text equals the caption exactly. contentEquals
     * compares against any CharSequence, so spanned text matches too.
     */
    private static boolean find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (find(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
