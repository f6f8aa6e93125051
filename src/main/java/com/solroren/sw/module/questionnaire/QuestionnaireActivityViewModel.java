/*
 * Carries integer message codes through a MutableLiveData; MESSAGE_RECEIVE and MESSAGE_UPDATE_PAGE
 * are the two codes defined here for observers to react to.
 */
package com.solroren.sw.module.questionnaire;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class QuestionnaireActivityViewModel extends ViewModel {

    public static final int MESSAGE_RECEIVE = 0;
    public static final int MESSAGE_UPDATE_PAGE = 1;

    private MutableLiveData<Integer> mMessenger = new MutableLiveData<>();

    public MutableLiveData<Integer> getMessenger() {
        return mMessenger;
    }
}
