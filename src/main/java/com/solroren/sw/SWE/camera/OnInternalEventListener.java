package com.solroren.sw.SWE.camera;

import java.io.File;

/**
 * Implemented in CameraScreen
 */
public interface OnInternalEventListener {
    void onMadePhoto();

    /**
     * CameraScreen re-enables its shutter button a second after this call.
     */
    void onGetPhoto(File file);

    /*
        Notifies about a camera error
     */
    void onCameraFailed();

    /*
        Fired to get current image rotate angle
     */
    int getRotateAngle();
}
