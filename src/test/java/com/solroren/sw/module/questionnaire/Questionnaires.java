package com.solroren.sw.module.questionnaire;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Questionnaire Q1 of the merchandiser's questionnaires, opened in its pager as their list opens it. */
final class Questionnaires {
    private static QuestionnairePagerActivity pager;

    private Questionnaires() {
    }

    static QuestionnairePagerActivity open() {
        Intent intent = new Intent(LoginTestApp.getContext(), QuestionnairePagerActivity.class)
                .putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", "Q1")
                .putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true)
                .putExtra("USE_PREV_RESPONSE_KEY", false);
        ActivityController<QuestionnairePagerActivity> c = Robolectric.buildActivity(QuestionnairePagerActivity.class, intent);
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        pager = c.setup().get();
        idle();
        return pager;
    }

    /** A fresh main database holding questionnaire Q1, valid today, for the merchandisers. */
    static void q1(String db) {
        MainDbProvider.setActive(LoginTestApp.createMainDb(db));
        MainDbProvider.execSQL("insert into tblDocuments(Document_id, Name) values(?, ?)", "Q1", "Shelf check");
        MainDbProvider.execSQL("insert into tblQuestionnaireOnVisit(Document_id, Type, Cycle, ValidFromDate, ValidToDate, IsMain, Destination, IsObligatory) "
                + "values(?, 0, 6, date('now', '-1 day'), date('now', '+1 day'), 1, 0, 0)", "Q1");
    }

    /** Q1 with one section S1 holding its one question I1 of the given control type. */
    static void q1(String db, int controlType, String question) {
        q1(db);
        MainDbProvider.execSQL("insert into tblDocumentSections(Section_Id, Name, SortOrder, Document_Id, Level, GroupingType, RandomQuestionsNumber) values(?, ?, 1, ?, 0, 0, 0)", "S1", "Shelf", "Q1");
        MainDbProvider.execSQL("insert into tblDocumentItems(Item_Id, Section_Id, SortOrder, ControlType, ValueType, DisplayValue, ResponseFormat) values(?, ?, 1, ?, 0, ?, '0')",
                "I1", "S1", controlType, question);
    }

    /** Lets the pager last opened run until its sections and its current page's items, loaded in the background, are shown. */
    static void idle() {
        Visit.idleUntil(() -> {
            ViewPager pages = Visit.find(pager.getWindow().getDecorView(), ViewPager.class);
            return pages.getAdapter() instanceof SectionsPagerAdapter && ((SectionsPagerAdapter) pages.getAdapter()).currentPageIsReady();
        });
    }
}
