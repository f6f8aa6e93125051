/*
 * Holds one repair request record, filled from query columns by the @Column annotations, and
 * passes it between components as a Parcelable. Dates stay as the strings the query returned. The
 * four permission and repeat flags travel as bytes.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;

public class PosRepairItemModel implements Parcelable {
	@Column(name = "RequestId")
	public long mRequestId;
	@Column(name = "StartDate")
	public String mCreationDate;
	@Column(name = "EndDate")
	public String mRepairmentDate;
	@Column(name = "Status")
	public int mStatus;
	@Column(name = "Comment")
	public String mComment;
	@Column(name = "Breakages")
	public String mBreakages;
	@Column(name = "ModelCorrection")
	public String mModelCorrection;
	@Column(name = "SerialNumberCorrection")
	public String mSerialNumberCorrection;
	@Column(name = "ReleaseDateCorrection")
	public String mReleaseDateCorrection;
	@Column(name = "SPComment")
	public String mSPComment;
	@Column(name = "CanEditComment")
	public boolean canEditComment;
	@Column(name = "CanEditStatus")
	public boolean canEditStatus;
	@Column(name = "CanDelete")
	public boolean canDelete;
	@Column(name = "IsRepeated")
	public boolean isRepeated;

	public PosRepairItemModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is id, status, the eight strings, then the four flags; the private constructor
		// reads in exactly this order, so a new field must be added to both at the same position.
		dest.writeLong(mRequestId);
		dest.writeInt(mStatus);
		dest.writeStringArray(new String[] { mCreationDate, mRepairmentDate,
				mComment, mBreakages, mModelCorrection,
				mSerialNumberCorrection, mReleaseDateCorrection,
				mSPComment });
		// Each flag is written as 1 or 0.
		dest.writeByteArray(new byte[] {
				(byte) (canEditComment ? 1 : 0),
				(byte) (canEditStatus ? 1 : 0),
				(byte) (canDelete ? 1 : 0),
				(byte) (isRepeated ? 1 : 0) });
	}

	private PosRepairItemModel(Parcel in) {
		mRequestId = in.readLong();
		mStatus = in.readInt();

		// Sized 8 to match the written array, since readStringArray rejects a different length;
		// index 0 is StartDate and 1 is EndDate.
		String[] stringValues = new String[8];
		in.readStringArray(stringValues);
		mCreationDate = stringValues[0];
		mRepairmentDate = stringValues[1];
		mComment = stringValues[2];
		mBreakages = stringValues[3];
		mModelCorrection = stringValues[4];
		mSerialNumberCorrection = stringValues[5];
		mReleaseDateCorrection = stringValues[6];
		mSPComment = stringValues[7];

		byte[] boolValues = new byte[4];
		in.readByteArray(boolValues);
		// Only a byte of 1 reads as true, mirroring the 1/0 encoding in writeToParcel.
		canEditComment = boolValues[0] == 1;
		canEditStatus = boolValues[1] == 1;
		canDelete = boolValues[2] == 1;
		isRepeated = boolValues[3] == 1;
	}

	public static final Creator<PosRepairItemModel> CREATOR = new Creator<PosRepairItemModel>() {

		@Override
		public PosRepairItemModel createFromParcel(Parcel source) {
			return new PosRepairItemModel(source);
		}

		@Override
		public PosRepairItemModel[] newArray(int size) {
			return new PosRepairItemModel[size];
		}
	};
}
