/*
 * Room DAO over the cashregister table: it clears the table, inserts a product id, and looks up
 * the row id stored for a product.
 */
package com.solroren.dbProviders.settings.cashregister;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public abstract class CodeProviderDao
{
    @Query("DELETE FROM cashregister")
    public abstract int clear();

    @Insert
    protected abstract long add(CashRegister Register);

    public long add(int Product_Id)
    {
        CashRegister Register = new CashRegister();
        Register.Product_Id = Product_Id;
        return add(Register);
    }

    /**
     * A product with no row yields -1 instead of an empty result.
     */
    @Query("SELECT ifnull((SELECT id FROM cashregister WHERE Product_Id=:Product_Id),-1)")
    public abstract long get(int Product_Id);
}
