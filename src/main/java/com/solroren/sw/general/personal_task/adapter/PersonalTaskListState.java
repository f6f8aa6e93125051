/*
 * Holds the filter, search and sort state of the personal task list and carries it through an
 * Android Parcel. The Parcel constructor must read fields in exactly the order and type that
 * writeToParcel writes them, so a new field has to be added at the same position in both.
 * resetFilters clears only the filters and keeps searchText and sortOrder.
 */
package com.solroren.sw.general.personal_task.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalTaskListState implements Parcelable {

    /**
     * -1 marks a filter as unset; the date bounds use the same value widened to a double.
     */
    public static final int ALL = -1;

    public boolean taskActual = false;
    public int taskTypeId = ALL;
    public int executionStatusId = ALL;
    public int confirmationStatusId = ALL;
    public int creationSourceId = ALL;
    public double startDateFrom = ALL;
    public double startDateTo = ALL;
    public double endDateFrom = ALL;
    public double endDateTo = ALL;
    public String employees = "";
    public String customFilter = "";

    public String searchText;
    public String sortOrder;

    public PersonalTaskListState() {
    }

    public PersonalTaskListState(Parcel in) {
        // The boolean travels as an int, 1 for true and 0 for false.
        taskActual = in.readInt() == 1;
        taskTypeId = in.readInt();
        executionStatusId = in.readInt();
        confirmationStatusId = in.readInt();
        creationSourceId = in.readInt();
        startDateFrom = in.readDouble();
        startDateTo = in.readDouble();
        endDateFrom = in.readDouble();
        endDateTo = in.readDouble();
        // Strings come back exactly as written, so a null searchText or sortOrder is restored as
        // null.
        employees = in.readString();
        customFilter = in.readString();
        searchText = in.readString();
        sortOrder = in.readString();
    }

    public static final Creator<PersonalTaskListState> CREATOR = new Creator<PersonalTaskListState>() {
        @Override
        public PersonalTaskListState createFromParcel(Parcel in) {
            return new PersonalTaskListState(in);
        }

        @Override
        public PersonalTaskListState[] newArray(int size) {
            return new PersonalTaskListState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: four ints, four doubles, then four
        // strings.
        dest.writeInt(taskActual ? 1 : 0);
        dest.writeInt(taskTypeId);
        dest.writeInt(executionStatusId);
        dest.writeInt(confirmationStatusId);
        dest.writeInt(creationSourceId);
        dest.writeDouble(startDateFrom);
        dest.writeDouble(startDateTo);
        dest.writeDouble(endDateFrom);
        dest.writeDouble(endDateTo);
        dest.writeString(employees);
        dest.writeString(customFilter);
        dest.writeString(searchText);
        dest.writeString(sortOrder);
    }


    /**
     * Puts every filter back to its field default but leaves searchText and sortOrder untouched.
     */
    public void resetFilters() {
        taskActual = false;
        taskTypeId = ALL;
        executionStatusId = ALL;
        confirmationStatusId = ALL;
        creationSourceId = ALL;
        startDateFrom = ALL;
        startDateTo = ALL;
        endDateFrom = ALL;
        endDateTo = ALL;
        employees = "";
        customFilter = "";
    }
}
