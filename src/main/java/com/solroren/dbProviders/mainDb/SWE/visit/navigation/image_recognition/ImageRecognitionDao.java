/*
 * Declares a call that maps caller-built query text into ImageRecognitionModel rows; get() returns
 * a new ImageRecognitionDao_Impl each time.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition;

import java.util.List;

public abstract class ImageRecognitionDao {

    public abstract List<ImageRecognitionModel> getRecognitionSceneList(String query);

    public static ImageRecognitionDao get() {
        return new ImageRecognitionDao_Impl();
    }
}
