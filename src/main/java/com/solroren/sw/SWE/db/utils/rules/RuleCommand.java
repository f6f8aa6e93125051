/*
 * Base for commands that edit a ContentValues in place; the helpers turn the current clock time
 * into Julian day and Julian time strings.
 */
package com.solroren.sw.SWE.db.utils.rules;

import android.content.ContentValues;

import com.solroren.sw.corelib.db.utils.JulianDay;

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
