/*
 * Holds one row of a nested debt list, with a level, a parent type id and a has-sub-items flag,
 * plus an expanded flag that has no column. Clone copies a row in full, while the Parcel path
 * carries only six fields. A row rebuilt from a parcel therefore has null, zero or false in
 * everything else.
 */
package com.solroren.sw.SWE.directory.debts.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.collection.Column;

 public class DebtMLItemModel implements Parcelable {
 	
 	@Column(name = "DateStr")
 	public String 	mDate;

	@Column(name = "Debt")
	public String 	mDebt;

	@Column(name = "TodayPaymentSum")
	public String 	mTodayPaymentSum;

	@Column(name = "Comment")
	public String 	mComment;

	@Column(name = "Invoice_Id")
	public String 	mInvoiceId;

	@Column(name = "InvoiceSum")
	public String 	mInvoiceSum;

	@Column(name = "Invoice_No")
	public String 	mInvoiceNo;

	@Column(name = "DbPositionId")
	public String 	mDbPositionId;

	@Column(name = "DebtType_Id")
	public String 	mTypeId;

	@Column(name = "DebtTypeParent_Id")
	public String 	mTypeParentId;

	@Column(name = "Level")
	public int    	mLevel;

	/**
	 * No column is named for it, so it starts false and only code that sets it changes it;
	 * canExpand and canCollapse read it.
	 */
	public boolean  mIsExpanded = false;

	@Column(name = "HasSubItems")
	public boolean  mHasSubItems;

	@Column(name = "DebtOverdueDelay")
	public int mDebtOverdueDelay;

	public DebtMLItemModel() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
	 * other shifts values into the wrong fields.
	 */
	public DebtMLItemModel(Parcel parcel) {
		mDebt = parcel.readString();
		mTodayPaymentSum = parcel.readString();
		mInvoiceNo = parcel.readString();
		mInvoiceSum = parcel.readString();
		mInvoiceId = parcel.readString();
		mDebtOverdueDelay = parcel.readInt();
	}

	/**
	 * Assigns all fourteen fields, the expanded flag included, to a new instance. String
	 * references are shared with the source.
	 */
	public DebtMLItemModel Clone() {

		DebtMLItemModel ret = new DebtMLItemModel();

		ret.mComment = mComment;
		ret.mDate = mDate;
		ret.mDebt = mDebt;
		ret.mInvoiceId = mInvoiceId;
		ret.mInvoiceNo = mInvoiceNo;
		ret.mInvoiceSum = mInvoiceSum;
		ret.mDbPositionId = mDbPositionId;
		ret.mIsExpanded = mIsExpanded;
		ret.mLevel = mLevel;
		ret.mHasSubItems = mHasSubItems;
		ret.mTodayPaymentSum = mTodayPaymentSum;
		ret.mTypeId = mTypeId;
		ret.mTypeParentId = mTypeParentId;
		ret.mDebtOverdueDelay = mDebtOverdueDelay;

		return ret;
	}

	/**
	 * Expanding needs a collapsed row that has children. Collapsing checks only the expanded flag,
	 * so an expanded row without children can still collapse.
	 */
	public boolean canExpand()	{ return !mIsExpanded && mHasSubItems; }
	public boolean canCollapse(){ return mIsExpanded; }

	@Override
	public int describeContents() { return 0;	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(mDebt);
		parcel.writeString(mTodayPaymentSum);
		parcel.writeString(mInvoiceNo);
		parcel.writeString(mInvoiceSum);
		parcel.writeString(mInvoiceId);
		parcel.writeInt(mDebtOverdueDelay);
	}

	/**
	 * Rebuilds rows through the Parcel constructor when Android unparcels them.
	 */
	public static final Parcelable.Creator CREATOR
			= new Parcelable.Creator() {
		public DebtMLItemModel createFromParcel(Parcel in) {
			return new DebtMLItemModel(in);
		}

		public DebtMLItemModel[] newArray(int size) {
			return new DebtMLItemModel[size];
		}
	};

}
