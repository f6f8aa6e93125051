package com.solroren.sw.module.questionnaire;

/**
 * Per-row queries by adapter position; nPos must be a valid index.
 */
public interface QuestionnaireExtender {
    boolean hasActualResponse(int nPos);
    boolean useCycle(int nPos);
}
