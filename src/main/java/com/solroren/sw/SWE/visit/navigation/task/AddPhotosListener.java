/*
 * Callback for a request to add photos, identified by a type, an activity string and an id.
 */
package com.solroren.sw.SWE.visit.navigation.task;

public interface AddPhotosListener {
    void onAddPhotos(int type, String activity, long id);
}
