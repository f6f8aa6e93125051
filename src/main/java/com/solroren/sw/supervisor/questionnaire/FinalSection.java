/*
 * A synthetic last section with no items, whose state comes from running the final rules validator
 * on the questionnaire's document. load ignores the cursor and registers the section under a fresh
 * id. isAccessible validates and stores the failed rules, and isValid reads the stored list. The
 * other section hooks do nothing or return empty lists.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;

import com.solroren.sw.SWE.questionnaire.summary_rules.FinalRulesValidator;
import com.solroren.sw.SWE.utils.Commons;

import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Final Section
 *
 */
public class FinalSection extends Section {

    private List<FinalRulesValidator.InvalideRule> mIRList;

    public FinalSection(Questionnaire questionnaire) {
        super(questionnaire);
    }

    @Override
    public Section load(Cursor cursor) {
        // The ids are newly generated GUIDs and are not read from the cursor, so each load gives
        // the section a different id.
        mSectionId = Commons.makeNewGuidForDB();
        mParentSectionId = Commons.makeNewGuidForDB();
        mName = "last screen";
        mLevel = 0;
        mIsTableSection = 0;

        mQuestionnaire.getSectionsMap().put(mSectionId, this);

        return this;
    }

    @Override
    protected boolean isAccessible() {
        FinalRulesValidator validator = new FinalRulesValidator(getDocumentId());
        mIRList = validator.validate();
        mQuestionnaire.setIRList(mIRList);

        // True only when at least one rule failed, so the last screen can be reached only when
        // there is something to report.
        return (mIRList.size() > 0) ? true : false;
    }
    @Override
    public boolean isValid() {
        boolean result = true;
        // Uses the list left by the last call to isAccessible or getInvalideRulesList. One hard
        // rule makes the section invalid: a soft rule followed by a hard rule gives false, and an
        // empty list gives true.
        for (FinalRulesValidator.InvalideRule rule : mIRList) {
            if (rule.isHard()) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    protected void updateAppearence() {
    }

    @Override
    public void rewriteResponses() {
    }

    @Override
    protected List<SectionItem> getSectionItemList() {
        return new ArrayList<>();
    }

    @Override
    public void resetInaccessible() {
    }

    @Override
    public String reInitItemsRowId(String rowKey) {
        return Commons.makeNewGuidForDB();
    }

    @Override
    public List<SectionItem> getList() {
        return new ArrayList<SectionItem>();
    }

    public String getDocumentId() {
        return mQuestionnaire.mDocumentId;
    }

    public List<FinalRulesValidator.InvalideRule> getInvalideRulesList() {
        // Re-runs validation and refreshes the stored list, but unlike isAccessible it does not
        // pass the list to the questionnaire.
        FinalRulesValidator validator = new FinalRulesValidator(getDocumentId());
        mIRList = validator.validate();
        return mIRList;
    }

    /**
     * String observable class
     */
    public static class StringObservable extends Observable<CharSequence> {

        public StringObservable() {
            super(CharSequence.class);
        }

        public StringObservable(String value) {
            super(CharSequence.class, value);
        }

        @Override
        public void _setObject(Object newValue, Collection<Object> initiators) {
            // A null leaves the current value unchanged; any other value is stored as its string
            // form.
            if (newValue != null)
                set(newValue.toString());
        }
    }
}
