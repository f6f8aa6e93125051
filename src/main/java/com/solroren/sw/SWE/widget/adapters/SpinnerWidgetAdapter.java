package com.solroren.sw.SWE.widget.adapters;

import android.content.Context;

import com.solroren.sw.SWE.widget.ISpinnerItem;

import java.util.List;

/**
 * Адаптер для виджета SpinnerWidget, отображающий объекты произвольного типа
 */
public class SpinnerWidgetAdapter extends SpinnerWidgetAdapterAbs {
    //  используем для заполнения адаптера элементами любого типа
    protected List<Object> mAdapterSource;

    /**
     * Конструктор
     * @param context контекст
     * @param itemTemplate Шаблон для элемента списка ListView (слева - label, справа - value)
     * @param adapterSource источник элементов
     */
    public SpinnerWidgetAdapter(Context context, int itemTemplate, List<Object> adapterSource) {
        super(context, itemTemplate);
        mAdapterSource = adapterSource;
    }

    /**
     * Конструктор
     * @param entity сам адаптер
     */
    public SpinnerWidgetAdapter(SpinnerWidgetAdapter entity) {
        //  реализация копирующего конструктора
        super(entity.mContext, entity.mItemLayoutTemplate);
        // The copy shares the same list, so a change to the list shows in both adapters.
        mAdapterSource = entity.mAdapterSource;
    }

    @Override
    public int getCount() {
        return mAdapterSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mAdapterSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are reordered.
        return position;
    }

    /**
     * метод для получения ключа Item-а в реализации адаптера
     *
     * @param position - позиция в ListCursorAdapter
     * @return ключ отображаемый на позиции
     */
    public Object getItemKey(int position) {
        Object result = mAdapterSource.get(position);
        // Only ISpinnerItem has a key. Any other item gives null.
        if (result instanceof ISpinnerItem)
            result = ((ISpinnerItem) result).getKey();
        else
            result = null;
        return result;
    }

    @Override
    public String getItemValue(int position) {
        Object result = mAdapterSource.get(position);
        // A plain String item is its own value and has no label, so only the value is displayed.
        if (result instanceof String)
            result = (String) result;
        else
        if (result instanceof ISpinnerItem)
            result = ((ISpinnerItem) result).getValue();
        else
            result = null;
        return (String) result;
    }

    @Override
    public String getItemLabel(int position) {
        Object result = mAdapterSource.get(position);
        // Only ISpinnerItem supplies a label. A null label removes the label view.
        if (result instanceof ISpinnerItem)
            result = ((ISpinnerItem) result).getLabel();
        else
            result = null;
        return (String) result;
    }
}
