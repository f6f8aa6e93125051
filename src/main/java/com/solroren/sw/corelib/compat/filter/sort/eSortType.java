/*
 * Three sort states, convertible from their ordinals 0 to 2, each giving a display arrow and an
 * SQL ordering keyword; the off state gives an empty string for both.
 */
package com.solroren.sw.corelib.compat.filter.sort;

public enum eSortType {
    eAsc,       //0
    eDesc,      //1
    eOff;       //2

    /**
     * Any ordinal outside 0 to 2, such as -1 or 5, falls back to eOff.
     */
    public static eSortType getFromInt(int ordinal){
        for(eSortType value : values())
        {
            if(value.ordinal() == ordinal)
                return value;
        }
        return eOff;
    }

    @Override
    public String toString() {
        switch (this) {
            case eAsc:
                return "\u2193";
            case eDesc:
                return "\u2191";
            case eOff:
            default:
                return "";
        }
    }

    public String getSqlOperator() {
        switch (this) {
            case eAsc:
                return "ASC";
            case eDesc:
                return "DESC";
            case eOff:
            default:
                return "";
        }
    }
}
