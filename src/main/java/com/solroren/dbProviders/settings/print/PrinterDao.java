/*
 * Room access layer for the print table: the abstract methods map one to one onto SQL inserts,
 * bulk updates and selects, and the concrete helpers combine them. getActive wraps the protected
 * get so callers never receive null; updateActive and insert build a Printer from loose arguments
 * before passing it on. setCashRegister empties the table first, so afterwards it holds only the
 * newly inserted row.
 */
package com.solroren.dbProviders.settings.print;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public abstract class PrinterDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void replace(Printer printer);
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public abstract long insert(Printer printer);
    @Query("UPDATE print SET active = 0")
    public abstract int cleanActive();
    @Query("UPDATE print SET printer = :printer")
    public abstract int setPrinter(EPrinters printer);
    @Query("DELETE FROM print")
    public abstract int deleteAll();
    @Query("SELECT * FROM print WHERE active = 1")
    protected abstract Printer get();
    /**
     * The stored type is compared by range, so MINIFP54 and GROTEM_MOBILE both match; only the
     * first row found is returned.
     */
    @Query("SELECT type FROM print WHERE type >= " + DeviceType.CASHE_REGISTER)
    public abstract DeviceType getCashRegisterType();
    @Query("SELECT * FROM print WHERE type >= " + DeviceType.CASHE_REGISTER)
    public abstract Printer getCashRegister();
    @Query("SELECT address FROM print WHERE type = :type")
    public abstract String getAddressByType(DeviceType type);

    public Printer getActive() {
        Printer printer = get();
        return (printer == null) ? new Printer() : printer;
    }

    /**
     * Upserts the (type, address) row as active; other rows keep their active flag unless
     * cleanActive runs first.
     */
    public void updateActive(DeviceType type, String address, EPrinters eprinter) {
        Printer printer = new Printer();
        printer.type = type;
        printer.address = address;
        printer.active = true;
        printer.printer = eprinter;
        replace(printer);
    }

    /**
     * Null type or address throws before any database work; the new row keeps active false and
     * EpsonPrinter, and a repeat of an existing (type, address) pair fails under ABORT.
     */
    public  long insert(DeviceType type, String address) {
        if  ((type == null) || (address == null)) {
            throw new IllegalArgumentException();
        }

        Printer printer = new Printer();
        printer.type = type;
        printer.address = address;
        return insert(printer);
    }

    public void setCashRegister(DeviceType type, String address) {
        deleteAll();
        insert(type, address);
    }
}
