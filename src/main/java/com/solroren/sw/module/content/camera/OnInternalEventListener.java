/*
 * Callbacks for resize hand-off, capture results, camera failure and the rotation query.
 */
package com.solroren.sw.module.content.camera;

import java.io.File;

public interface OnInternalEventListener {
    void pushToResize(ResizeManager.FileSpec fileSpec);

    void onMadePhoto();

    void onGetPhoto(File file);

    void onCameraFailed();

    int getRotateAngle();
}
