/*
 * Mutable outlet entry holding an id, name, group and selection flag, compared mostly through its
 * text form.
 */
package com.solroren.dbProviders.mainDb.outlets;

public class OutletDetails {
    public OutletDetails() {
    }

    /**
     * Copies all four fields, including selected.
     */
    public OutletDetails(OutletDetails model) {
        this.id = model.id;
        this.name = model.name;
        this.groupName = model.groupName;
        this.selected = model.selected;
    }

    public int id;
    public String name;
    public String groupName;
    public boolean selected;

    @Override
    public int hashCode() {
        return (this.name + this.groupName).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // A String argument is compared with name only, so an entry equals the string holding its
        // name.
        if (getClass() != o.getClass()){
            if (o instanceof String)
                return this.name.equals(o);
            return false;
        }

        // toString covers id, name and groupName but not selected, so two entries that differ only
        // in selection are equal.
        return this.toString().equals(o.toString());
    }

    @Override
    public String toString() {
        return this.id + ", " + this.name + "' " + this.groupName;
    }

    public OutletDetails clone() {
        return new OutletDetails(this);
    }

}
