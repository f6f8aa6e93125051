/*
 * Names the kinds of date and time dialog, each with a text label and a numeric id. The two
 * lookups turn either key back into a constant and throw when nothing matches.
 */
package com.solroren.sw.SWE.enums;

public enum EDialogType {
	Date ("date", 1),
	xxxTime ("time", 2),
	DateTime ("datetime", 3),
	ShortTime("shorttime", 4),
	DayDate("daydate", 5);
	
	private final String mLabel;
	private final int mId;
	
	private EDialogType(String label, int id){
		mLabel = label;
		mId = id;
	}
	
	public String getLabel() {
		return  mLabel;
	}
	
	public int getId() {
		return  mId;
	}
	
	/**
	 * Matching is exact and case-sensitive; a null label matches nothing, so it throws like any
	 * unknown label, and "Date" or "DATE" fail in the same way.
	 */
	public static EDialogType getEntryByLabel(String label){
		EDialogType result;
		if(DateTime.mLabel.equals(label)){
			result = DateTime;
		}else if(Date.mLabel.equals(label)){
			result = Date;
		}else if(xxxTime.mLabel.equals(label)){
			result = xxxTime;
		}else if(ShortTime.mLabel.equals(label)){
			result = ShortTime;
		}else if(DayDate.mLabel.equals(label)){
			result = DayDate;
		}else {
			throw  new RuntimeException("Unsuported Label");
		}
		
		return result;
	}
	
	/**
	 * Only ids 1..5 match; 0 or 6, for instance, throw IndexOutOfBoundsException instead of
	 * falling back to a default.
	 */
	public static EDialogType getEntryById(int id){
		EDialogType result;
		if(id == DateTime.mId){
			result = DateTime;
		}else if(id == Date.mId ){
			result = Date;
		}else if(id == xxxTime.mId){
			result = xxxTime;
		}else if(id == ShortTime.mId){
			result = ShortTime;
		}else if(id == DayDate.mId){
			result = DayDate;
		}else {
			throw  new IndexOutOfBoundsException();
		}
		
		return result;
	}
}
