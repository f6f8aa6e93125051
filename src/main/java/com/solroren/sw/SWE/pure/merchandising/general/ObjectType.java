/*
 * Maps the integer ids of merchandising task object kinds to enum constants and back, and
 * translates four of the kinds into a separate filter object type code. fromId is the reverse of
 * getId, and getUPLFilterObjectType goes through fromId, falling back to
 * MerchandisingConstants.UPLObjectTypes.OBJECT_TYPE_UNKNOWN.
 */
package com.solroren.sw.SWE.pure.merchandising.general;

/**
 * Object types of merch tasks.
 * It represents type of entities for which merch task evaluates.
 * It depends of task type.
 */
public enum ObjectType
{
    Unknown(-1),

    AllProducts(0),
    WithoutProducts(1),
    ProductGroups(2),
    ProductTypes(3),
    ProductArticuls(4),
    Products(5),
    AllPos(6),
    WithoutPos(7),
    PosTypes(8),
    Pos(9),
    ProductBrands(10);

    private final int mId;

    ObjectType(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    /**
     * Ids 0 to 10 map to their constants; -1 has no case of its own and, like any other unmatched
     * id such as 11, reaches the default and yields Unknown.
     */
    public static ObjectType fromId(int id)
    {
        ObjectType type;
        switch (id)
        {
            case 0:
                type = AllProducts;
                break;
            case 1:
                type = WithoutProducts;
                break;
            case 2:
                type = ProductGroups;
                break;
            case 3:
                type = ProductTypes;
                break;
            case 4:
                type = ProductArticuls;
                break;
            case 5:
                type = Products;
                break;
            case 6:
                type = AllPos;
                break;
            case 7:
                type = WithoutPos;
                break;
            case 8:
                type = PosTypes;
                break;
            case 9:
                type = Pos;
                break;
            case 10:
                type = ProductBrands;
                break;

            default:
                type = Unknown;
        }

        return type;
    }

    public int getUPLFilterObjectType()
    {
        // Re-deriving the constant from mId gives back the same constant for every id, including
        // Unknown's -1, which the default branch covers.
        ObjectType objType = ObjectType.fromId(mId);
        int result;

        switch (objType)
        {
            case ProductTypes:
                // Leading-zero literals are octal in Java, but 00 to 03 still equal 0 to 3; for
                // example Products (id 5) gives 1 and AllPos (id 6) gives -1.
                result = 00;
                break;
            case Products:
                result = 01;
                break;
            case Pos:
                result = 02;
                break;
            case ProductArticuls:
                result = 03;
                break;
            default:
                result = MerchandisingConstants.UPLObjectTypes.OBJECT_TYPE_UNKNOWN;
                break;
        }

        return result;
    }
}
