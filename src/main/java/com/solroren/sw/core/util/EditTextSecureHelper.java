package com.solroren.sw.core.util;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

/**
 * Keeps the personal data typed into outlet, contact and address fields out of the keyboard's
 * learned words and suggestions.
 */
public class EditTextSecureHelper {

    public void secureEditText(EditText editText) {
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
    }

    public void secureEditTexts(List<? extends EditText> editTexts) {
        for (EditText editText : editTexts)
            secureEditText(editText);
    }
}
