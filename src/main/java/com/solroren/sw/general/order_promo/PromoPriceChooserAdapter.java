/*
 * Names the three price rows of a ValueChooserView adapter (base, promo and sale) and gives each
 * row its own typed getter and setter for a title and a Double value. Every method passes a fixed
 * row index to the parent class's setItemTitle, getItemTitle, setItemValue or getItemValue, which
 * hold the data.
 */
package com.solroren.sw.general.order_promo;

public class PromoPriceChooserAdapter extends ValueChooserView.Adapter
{
    /**
     * These fixed indexes 0, 1 and 2 decide which parent row each accessor reads or writes.
     */
    private static final int ITEM_BASE_PRICE = 0;
    private static final int ITEM_PROMO_PRICE = 1;
    private static final int ITEM_SALE_PRICE = 2;

    public void setBasePriceTitle(String title)
    {
        setItemTitle(ITEM_BASE_PRICE, title);
    }

    public void setPromoPriceTitle(String title)
    {
        setItemTitle(ITEM_PROMO_PRICE, title);
    }

    public void setSalePriceTitle(String title)
    {
        setItemTitle(ITEM_SALE_PRICE, title);
    }

    public String getBasePriceTitle()
    {
        return getItemTitle(ITEM_BASE_PRICE);
    }

    public String getPromoPriceTitle()
    {
        return getItemTitle(ITEM_PROMO_PRICE);
    }

    public String getSalePriceTitle()
    {
        return getItemTitle(ITEM_SALE_PRICE);
    }

    public void setBasePriceValue(Double value)
    {
        setItemValue(ITEM_BASE_PRICE, value);
    }

    public void setPromoPriceValue(Double value)
    {
        setItemValue(ITEM_PROMO_PRICE, value);
    }

    public void setSalePriceValue(Double value)
    {
        setItemValue(ITEM_SALE_PRICE, value);
    }

    public Double getBasePriceValue()
    {
        return getItemValue(ITEM_BASE_PRICE);
    }

    public Double getPromoPriceValue()
    {
        return getItemValue(ITEM_PROMO_PRICE);
    }

    public Double getSalePriceValue()
    {
        return getItemValue(ITEM_SALE_PRICE);
    }
}
