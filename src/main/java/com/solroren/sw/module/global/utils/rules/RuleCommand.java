/*
 * Base for commands that change ContentValues in place; the helpers give the current date as a
 * Julian day, or as its Julian time, formatted with Double.toString.
 */
package com.solroren.sw.module.global.utils.rules;

import android.content.ContentValues;

import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.util.Date;

public abstract class RuleCommand
{
    public abstract void invoke(ContentValues values);

    protected String getJulianDay()
    {
        return Double.toString(JulianDay.dateToJulianDay(new Date()));
    }


    protected String getJulianTime()
    {
        return Double.toString(JulianDay.julianDateToJulianTime(JulianDay.dateToJulianDay(new Date())));
    }
}
