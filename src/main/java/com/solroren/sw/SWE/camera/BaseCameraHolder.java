/*
 * Works out photo rotation for camera fragments from the display rotation, the camera id and an
 * extra angle the user can add. onCreate sets mIsTablet from the screen size; mCameraId and
 * mAdditionalAngle are left for subclasses to set. getAngle chooses a base angle and calcAngle
 * shifts it along mOrientation in 90-degree steps. The tablet and phone branches currently map
 * each rotation to the same angle.
 */
package com.solroren.sw.SWE.camera;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Holds common orientation handling for camera fragments
 */
public abstract class BaseCameraHolder extends Fragment{
    protected boolean mIsTablet;
    /**
     * The four base angles in clockwise order; calcAngle relies on neighbouring entries being 90
     * degrees apart.
     */
    protected int[] mOrientation = { 0, 90, 180, 270 };
    protected int mCameraId;
    protected int mAdditionalAngle;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        // Large and xlarge screen layouts count as tablets.
        mIsTablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns correct photo rotation depending on:
     * display rotation
     * camera id
     * additional angle
     *
     * @param displayRotation rotation of the display (0, 1, 2, 3)
     * @return photo rotation angle (0, 90, 180, 270)
     */
    public int getAngle(int displayRotation) {
        int displayAngle;
        if (mIsTablet) {
            switch (displayRotation) {
                case 1: {
                    // Rotation 1 gives 270 for camera 0 and 90 for any other camera; rotation 2 is
                    // the reverse, and any value other than 1, 2 or 3 is treated as 0.
                    displayAngle = calcAngle(mCameraId != 0 ? 90 : 270, mAdditionalAngle);
                    break;
                }
                case 2: {
                    displayAngle = calcAngle(mCameraId != 0 ? 270 : 90, mAdditionalAngle);
                    break;
                }
                case 3: {
                    displayAngle = calcAngle(180, mAdditionalAngle);
                    break;
                }
                default: {
                    displayAngle = calcAngle(0, mAdditionalAngle);
                    break;
                }
            }
        } else {
            switch (displayRotation) {
                case 1: {
                    displayAngle = calcAngle(mCameraId != 0 ? 90 : 270, mAdditionalAngle);
                    break;
                }
                case 2: {
                    displayAngle = calcAngle(mCameraId != 0 ? 270 : 90, mAdditionalAngle);
                    break;
                }
                case 3: {
                    displayAngle = calcAngle(180, mAdditionalAngle);
                    break;
                }
                default: {
                    displayAngle = calcAngle(0, mAdditionalAngle);
                    break;
                }
            }
        }
        return displayAngle;
    }

    /**
     * Returns rotation angle of photo depending on
     * base rotation and additional angle
     * which user can set
     *
     * @param angle base rotation
     * @param additionalAngle additional angle which user can set
     * @return photo rotation
     */
    public int calcAngle(int angle, int additionalAngle) {
        // Integer division drops any remainder, so an additionalAngle of 135 moves one step. A
        // value under 90, or a base angle not in the table, returns the angle unchanged.
        int index = additionalAngle / 90;
        int orientationIndex = -1;
        for (int i = 0; i < mOrientation.length; i++) {
            if (mOrientation[i] == angle) {
                orientationIndex = i;
                break;
            }
        }
        if (orientationIndex != -1 && index > 0) {
            orientationIndex += index;
            // Wraps past the end of the table once: for example, a base of 270 (index 3) plus 180
            // (2 steps) gives 5, which becomes 1, so the result is 90.
            orientationIndex = orientationIndex >= mOrientation.length ?
                    orientationIndex - mOrientation.length : orientationIndex;
            orientationIndex = Math.abs(orientationIndex);
            angle = mOrientation[orientationIndex];
        }
        return angle;
    }
}
