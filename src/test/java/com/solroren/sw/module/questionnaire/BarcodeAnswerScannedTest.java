package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.secure.SecureStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** A string answer filled from the scanner: the scan icon beside the answer opens the scanner, its code becomes the answer. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeAnswerScannedTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.document("questscan");
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber) values(?, ?, 1, ?, 0, 0, 0)", "S1", "Shelf", "Q1");
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat, BarcodeScanning) values(?, ?, 1, 0, 0, ?, '0', 1)",
                "I1", "S1", "Code on the shelf label");
        UserPrefs.getObj().SCAN_CODES_VODAFONE.set(1);
        UserPrefs.getObj().USE_SCAN_METHOD.set(1);
    }

    @Test
    public void scannedCodeIsTheAnswer() {
        QuestionnairePagerActivity a = Questionnaires.open();
        View scan = a.findViewById(R.id.barcode_scanning_container);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        Intent toScanner = shadowOf(a).getNextStartedActivityForResult().intent;

        // the scanner closed without a code: the answer stays empty
        shadowOf(a).receiveResult(toScanner, Activity.RESULT_CANCELED, null);
        Questionnaires.idle();
        assertEquals("", ((EditText) a.findViewById(R.id.questionnaire_string_input_value)).getText().toString());

        scan.performClick();
        toScanner = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(toScanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4820000123456"));
        Questionnaires.idle();
        assertEquals("4820000123456", ((EditText) a.findViewById(R.id.questionnaire_string_input_value)).getText().toString());
        shadowOf(a).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        Questionnaires.idle();
        assertEquals("S_4820000123456", MainDbProvider.queryForString("select ResponseValue from tblResponsesSingleD where Item_Id = 'I1'"));
    }

}
