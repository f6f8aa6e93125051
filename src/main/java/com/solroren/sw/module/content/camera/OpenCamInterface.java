/*
 * The two capture launch paths: the system camera app or the in-app screen.
 */
package com.solroren.sw.module.content.camera;

import java.io.FileNotFoundException;

interface OpenCamInterface {
    void startDefaultCamera() throws FileNotFoundException;
    void startOurCamera();
}
