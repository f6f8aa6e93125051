/*
 * Lists merchandising target kinds with numeric ids that fromId decodes. The ids differ from the
 * ordinals, e.g. General has id 0 but ordinal 1, which matters where ListStateHolder parcels the
 * ordinal.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.general;

import java.util.ArrayList;
import java.util.Arrays;

public enum TargetType
{
    Unknown(-1),
    General(0),
    Products(1),
    Pos(2);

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
     * Every getTypesList call returns this same list, which holds the three known types in id
     * order and leaves out Unknown.
     */
    private static ArrayList<TargetType> sTypesList = new ArrayList<>(
            Arrays.asList(
                    TargetType.General,
                    TargetType.Products,
                    TargetType.Pos));

    /**
     * Any id other than 0, 1 or 2 gives Unknown.
     */
    public static TargetType fromId(int targetType)
    {
        switch (targetType)
        {
            case 0:
                return General;
            case 1:
                return Products;
            case 2:
                return Pos;
            default:
                return Unknown;
        }
    }

    public static ArrayList<TargetType> getTypesList()
    {
        return sTypesList;
    }
}
