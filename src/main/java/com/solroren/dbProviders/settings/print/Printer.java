/*
 * Room entity for one row of the print table, keyed jointly by type and address, so one address
 * may appear under several types. Defaults: NONE, empty address, inactive, EpsonPrinter.
 */
package com.solroren.dbProviders.settings.print;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "print",
        primaryKeys = {"type", "address"})
public class Printer {
    @ColumnInfo(name = "type")
    @NonNull
    public DeviceType type = DeviceType.NONE;

    @ColumnInfo(name = "address")
    @NonNull
    public String address = "";

    @ColumnInfo(name = "active")
    public boolean active = false;

    @ColumnInfo(name = "printer")
    public EPrinters printer = EPrinters.EpsonPrinter;
}
