/*
 * Plain data holder for one activity with its id, name and order.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

public class Activity
{
    public int mActId;

    public String mActName;

    public int mActOrder;
}
