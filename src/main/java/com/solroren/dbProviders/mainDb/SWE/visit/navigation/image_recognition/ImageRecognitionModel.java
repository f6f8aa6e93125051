/*
 * Plain row holder filled by ImageRecognitionDao_Impl, one per query row.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition;

public class ImageRecognitionModel {
    public String id;
    public String name;
    public int count;
}
