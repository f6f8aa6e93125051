/*
 * Holds one printable form row: its report id, whether it has a saved settings row, its name and
 * comment, and the print flag, copy count and position that the print dialog applies. Values are
 * set once by the constructor and then changed in place through the setters. Nothing is validated
 * here.
 */
package com.solroren.sw.SWE.print.form.activity.print.model;

public class PrintFormModel {

    /**
     * Id as read from the forms query. Negative values come from the print-template branch of that
     * query.
     */
    private int mHReportId;
    private boolean mIsInSettings;
    private String mName;
    private String mComment;
    private boolean mIsPrint;
    /**
     * Number of copies. The adapter resets it to 1 and otherwise takes it as given.
     */
    private int mCopyCount;
    /**
     * Print position value. The adapter's default is 55.
     */
    private int mPosition;

    public PrintFormModel(int hReportId, boolean isInSettings, String name, String comment, boolean isPrint,
                          int copyCount, int position) {
        this.mHReportId = hReportId;
        this.mIsInSettings = isInSettings;
        this.mName = name;
        this.mComment = comment;
        this.mIsPrint = isPrint;
        this.mCopyCount = copyCount;
        this.mPosition = position;
    }

    public int getHReportId() {
        return mHReportId;
    }

    public void setHReportId(int HReportId) {
        this.mHReportId = HReportId;
    }

    public boolean isInSettings() {
        return mIsInSettings;
    }

    public void setIsInSettings(boolean IsInSettings) {
        this.mIsInSettings = IsInSettings;
    }

    public String getName() {
        return mName;
    }

    public void setName(String Name) {
        this.mName = Name;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String Comment) {
        this.mComment = Comment;
    }

    public boolean isPrint() {
        return mIsPrint;
    }

    public void setIsPrint(boolean IsPrint) {
        this.mIsPrint = IsPrint;
    }

    public int getCopyCount() {
        return mCopyCount;
    }

    public void setCopyCount(int CopyCount) {
        this.mCopyCount = CopyCount;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int Position) {
        this.mPosition = Position;
    }

}
