/*
 * Holds the query parameters for the catalog list (search text, parent folder id, the activity and
 * group filter values, and whether a folder's own contents are fetched) and carries them through a
 * Parcel across recreation.
 */
package com.solroren.sw.SWE.informational_catalogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.outlets.MultiSelectValue;

public class ListState implements Parcelable {
    private String mSearchText;

    public Integer parentId = null;
    public MultiSelectValue activity = null;
    public MultiSelectValue group = null;
    /**
     * Every field starts as null, and fetchFolderContent starts as true: the state of a list with
     * no folder, filter or search.
     */
    public boolean fetchFolderContent = true;

    public ListState() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts the restored state.
     */
    public ListState(Parcel in) {
        activity = in.readParcelable(MultiSelectValue.class.getClassLoader());
        group = in.readParcelable(MultiSelectValue.class.getClassLoader());
        fetchFolderContent = in.readByte() != 0;
        mSearchText = in.readString();
        parentId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public void setSearchString(String searchString) {
        mSearchText = searchString;
    }

    public String getSearchString(){
        return mSearchText;
    }

    public Integer getParentId(){
        return parentId;
    }

    public void setParentId(Integer parentId){
        this.parentId = parentId;
    }

    /**
     * Clears only the two filters; the search text, parent folder and fetch flag are kept.
     */
    public void resetFilters(){
        this.activity = null;
        this.group = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(activity, flags);
        dest.writeParcelable(group, flags);
        dest.writeByte((byte) (fetchFolderContent ? 1 : 0));
        dest.writeString(mSearchText);
        // writeValue lets a null parentId survive the round trip, matching readValue in the Parcel
        // constructor.
        dest.writeValue(parentId);
    }

    public static final Parcelable.Creator<ListState> CREATOR = new Parcelable.Creator<ListState>() {
        @Override
        public ListState createFromParcel(Parcel in) {
            return new ListState(in);
        }

        @Override
        public ListState[] newArray(int size) {
            return new ListState[size];
        }
    };
}
