/*
 * Tells the visit framework whether the current outlet has image recognition scenes, and supplies
 * SQL to save or cancel work for the current olCard. hasData calls restoreImageRecognitionActivity
 * only when scenes exist, as a side effect of the check. Both SQL lists are copied into new
 * ArrayLists.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.image_recognition.db.DbImageRecognition;
import com.solroren.sw.corelib.controller.AbsController;

import java.util.ArrayList;
import java.util.List;

public class ImageRecognitionController extends AbsController {

    @Override
    public boolean hasData(ContentValues params) {
        boolean anyImageRecognitionSceneExist = DbImageRecognition.anyImageRecognitionSceneExist(DbImageRecognition.getCurrentOutletId());
        // Skipped when the outlet has no scenes, so nothing is restored for it.
        if(anyImageRecognitionSceneExist)
            DbImageRecognition.restoreImageRecognitionActivity(DbImageRecognition.getCurrentOlCardId());
        return anyImageRecognitionSceneExist;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues params) {
        return new ArrayList<>(DbImageRecognition.getSaveQueries(DbImageRecognition.getCurrentOlCardId()));
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues params) {
        return new ArrayList<>(DbImageRecognition.getCancelQueries(DbImageRecognition.getCurrentOlCardId()));
    }
}
