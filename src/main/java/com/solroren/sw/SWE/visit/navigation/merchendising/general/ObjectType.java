/*
 * Lists merchandising object kinds, each with a numeric id that fromId maps back to its constant.
 * getUPLFilterObjectType maps four of these kinds onto a separate numeric code.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.general;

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
     * Any id outside 0 to 10, including -1, gives Unknown, so fromId(getId()) returns the same
     * constant for every value.
     */
    public static ObjectType fromId(int id)
    {
        switch (id)
        {
            case 0:
                return AllProducts;
            case 1:
                return WithoutProducts;
            case 2:
                return ProductGroups;
            case 3:
                return ProductTypes;
            case 4:
                return ProductArticuls;
            case 5:
                return Products;
            case 6:
                return AllPos;
            case 7:
                return WithoutPos;
            case 8:
                return PosTypes;
            case 9:
                return Pos;
            case 10:
                return ProductBrands;
            default:
                return Unknown;
        }
    }

    /**
     * These codes differ from the ids: ProductTypes 0, Products 1, Pos 2, ProductArticuls 3. For
     * example, ProductArticuls (id 4) gives 3, and every other kind gives -1.
     */
    public int getUPLFilterObjectType()
    {
        switch (ObjectType.fromId(this.mId))
        {
            case Products:
                return 1;
            case Pos:
                return 2;
            case ProductTypes:
                return 0;
            case ProductArticuls:
                return 3;
            default:
                return -1;
        }
    }
}
