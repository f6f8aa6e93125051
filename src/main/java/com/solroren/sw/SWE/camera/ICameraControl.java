/*
 * Camera actions the screen drives through its fragment, plus a count of available cameras.
 */
package com.solroren.sw.SWE.camera;

public interface ICameraControl {
    void restartCamera();
    void capturePhoto();
    void switchCamera();
    int getTotalCameras();
}
