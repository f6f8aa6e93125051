/*
 * A questionnaire of five yes/no checkbox questions. It counts as valid when hidden, or when each
 * of the five model fields holds a non-null answer. clear() sets all five to null and redraws.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

import android.widget.LinearLayout;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class QuestionnaireControllerDo extends QuestionnaireController {
    public QuestionnaireControllerDo(LinearLayout parent, InventorizationModel model) {
        super(parent, model);
    }

    @Override
    public boolean isValid() {
        if (!isVisible)
            return true;

        if (!isFieldValid(model.isCasingOk))
            return false;

        if (!isFieldValid(model.hasPump))
            return false;

        if (!isFieldValid(model.hasBeerContour))
            return false;

        if (!isFieldValid(model.noBathDefects))
            return false;

        if (!isFieldValid(model.hasCompressor))
            return false;

        return true;
    }

    @Override
    public void clear() {
        // Nulling the fields resets each checkbox to its no-value state when update() redraws.
        model.isCasingOk = null;
        model.hasPump = null;
        model.hasBeerContour = null;
        model.noBathDefects = null;
        model.hasCompressor = null;
        update(null);
    }

    @Override
    void initList() {
        list = new ArrayList<>();
        // The string is the attribute key passed to the model's getAttribute and setAttribute;
        // list position also gives each checkbox its view id.
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_IsCasingOK, "IsCasingOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_HasPump, "HasPump", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_HasBeerContour, "HasBeerContour", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_NoBathDefects, "NoBathDefects", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_HasCompressor, "HasCompressor", true));
    }

}
