package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** A questionnaire opened as the merchandisers' list opens it, answered and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class QuestionnaireAnsweredAndSavedTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        Questionnaires.document("quest");
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber) values(?, ?, 1, ?, 0, 0, 0)", "S1", "Shelf", "Q1");
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) values(?, ?, 1, 0, 0, ?, '0')",
                "I1", "S1", "Comment on the shelf");
    }

    @Test
    public void answerIsSavedToTheResponses() {
        Intent intent = new Intent(LoginTestApp.getContext(), QuestionnairePagerActivity.class)
                .putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", "Q1")
                .putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true)
                .putExtra("USE_PREV_RESPONSE_KEY", false);
        QuestionnairePagerActivity a = start(QuestionnairePagerActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // typed into the answer field, which reports changes while it has the focus
        EditText answer = a.findViewById(R.id.questionnaire_string_input_value);
        answer.requestFocus();
        answer.setText("clean");
        shadowOf(a).clickMenuItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ShadowActivity shadow = shadowOf(a);
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        // answers are stored with their value type's prefix: S_ for a string
        assertEquals("S_clean", MainDbProvider.queryForString(
                "select ResponseValue from tblResponsesSingleD where Item_Id = 'I1'"));
    }

    /** Starts the screen with the app's AppCompat theme, as the login screen tests do. */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return c.setup().get();
    }
}
