/*
 * Identifies one page of a table section by section id plus step number, for use as a hash-map
 * key. Two keys match only when both values are equal, and hashCode uses the same two fields, so
 * map lookups agree with equals.
 */
package com.solroren.sw.module.questionnaire.table_quest.totals;

import com.solroren.sw.module.questionnaire.components.Section;

import java.util.Objects;

public class QPageKey {

    private final String mSectionId;
    private final int mStepNumber;

    public QPageKey(String sectionId, int stepNumber) {
        mSectionId = sectionId;
        mStepNumber = stepNumber;
    }

    public QPageKey(Section section) {
        this(section.getId(), section.getStepNumber());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QPageKey)) return false;

        QPageKey qPageKey = (QPageKey) o;

        return mStepNumber == qPageKey.mStepNumber && mSectionId.equals(qPageKey.mSectionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSectionId, mStepNumber);
    }
}
