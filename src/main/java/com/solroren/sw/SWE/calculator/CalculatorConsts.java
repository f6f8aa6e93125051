/*
 * Shared calculator constants: digit limits used by CalculatorElement.addNumber, bit flags
 * combined into an element's parameter mask, element IDs, field types, the string states of check
 * and cross fields, and a date format.
 */
package com.solroren.sw.SWE.calculator;

import java.text.SimpleDateFormat;

public class CalculatorConsts {

    /**
     * addNumber stops adding digits once a value with no dot has 9 characters. After the dot it
     * allows at most 6 digits. For example, "1.12345" still accepts one more digit, but "1.123456"
     * does not.
     */
    public static final int MAX_LENGHT_BEFORE_DOT = 9;
    public static final int MAX_LENGHT_AFTER_DOT = 6;

    // Параметры элемента
    public static final int PARAM_ALLOW_FIRST_DOT = 0x01; // Первой точке разрешена
    /**
     * Each flag is a separate bit, so flags can be combined with OR and tested with AND.
     * PARAM_READ_ONLY makes CalculatorData.addElement put the element in the info list.
     * PARAM_CAN_NOT_EDIT makes every editing method of CalculatorElement return without doing
     * anything.
     */
    public static final int PARAM_READ_ONLY = 0x10; // READ ONLY
    public static final int PARAM_CAN_NOT_EDIT = 0x100; // READ ONLY
    /**
     * When this flag is set, operate replaces any negative result with 0.
     */
    public static final int PARAM_NOT_ALLOW_NEGATIVE_NUMBER = 0x1000; // Запрещены отрицательные числа

    // ID элементов окна калькулятора
    public static final int CALC_ELEMENT_FACING = 101;
    public static final int CALC_ELEMENT_DISTRIBUTION = 102;
    public static final int CALC_ELEMENT_PRICE = 103;
    public static final int CALC_ELEMENT_INSTALLED = 104;
    public static final int CALC_ELEMENT_REMOVED = 105;
    public static final int CALC_ELEMENT_ORDERED = 106;
    public static final int CALC_ELEMENT_EXISTING_INFO = 107;
    public static final int CALC_ELEMENT_QUANTITY = 108;
    public static final int CALC_ELEMENT_BALANCE = 109;
    public static final int CALC_ELEMENT_RETURN = 110;
    public static final int CALC_ELEMENT_DISCOUNT = 111;
    public static final int CALC_ELEMENT_INPUT_PRICE = 112;
    public static final int CALC_ELEMENT_OUTPUT_PRICE = 113;
    public static final int CALC_ELEMENT_SALOUT = 114;
    public static final int CALC_ELEMENT_PRICE_CALC_VALUE_APR = 115;
    public static final int CALC_ELEMENT_CURRENT_PERCENT_DISCOUNT = 116;
    public static final int CALC_ELEMENT_STOCK = 117;
    public static final int CALC_ELEMENT_DAILYPLANS_VOLUME = 118;
    public static final int CALC_ELEMENT_STOCK_BONUS = 119;
    public static final int CALC_ELEMENT_PRICE_CALC_VALUE = 120;
    public static final int CALC_ELEMENT_STOCK_ACTION = 121;
    public static final int CALC_ELEMENT_RECOMMENDED_QUANTITY = 122;
    public static final int CALC_ELEMENT_PREV_ORDER_PRICE = 123;
    public static final int CALC_ELEMENT_CONFIRMED = 124;
    /**
     * operate ignores this element, and clean sets its value to "-" instead of "0".
     */
    public static final int CALC_ELEMENT_DATE = 125;
    /**
     * operate ignores this element as well.
     */
    public static final int CALC_ELEMENT_PRICE_CUT_TYPE = 126;
    public static final int CALC_ELEMENT_PRICE_WITH_DISCOUNT = 127;
    public static final int CALC_ELEMENT_ESTIMATE = 128;
    public static final int CALC_ELEMENT_ESTIMATE_LAST = 129;

    // Тип вычисляемого поля

    public static final int TYPE_TEXT = 111;
    /**
     * toggle switches a value only for these two types. TYPE_TEXT values change only through
     * digit, dot and operator input.
     */
    public static final int TYPE_CHECK = 222;
    public static final int TYPE_CROSS = 333;

    // Состояние поля
    public static final String STATE_CHECKED = "1";
    /**
     * The value held by a check or cross field. toggle moves a check field between "1" and "0",
     * and a cross field between "2" and "0".
     */
    public static final String STATE_CROSSED = "2";
    public static final String STATE_UNCHECKED = "0";
    public static final String STATE_NULL = "-1";
    public static final String NULL_DISTR_FACING = "";

    public static final int DOESNT_MATTER = 100;

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

}
