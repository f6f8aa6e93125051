package com.solroren.sw.SWE.widget.adapters;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Интерфейс для адаптера виджета SpinnerWidget
 *
 */
public interface ISpinnerWidgetAdapter extends ListAdapter, SpinnerAdapter {
    /**
     * метод для получения значения Item-а в реализации адаптера
     * @param position - позиция в ListCursorAdapter
     * @return значение отображаемое на позиции
     */
    String getItemValue(int position);

    /**
     * метод для получения метки Item-а в реализации адаптера
     * @param position - позиция в ListCursorAdapter
     * @return метка отображаемая на позиции
     */
    String getItemLabel(int position);
}
