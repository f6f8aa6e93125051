package com.solroren.sw.SWE.force_synchronization.model;

/**
 * Each mode has a stored int code; getValue and fromValue convert between the mode and codes 0 to
 * 3 (eSyncNow: the caller's own sync task runs at once).
 */
public enum EForceSynchrMode
{
    eOff(0), eWarning(1), eForce(2), eSyncNow(3);

    private final int mValue;
    EForceSynchrMode(int value)
    {
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }

    public static EForceSynchrMode fromValue(int value)
    {
        EForceSynchrMode eMode;
        switch (value)
        {
            case 0:
                eMode = eOff;
                break;

            case 1:
                eMode = eWarning;
                break;

            case 2:
                eMode = eForce;
                break;

            case 3:
                eMode = eSyncNow;
                break;

            // Any unknown code, including a negative one, falls back to eOff rather than failing.
            default:
                eMode = eOff;
        }

        return eMode;
    }
}
