/*
 * Maps the four request kinds to fixed integer ids and back. getEntryById throws
 * IllegalArgumentException for any id outside 0 to 3.
 */
package com.solroren.sw.SWE.ol_ca_requests;

public enum ERequestType
{
    OutletCreate    (0),
    OutletEdit      (1),
    ContragentCreate(2),
    ContragentEdit  (3);

    /**
     * The explicit id does not depend on declaration order, unlike ordinal().
     */
    private final int mId;

    private ERequestType(int id)
    {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static ERequestType getEntryById(int id)
    {
        switch (id)
        {
            case 0: return OutletCreate;
            case 1: return OutletEdit;
            case 2: return ContragentCreate;
            case 3: return ContragentEdit;
            default: throw new IllegalArgumentException("Unsupported request type #" + id);
        }
    }
}
