/*
 * Pairs an owner id with a display name, and orders owners by id alone using case-sensitive String
 * order; a null ownerId makes compareTo throw.
 */
package com.solroren.sw.supervisor.outlets;

public class OutletOwner implements Comparable<OutletOwner> {

    public String ownerId;
    public String ownerName;

    public OutletOwner(String ownerId, String ownerName) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    public String getOwnerd() {
        return ownerId;
    }

    @Override
    public int compareTo(OutletOwner owner) {
        return ownerId.compareTo(owner.ownerId);
    }
}
