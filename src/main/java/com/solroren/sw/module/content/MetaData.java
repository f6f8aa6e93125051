/*
 * Carries one capture's sensor and camera readings: acceleration, magnetometer and XYZ triples,
 * angles, orientation values, camera model, id, time and focal length. Values are filled through
 * chained setters, each returning this. The object crosses Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, so any field
 * added, removed or reordered must be changed in both places identically, or every later field is
 * read from the wrong slot.
 */
package com.solroren.sw.module.content;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaData implements Parcelable {
    /**
     * Always holds three values in a new instance, so getAccelX/Y/Z can index it safely.
     */
    private double[] mAccel;     // device acceleration
    private int mAzimuth;        // angle between north and pitch axis
    private int mAzimuthReal;
    private String mCameraModel;
    private int mExifOrientation;
    private String mId;
    private double[] mMagnetic;  // device magnetometer
    private int mOrientation;
    private double mPitch;       // angle between north-south axis and roll axis.
    private double mPitchReal;
    private double mRoll;        // angle in north-south axis between horizon
    private double mRollReal;
    private long mTime;
    /**
     * A three-value triple set through setXYZ and read through getX, getY and getZ.
     */
    private double[] mXYZ;
    private double mFocalLength;

    /**
     * Starts every array at three zeros and every string at "", so the getters never see a null or
     * a short array on a freshly built object.
     */
    public MetaData() {
        mAccel = new double[3];
        mAzimuth = 0;
        mAzimuthReal = 0;
        mCameraModel = "";
        mExifOrientation = 0;
        mId = "";
        mMagnetic = new double[3];
        mOrientation = 0;
        mPitch = 0.0;
        mPitchReal = 0.0;
        mRoll = 0.0;
        mRollReal = 0.0;
        mTime = 0;
        mXYZ = new double[3];
        mFocalLength = 0.0;
    }

    /**
     * The reads must follow writeToParcel exactly. For example, swapping mPitch and mRoll here
     * would silently exchange their values.
     */
    protected MetaData(Parcel in) {
        mAccel = in.createDoubleArray();
        mAzimuth = in.readInt();
        mAzimuthReal = in.readInt();
        mCameraModel = in.readString();
        mExifOrientation = in.readInt();
        mId = in.readString();
        mMagnetic = in.createDoubleArray();
        mOrientation = in.readInt();
        mPitch = in.readDouble();
        mPitchReal = in.readDouble();
        mRoll = in.readDouble();
        mRollReal = in.readDouble();
        mTime = in.readLong();
        mXYZ = in.createDoubleArray();
        mFocalLength = in.readDouble();
    }

    /**
     * Required by Parcelable so Android can rebuild MetaData from a Parcel. newArray only
     * allocates a typed array of the given size.
     */
    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel in) {
            return new MetaData(in);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    /**
     * Replaces the array instead of writing into it, so an array returned earlier by getAccel
     * keeps the old values.
     */
    public MetaData setAccel(double x, double y, double z) {
        mAccel = new double[]{x, y, z};
        return this;
    }

    public MetaData setAzimuth(int azimuth) {
        mAzimuth = azimuth;
        return this;
    }

    public MetaData setAzimuthReal(int azimuthReal) {
        mAzimuthReal = azimuthReal;
        return this;
    }

    public MetaData setCameraModel(String cameraModel) {
        mCameraModel = cameraModel;
        return this;
    }

    public MetaData setExifOrientation(int exifOrientation) {
        mExifOrientation = exifOrientation;
        return this;
    }

    public MetaData setId(String id) {
        mId = id;
        return this;
    }

    public MetaData setMagnetic(double x, double y, double z) {
        mMagnetic = new double[]{x, y, z};
        return this;
    }

    public MetaData setOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public MetaData setPitch(double pitch) {
        mPitch = pitch;
        return this;
    }

    public MetaData setPitchReal(double pitchReal) {
        mPitchReal = pitchReal;
        return this;
    }

    public MetaData setRoll(double roll) {
        mRoll = roll;
        return this;
    }

    public MetaData setRollReal(double rollReal) {
        mRollReal = rollReal;
        return this;
    }

    public MetaData setTime(long time) {
        mTime = time;
        return this;
    }

    public MetaData setXYZ(double x, double y, double z) {
        mXYZ = new double[] {x, y, z};
        return this;
    }

    public MetaData setFocalLength(double focalLength) {
        mFocalLength = focalLength;
        return this;
    }

    /**
     * Returns the internal array itself, so writing into it changes this object.
     */
    public double[] getAccel() {
        return mAccel;
    }

    /**
     * Indexes the array directly, so an array shorter than three, for example one read from a
     * Parcel, throws ArrayIndexOutOfBoundsException.
     */
    public double getAccelX() {
        return mAccel[0];
    }

    public double getAccelY() {
        return mAccel[1];
    }

    public double getAccelZ() {
        return mAccel[2];
    }

    public int getAzimuth() {
        return mAzimuth;
    }

    public int getAzimuthReal() {
        return mAzimuthReal;
    }

    public String getCameraModel() {
        return mCameraModel;
    }

    public int getExifOrientation() {
        return mExifOrientation;
    }

    public String getId() {
        return mId;
    }

    /**
     * Like getAccel, this returns the live internal array rather than a copy.
     */
    public double[] getMagnetic() {
        return mMagnetic;
    }

    public double getMagneticX() {
        return mMagnetic[0];
    }

    public double getMagneticY() {
        return mMagnetic[1];
    }

    public double getMagneticZ() {
        return mMagnetic[2];
    }

    public int getOrientation() {
        return mOrientation;
    }

    public double getPitch() {
        return mPitch;
    }

    public double getPitchReal() {
        return mPitchReal;
    }

    public double getRoll() {
        return mRoll;
    }

    public double getRollReal() {
        return mRollReal;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * This also returns the live internal array rather than a copy.
     */
    public double[] getXYZ() {
        return mXYZ;
    }

    public double getX() {
        return mXYZ[0];
    }

    public double getY() {
        return mXYZ[1];
    }

    public double getZ() {
        return mXYZ[2];
    }

    public double getFocalLength() {
        return mFocalLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each array is written with its length, so the constructor's createDoubleArray rebuilds
        // it at the same size.
        dest.writeDoubleArray(mAccel);
        dest.writeInt(mAzimuth);
        dest.writeInt(mAzimuthReal);
        dest.writeString(mCameraModel);
        dest.writeInt(mExifOrientation);
        dest.writeString(mId);
        dest.writeDoubleArray(mMagnetic);
        dest.writeInt(mOrientation);
        dest.writeDouble(mPitch);
        dest.writeDouble(mPitchReal);
        dest.writeDouble(mRoll);
        dest.writeDouble(mRollReal);
        dest.writeLong(mTime);
        dest.writeDoubleArray(mXYZ);
        dest.writeDouble(mFocalLength);
    }
}
