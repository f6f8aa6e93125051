/*
 * A ViewModel that loads the pages that can be copied into one section step, using
 * DbQRInfo.getForCopySections. It loads the list once per ViewModel instance, so a configuration
 * change does not query again. The nested factory passes section id, document id and step number
 * to the constructor, because the default factory only calls a no-argument constructor.
 * onCleared() drops the list.
 */
package com.solroren.sw.module.questionnaire.copy_questionnaire;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;

import java.util.List;

public class QuestionnaireCopyDataHolder extends ViewModel
{
    private List<QuestionnaireCopyModel> mData;

    public QuestionnaireCopyDataHolder(String sectionId, String documentId, int stepNumber)
    {
        // The arguments are passed in a different order from this constructor's parameters:
        // document id first, then section id.
        mData = DbQRInfo.getForCopySections(documentId, sectionId, stepNumber);
    }

    public List<QuestionnaireCopyModel> getPassedPages()
    {
        return mData;
    }

    @Override
    protected void onCleared()
    {
        mData = null;
    }

    public static class QuestionnaireCopyFactory extends ViewModelProvider.NewInstanceFactory
    {
        private String mDocumentId;
        private String mSectionId;
        private int mStepNumber;

        QuestionnaireCopyFactory(String sectionId, String documentId, int stepNumber)
        {
            mDocumentId = documentId;
            mSectionId = sectionId;
            mStepNumber = stepNumber;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            // modelClass is ignored and the cast is unchecked, so this factory may only be used to
            // obtain QuestionnaireCopyDataHolder.
            return (T) new QuestionnaireCopyDataHolder(mSectionId, mDocumentId, mStepNumber);
        }
    }
}
