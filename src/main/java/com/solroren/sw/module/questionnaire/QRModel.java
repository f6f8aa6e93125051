/*
 * Parcelable state for one questionnaire response: questionnaire and response ids, header name,
 * draft flag and current position. It travels between Android components in a Parcel; only the
 * name and the position can change after construction.
 */
package com.solroren.sw.module.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

public class QRModel implements Parcelable {

    public static final Creator<QRModel> CREATOR = new Creator<QRModel>() {
        @Override
        public QRModel createFromParcel(Parcel source) {
            return new QRModel(source);
        }

        @Override
        public QRModel[] newArray(int size) {
            return new QRModel[size];
        }
    };
   private String mQuestionnaireId;
   private String mResponseId;
   private String mName;
   private boolean mIsDraft;
   /**
    * volatile so a position set on one thread is seen by getCurrentPosition on another.
    */
   private volatile int mCurrentPosition;

    public QRModel(String questionnaireDocumentId, String responseDocumentId,
                   String headerName, boolean isDraft, int currentPos){
        mQuestionnaireId = questionnaireDocumentId;
        mResponseId = responseDocumentId;
        mName = headerName;
        mIsDraft = isDraft;
        mCurrentPosition = currentPos;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: questionnaire id, draft byte,
     * position, response id, name. Changing either method alone shifts every later field.
     */
    protected QRModel(Parcel in) {
        mQuestionnaireId = in.readString();
        // Any non-zero byte reads back as true.
        mIsDraft = in.readByte() != 0;
        mCurrentPosition = in.readInt();
        mResponseId = in.readString();
        mName = in.readString();
    }

    public final String getQuestionnaireId() {
        return mQuestionnaireId;
    }
    public int getCurrentPosition(){
        return mCurrentPosition;
    }
    public void setCurrentPos(int currentPos){
        mCurrentPosition=currentPos;
    }
    public String getResponseId(){return mResponseId;}
    public boolean isDraft(){
        return mIsDraft;
    }

    public final String getName() {
        return mName;
    }

    public final void setName(String name) {
        this.mName = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestionnaireId);
        dest.writeByte((byte) (mIsDraft ? 1 : 0));
        dest.writeInt(mCurrentPosition);
        dest.writeString(mResponseId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
