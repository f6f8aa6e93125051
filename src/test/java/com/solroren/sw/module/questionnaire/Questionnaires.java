package com.solroren.sw.module.questionnaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Questionnaire Q1 of the merchandiser's questionnaires, opened in its pager as their list opens it. */
final class Questionnaires {
    private Questionnaires() {
    }

    /** A main database holding questionnaire Q1, valid today on visits, without sections yet. */
    static void document(String db) {
        MainDbProvider.setActive(LoginTestApp.createMainDb(db));
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?)", "Q1", "Shelf check");
        MainDbProvider.execSQL("insert into tblQuestionnaireOnVisit(Document_id, Type, Cycle, ValidFromDate, ValidToDate, IsMain, Destination, IsObligatory) "
                + "values(?, 0, 6, date('now', '-1 day'), date('now', '+1 day'), 1, 0, 0)", "Q1");
    }

    static QuestionnairePagerActivity open() {
        Intent intent = new Intent(LoginTestApp.getContext(), QuestionnairePagerActivity.class)
                .putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", "Q1")
                .putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true)
                .putExtra("USE_PREV_RESPONSE_KEY", false);
        ActivityController<QuestionnairePagerActivity> c = Robolectric.buildActivity(QuestionnairePagerActivity.class, intent);
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        QuestionnairePagerActivity a = c.setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
