package com.solroren.sw.SWE.print.cr.manager.fp54mini;

/**
 * Product record read in field order from the start of the buffer: 4+1+1+4+8+48+4 = 70 bytes.
 * Reordering the reads shifts every later field.
 */
public class ProductResponce extends Responce {

    public final int code;                   // Код товара
    public final byte add;
    public final byte division;              // Номер отдела
    public final int price;                  // Последняя цена товара
    public final long barrcode;              // Штрих-код на товаре
    public final String name;                // Наименование товара. Если записана весовая тара, то в начале наименования через пробел  будет выведено словами ее наименование в виде: «ТАРА 0.000
    public final int qty;                    // Количество товара на складе

    public ProductResponce(byte[] buffer) {
        super(buffer);
        code= getInt();
        add= getByte();
        division= getByte();
        price= getInt();
        barrcode= getLong();
        name = getString(48);
        qty= getInt();
    }

    /**
     * Bit 3 of add (mask 8) marks a weighed item, so add 0b00001000 gives true.
     */
    public boolean isWeight(){
        return (add&8)!= 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // add is masked with 0xFF so a negative byte is not sign-extended, then padded to 8 binary
        // digits; 8 prints 00001000.
        sb
                .append("code: ")
                .append(code)
                .append("; add: ")
                .append(String.format("%8s", Integer.toBinaryString(add & 0xFF).replace(' ', '0')))
                .append("; division: ")
                .append(division)
                .append("; price: ")
                .append(price)
                .append("; barrcode: ")
                .append(barrcode)
                .append("; qty: ")
                .append(qty)
                .append("; name: '")
                .append(name)
                .append("';");
        return sb.toString();
    }
}
