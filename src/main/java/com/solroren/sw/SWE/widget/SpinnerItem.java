package com.solroren.sw.SWE.widget;

/**
 * Класс для хранения данных о текущем выбраном объекте в спинере
 */
public class SpinnerItem implements ISpinnerItem {
    /**
     * * Конструктор с параметрами
     * @param key Id (ключ)
     * @param value Значение для отображения
     */
    public SpinnerItem(Object key, String value, String label) {
        // Values are stored as given without checks, so key, value and label may each be null. The
        // two-argument form leaves the label null.
        mKey = key;
        mValue = value;
        mLabel = label;
    }

    public SpinnerItem(Object key, String value) {
        this(key, value, null);
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public Object getKey() {
        return mKey;
    }

    private Object mKey;
    private String mValue;
    private String mLabel;
}
