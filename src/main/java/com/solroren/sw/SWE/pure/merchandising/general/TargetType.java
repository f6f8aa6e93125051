/*
 * Enumerates merchandising task target kinds with integer ids, converts ids back to constants and
 * offers a prebuilt list of the three kinds other than Unknown.
 */
package com.solroren.sw.SWE.pure.merchandising.general;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Target types of merch tasks.
 */
public enum TargetType
{
    Unknown(-1),

    General(0),

    Products(1),
    Pos(2);

    /** Use pre-generated list */
    private static ArrayList<TargetType> sTypesList = new ArrayList<>(Arrays.asList(TargetType.General, TargetType.Products, TargetType.Pos));
    private final int mId;

    TargetType(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    /**
     * Only 0, 1 and 2 have cases; -1 and any other id fall to the default and return Unknown.
     */
    public static TargetType fromId(int id)
    {
        TargetType type;

        switch (id)
        {
            case 0:
                type = General;
                break;

            case 1:
                type = Products;
                break;
            case 2:
                type = Pos;
                break;

            default:
                type = Unknown;
        }

        return type;
    }

    /**
     * Get types list
     * @return types list
     */
    public static ArrayList<TargetType> getTypesList()
    {
        // Returns the same shared ArrayList on every call, holding General, Products and Pos in
        // that order, so a change made by one caller is seen by all others.
        return sTypesList;
    }
}
