/*
 * Room type converters that store dates and the printer, device-type and time-keeper enums as Long
 * values and URLs as strings, converting in both directions. Each method maps null to null, so a
 * nullable column round-trips without extra handling.
 */
package com.solroren.dbProviders.settings;

import androidx.room.TypeConverter;

import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.swe.sync.utils.Url;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }


    @TypeConverter
    public static EPrinters toEPrinters(Long value) {
        // The stored Long is narrowed with intValue() before the id lookup, so only ids within int
        // range come back unchanged.
        return value == null ? null : EPrinters.getById(value.intValue());
    }

    @TypeConverter
    public static Long fromEPrinters(EPrinters src) {
        return src == null ? null : Long.valueOf(src.getId());
    }

    @TypeConverter
    public static DeviceType toDeviceType(Long value) {
        return value == null ? null : DeviceType.getById(value.intValue());
    }

    @TypeConverter
    public static Long fromDeviceType(DeviceType src) {
        return src == null ? null : Long.valueOf(src.getId());
    }

    @TypeConverter
    public static ETimeKeeperEvent toETimeKeeperEvent(Long value) {
        // Time-keeper events are restored through fromInt rather than getById, but written back
        // through getId like the other enums.
        return value == null ? null : ETimeKeeperEvent.fromInt(value.intValue());
    }

    @TypeConverter
    public static Long fromETimeKeeperEvent(ETimeKeeperEvent src) {
        return src == null ? null : Long.valueOf(src.getId());
    }

    @TypeConverter
    public static Url toUrl(String value) {
        Url result = null;
        // A string that the Url constructor rejects is printed via printStackTrace and read back
        // as null instead of failing the read.
        if (value != null) {
            try {
                result = new Url(value);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @TypeConverter
    public static String fromUrl(Url src) {
        return src == null ? null : src.toString();
    }

}
