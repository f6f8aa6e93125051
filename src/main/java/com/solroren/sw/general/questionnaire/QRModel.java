/*
 * Carries one questionnaire response between Android components: the questionnaire and response
 * ids, a display name, a draft flag and the current position. It implements Parcelable so an
 * instance can travel in an Intent or Bundle, and CREATOR rebuilds it with the Parcel constructor.
 * Only the name and the current position can be changed after construction.
 */
package com.solroren.sw.general.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

public class QRModel implements Parcelable {
    private String mQuestionnaireId;
    private String mResponseId;
    private String mName;
    private boolean mIsDraft;
    private int mCurrentPosition;

    public QRModel(String questionnaireId, String responseId, String name, boolean isDraft, int currentPos) {
        mQuestionnaireId = questionnaireId;
        mResponseId = responseId;
        mName = name;
        mIsDraft = isDraft;
        mCurrentPosition = currentPos;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: questionnaire id, draft
     * byte, position, response id, name. Reordering only one side would shift every later field.
     */
    protected QRModel(Parcel in) {
        mQuestionnaireId = in.readString();
        // Any nonzero byte counts as a draft, and writeToParcel only ever writes 1 or 0.
        mIsDraft = in.readByte() != 0;
        mCurrentPosition = in.readInt();
        mResponseId = in.readString();
        mName = in.readString();
    }

    public final String getQuestionnaireId() {
        return mQuestionnaireId;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPos(int currentPos) {
        this.mCurrentPosition = currentPos;
    }

    public String getResponseId() {
        return mResponseId;
    }

    public boolean isDraft() {
        return mIsDraft;
    }

    public final String getName() {
        return mName;
    }

    public final void setName(String name) {
        this.mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestionnaireId);
        dest.writeByte((byte) (mIsDraft ? 1 : 0));
        dest.writeInt(mCurrentPosition);
        dest.writeString(mResponseId);
        dest.writeString(mName);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a QRModel from a
     * Parcel.
     */
    public static final Parcelable.Creator<QRModel> CREATOR = new Parcelable.Creator<QRModel>() {
        @Override
        public QRModel createFromParcel(Parcel in) {
            return new QRModel(in);
        }

        @Override
        public QRModel[] newArray(int size) {
            return new QRModel[size];
        }
    };
}
