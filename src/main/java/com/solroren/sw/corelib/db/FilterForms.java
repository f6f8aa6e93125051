/*
 * Lists the filterable forms, each pairing a numeric id with a display name. The static helpers
 * map an id back to its constant by scanning values() in declaration order.
 */
package com.solroren.sw.corelib.db;

public enum FilterForms {
    PreOrder(1,"Предзаказ"),
    Ordering(2, "Ассортимент"),
    OrderTotal(3, "Итог"),
    PreOrderTotal(4, "Итог предзаказа"),
    PriseCut(5, "Срез цен"),
    DocumentsList(6, "Список договоров"),
    OrderingBP(7, "Заказ БП"),
    Merchandising_StandartsList(8, "Список стандартов и мест выкладки"),
    Merchandising_General(9, "Общее"),
    Merchandising_Production(10, "Продукция"),
    Merchandising_Equipment(11, "Оборудование");

    public int mFormId;
    public String mFormName;

    FilterForms(int formId, String formName){
        mFormId = formId;
        mFormName = formName;
    }

    /**
     * Linear scan; an id with no constant, such as 12, returns null.
     */
    public static FilterForms getFormById(int formId){
        for (FilterForms filterForm : values()) {
            if (filterForm.mFormId == formId)
                return filterForm;
        }

        return null;
    }

    /**
     * Same scan as getFormById, so contains(id) equals getFormById(id) != null.
     */
    public static boolean contains(int formId){
            for (FilterForms filterForm : values()) {
                if (filterForm.mFormId == formId)
                    return true;
            }

            return false;
        }
}
