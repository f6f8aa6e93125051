/*
 * Maps value kinds to integer ids and back. fromId returns Unknown for 0 and for any id outside 1
 * to 6, so it never fails on bad input.
 */
package com.solroren.sw.corelib.general;

public enum EvaluationType {
	Unknown(0),
	Spinner(1),
	Boolean(2),
	Date(3),
	Integer(4),
	Double(5),
	String(6);

	private final int mId;

	EvaluationType(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public static EvaluationType fromId(int id) {
		switch (id) {
			case 1:
				return Spinner;
			case 2:
				return Boolean;
			case 3:
				return Date;
			case 4:
				return Integer;
			case 5:
				return Double;
			case 6:
				return String;
			default:
				return Unknown;
		}
	}
}
