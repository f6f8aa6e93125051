package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A required number question: shown with its "unanswered" error under a field that can be typed into, answered and saved. */
@RunWith(RobolectricTestRunner.class)
public class RequiredNumberAnswerTypedTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1("questnum", 0, "Facings of the brand");
        // value type 1: an integer; its validation rule reports the item unanswered while it has no response
        MainDbProvider.execSQL("update tblDocumentItems set ValueType = 1, ValidateRuleExpr = ?",
                "SELECT '$BAD$' WHERE NOT EXISTS (SELECT 1 FROM tblResponsesSingleD WHERE Item_Id = 'I1')");
    }

    @Test
    public void requiredNumberIsTypedAndSaved() {
        QuestionnairePagerActivity a = Questionnaires.open();

        EditText answer = a.findViewById(R.id.questionnaire_string_input_value);
        LinearLayout error = a.findViewById(R.id.input_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(a.getString(R.string.msg_questionnaire_pager_unanswered), ((TextView) error.getChildAt(1)).getText().toString());
        assertTrue(answer.getHeight() > 0); // the error row leaves the field its room

        answer.requestFocus();
        answer.setText("12");
        Questionnaires.idle();
        shadowOf(a).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        Questionnaires.idle();

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("I_12", MainDbProvider.queryForString("select ResponseValue from tblResponsesSingleD where Item_Id = 'I1'"));
    }
}
