package com.solroren.dbProviders.mainDb.SWE.visit;

/**
 * One summary row for an order, filled by SummaryDao_Impl.getOrderSummaryModel. Each field comes
 * from the query column of a similar name, except where noted in that method.
 */
public class OrderSummaryModel {
    public int mOrderedPackagesRest;
    public int mOrderedPackagesFull;
    public double mOrderedQty;
    /**
     * Read from the realOrderedVolume column, not orderedVolume as in RouteSummaryModel.
     */
    public double mOrderedVolume;
    public double mOrderedWeight;
    public double mPlanVolume;
    public double mPlanVolumeRecalc;

    /*
    * Стоимость заказа, удовлетворенная в текущий момент
    * */
    public double mSumOrderSum;
    /*
    * Стоимость залоговой ТА
    * */
    public double mTareDepositSum;
    /*
    * Стоимость возвратной ТА
    * */
    public double mTareReturnableSum;
    /*
    * Стоимость заказа без НДС
    * */
    public double mSumOrderSumWithoutVAT;
    /*
    * Стоимость залоговой ТА без НДС
    * */
    public double mTareDepositSumWithoutVat;
    /*
    * Стоимость заказа, покрытого стоками.
    * */
    public double mOrderSumCoveredWithStock;
    /*
    * Кол-во позиций, покрытых стоками.
    * */
    public double mQtyCoveredWithStocks;
    /*
    * Стоимость заказа, не покрытого стоками
    * */
    public double mOrderSumNotCoveredWithStocks;
    /*
    * Кол-во позиций заказа, не покрытых стоками
    * */
    public double mQtyNotCoveredWithStocks;
    /*
    * сумма задолженности
    * */
    public double mDebtSum;
    /*
    * общее опоздание платежей, просрочка по задолженности
    * */
    public double mDebtDelay;
    /*
    * «Максимальное значение задолженности» для клиента.
    * */
    public double mDebtLimit;
    /*
    * «Максимальное значение опоздания платежей» для клиента
    * */
    public double mDebtLimitDelay;
    /*
    * Количество строк в корзине заказа/Плановый заказ
    * */
    public int mRowsQuantity;

    public double mOrderSumDisc;
    public double mPromotionsCurrentLimit;
    public double mOrderDiscount;
    public double mDiscountContractTermMoney;
    /**
     * Null when the query returns NULL for CombiningUnitsInfo.
     */
    public String mCombiningUnitsInfo;
}
