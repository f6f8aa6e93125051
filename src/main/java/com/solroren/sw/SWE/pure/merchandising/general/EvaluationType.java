package com.solroren.sw.SWE.pure.merchandising.general;

/**
 * Data types of merch result.
 * They represent data types of result values inside DB and result of converting form internal result value
 * to some normal string.
 */
public enum EvaluationType
{
    /**
     * The ids match the stored result data type values.
     */
    Unknown(0),

    Spinner(1),
    Boolean(2),
    Date(3),
    Integer(4),
    Double(5),
    String(6);

    private final int mId;

    EvaluationType(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    /**
     * Any id outside 0 to 6 maps to Unknown instead of throwing.
     */
    public static EvaluationType fromId(int id)
    {
        EvaluationType type;

        switch (id)
        {
            case 0:
                type = Unknown;
                break;

            case 1:
                type = Spinner;
                break;
            case 2:
                type = Boolean;
                break;
            case 3:
                type = Date;
                break;
            case 4:
                type = Integer;
                break;
            case 5:
                type = Double;
                break;
            case 6:
                type = String;
                break;

            default:
                type = Unknown;
        }

        return type;
    }
}
