package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.ListItemValueEntityColored;

/**
 * List filter item that can be shown highlighted
 */
public class ListItemValueModelColored extends  ListItemValueModel {

    public boolean filterIsColored;

    /**
     * rules for restore and save data
     * @param out parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(filterIntId);
        out.writeStringArray(new String[] {
                filterStringId,
                filterValue
        });
        out.writeInt(filterIsColored ? 1 : 0);
    }

    private ListItemValueModelColored(Parcel in){
        this.filterIntId = in.readInt();
        String[] data = new String[2];
        in.readStringArray(data);
        this.filterStringId = data[0];
        this.filterValue = data[1];
        this.filterIsColored = (in.readInt() == 1);
    }

    /**
     * Interface required by Parcelable class
     */
    public static final Parcelable.Creator<ListItemValueModelColored> CREATOR = new Parcelable.Creator<ListItemValueModelColored>() {

        /**
         * Restore ListItemValueModelColored from Parcel
         * @param in Parcel to restore
         * @return Restored item
         */
        @Override
        public ListItemValueModelColored createFromParcel(Parcel in) {
            return new ListItemValueModelColored(in);
        }

        /**
         * Create array of ListItemValueModelColored
         * @param size size of array
         * @return array of items
         */
        @Override
        public ListItemValueModelColored[] newArray(int size) {
            return new ListItemValueModelColored[size];
        }
    };

    public ListItemValueModelColored() {
        super();
    }

    public ListItemValueModelColored(ListItemValueEntityColored listItemValueEntityColored) {
        super(listItemValueEntityColored);
        this.filterIsColored = listItemValueEntityColored.filterIsColored;
    }

    public ListItemValueModelColored(ListItemValueModelColored listItemValueModelColored) {
        super(listItemValueModelColored);
        this.filterIsColored = listItemValueModelColored.filterIsColored;
    }


}
