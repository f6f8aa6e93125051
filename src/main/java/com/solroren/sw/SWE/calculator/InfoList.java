/*
 * Observable collection of CalculatorElement items backed by a private ArrayList. addInfoItem and
 * clear change the list without calling any notification themselves.
 */
package com.solroren.sw.SWE.calculator;

import gueei.binding.collections.ObservableCollection;

import java.util.ArrayList;

public class InfoList extends ObservableCollection<CalculatorElement> {

    private final ArrayList<CalculatorElement> mInfoList = new ArrayList<>(2);

    @Override
    public CalculatorElement getItem(int position) {
        // A position outside 0 to size - 1 throws IndexOutOfBoundsException from the ArrayList.
        return mInfoList.get(position);
    }

    @Override
    public void onLoad(int position) {
    }

    @Override
    public Class<CalculatorElement> getComponentType() {
        return CalculatorElement.class;
    }

    @Override
    public int size() {
        return mInfoList.size();
    }

    public void addInfoItem(CalculatorElement info) {
        mInfoList.add(info);
    }

    public void clear() {
        mInfoList.clear();
    }
}
