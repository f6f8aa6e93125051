/*
 * Plain data holder for one outlet row; latitude, longitude and lastSold are boxed so a missing
 * database value can stay null, while id and canSale are primitives.
 */
package com.solroren.dbProviders.mainDb.supervisor.maps;

public class Outlet {
    public String address;
    public String exCode;
    public long id;
    public String name;
    public String subtype;
    public String networkId;
    public String category;
    public String territory;
    public String castName;
    public String formatName;
    public String owner;
    public String routeName;
    public int canSale;
    public String lastVisit;
    public String merchWorkingDay;
    public Double latitude;
    public Double longitude;
    public Integer lastSold;
}
