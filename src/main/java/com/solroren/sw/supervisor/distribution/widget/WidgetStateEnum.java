/*
 * Four widget states with two string encodings: a standard one that covers all four states and an
 * SV one that holds only present and absent.
 */
package com.solroren.sw.supervisor.distribution.widget;

public enum WidgetStateEnum
{
    STATE_UNDEFINED, STATE_PRESENT, STATE_ABSENT, STATE_UNDEFINED_DISABLED;

    /**
     * Inverse of getStateByValueStandard: present gives "1", absent "2", undefined "0" and
     * disabled "3", so every state survives a round trip.
     */
    public String getStandardValue()
    {
        switch (this)
        {
            case STATE_PRESENT:
                return "1";
            case STATE_ABSENT:
                return "2";
            case STATE_UNDEFINED:
                return "0";
            default:
                return "3";
        }
    }

    /**
     * Undefined and disabled both give null, and getStateByValueSV reads null back as undefined,
     * so disabled becomes undefined after a round trip.
     */
    public String getValueForSV()
    {
        switch (this)
        {
            case STATE_PRESENT:
                return "1";
            case STATE_ABSENT:
                return "0";
            case STATE_UNDEFINED:
            default:
                return null;
        }
    }

    /**
     * Null and any unlisted code, including "0", give STATE_UNDEFINED.
     */
    public static WidgetStateEnum getStateByValueStandard(String value)
    {
        if (value == null)
        {
            return STATE_UNDEFINED;
        }

        switch (value)
        {
            case "1": //presence
                return STATE_PRESENT;
            case "2": //absence
                return STATE_ABSENT;
            case "3":
                return STATE_UNDEFINED_DISABLED;
        }
        return STATE_UNDEFINED;
    }

    /**
     * Here "0" means absent, while in the standard encoding it means undefined.
     */
    public static WidgetStateEnum getStateByValueSV(String value)
    {
        if (value == null)
            return STATE_UNDEFINED;
        switch (value)
        {
            case "0":
                return STATE_ABSENT;
            case "1":
                return STATE_PRESENT;
            default:
                return STATE_UNDEFINED;
        }
    }
}
