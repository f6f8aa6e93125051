/*
 * Camera operations: switch, restart, capture, rotation updates and camera count.
 */
package com.solroren.sw.module.content.camera;

public interface ICameraControl {
    void switchCamera();

    void rotationChanged(int value);

    void capturePhoto();

    void restartCamera();

    int getTotalCameras();
}
