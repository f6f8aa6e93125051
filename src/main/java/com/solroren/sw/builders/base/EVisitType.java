/*
 * Lists three visit types, each with a label equal to its constant name and a numeric id from 1 to
 * 3.
 */
package com.solroren.sw.builders.base;

public enum EVisitType {
	VisitProject("VisitProject", 1),
    VisitOrganization("VisitOrganization", 2),
    VisitOther("VisitOther", 3);
	
    private final String mLabel;
    private final int mId;
	
    EVisitType(String label, int id) {
        this.mLabel = label;
        this.mId = id;
    }

	public String getLabel() {
		return mLabel;
	}

	public int getId() {
		return mId;
	}
	
	/**
	 * Matching is exact and case-sensitive; null or any other label throws RuntimeException.
	 */
	public static EVisitType getEntryByLabel(String label) {

		if (VisitProject.mLabel.equals(label)) {
			return VisitProject;
		} else if (VisitOrganization.mLabel.equals(label)) {
			return VisitOrganization;
		} else if (VisitOther.mLabel.equals(label)) {
			return VisitOther;
		} else {
			throw new RuntimeException("Unsupported Visit label");
		}
	}
}
