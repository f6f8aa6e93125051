package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.ordering.Visit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A questionnaire opened as the merchandisers' list opens it, answered and saved. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireAnsweredAndSavedTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.q1("quest", 0, "Comment on the shelf");
    }

    @Test
    public void answerIsSavedToTheResponses() {
        QuestionnairePagerActivity a = Questionnaires.open();

        // typed into the answer field, which reports changes while it has the focus
        EditText answer = a.findViewById(R.id.questionnaire_string_input_value);
        answer.requestFocus();
        answer.setText("clean");
        shadowOf(a).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        Questionnaires.idle();

        ShadowActivity shadow = shadowOf(a);
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        // answers are stored with their value type's prefix: S_ for a string
        assertEquals("S_clean", MainDbProvider.queryForString(
                "select ResponseValue from tblResponsesSingleD where Item_Id = 'I1'"));
    }

    @Test
    public void unansweredTimeShowsAPreviousAnswerAsItsHint() {
        MainDbProvider.execSQL("update tblDocumentItems set ControlType = 2, ValueType = 5"); // a time
        QuestionnairePagerActivity a = Questionnaires.open();
        com.solroren.sw.module.questionnaire.widgets.TimeInputWidget time =
                Visit.find(a.getWindow().getDecorView(), com.solroren.sw.module.questionnaire.widgets.TimeInputWidget.class);

        // a previous answer of 14:30, given after an empty answer as the item's model gives them
        java.util.Calendar previous = java.util.Calendar.getInstance();
        previous.set(java.util.Calendar.HOUR_OF_DAY, 14);
        previous.set(java.util.Calendar.MINUTE, 30);
        time.setValue(null);
        time.setHint(previous);
        assertEquals("14:30", ((android.widget.TextView) time.findViewById(R.id.questionnaire_base_time_input_value_prev)).getText().toString());
    }

    @Test
    public void timePickerCancelledLeavesTheTimeUnanswered() {
        MainDbProvider.execSQL("update tblDocumentItems set ControlType = 2, ValueType = 5"); // a time
        QuestionnairePagerActivity a = Questionnaires.open();
        com.solroren.sw.module.questionnaire.widgets.TimeInputWidget time =
                Visit.find(a.getWindow().getDecorView(), com.solroren.sw.module.questionnaire.widgets.TimeInputWidget.class);

        time.setValue(null); // an empty answer, as the item's model gives it

        // the empty time's picker opened and cancelled
        time.findViewById(R.id.questionnaire_base_time_input_value).performClick();
        Visit.idle();
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget.DIALOG_TAG_TIME_PICKER);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Visit.idle();

        assertEquals("", ((android.widget.TextView) time.findViewById(R.id.questionnaire_base_time_input_value)).getText().toString());
        org.junit.Assert.assertNull(time.getValue());
    }

    @Test
    public void randomPageWithMoreDividersThanItsQuotaLoads() {
        // the page shows one random item of three, two of them dividers, which are never dropped
        MainDbProvider.execSQL("update tblDocumentSections set RandomQuestionsNumber = 1");
        for (String divider : new String[]{"D1", "D2"})
            MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) values(?, 'S1', 2, 5, 0, ?, '0')",
                    divider, "Shelf " + divider);

        QuestionnairePagerActivity a = Questionnaires.open();

        ViewPager pages = Visit.find(a.getWindow().getDecorView(), ViewPager.class);
        assertTrue(((SectionsPagerAdapter) pages.getAdapter()).currentPageIsReady());
    }
}
