/*
 * An observable list of CalculatorElement backed by a LinkedList, so the gueei binding library's
 * ObservableCollection can bind to it. addElement is the only method that notifies observers, and
 * it skips null elements. getItem and getElementById walk the linked list, so lookups take linear
 * time, and getElementById returns the first match or null. After destroy the backing list is
 * null, and any later call throws NullPointerException.
 */
package com.solroren.sw.SWE.calculator;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.collections.ObservableCollection;

import java.util.Iterator;
import java.util.LinkedList;

public class ElementsList extends ObservableCollection<CalculatorElement> {

    private LinkedList<CalculatorElement> mElementsList;

    public ElementsList() {
        mElementsList = new LinkedList<>();
    }

    @Override
    public CalculatorElement getItem(int i) {
        return mElementsList.get(i);
    }

    @Override
    public void onLoad(int i) {
    }

    @Override
    public Class<CalculatorElement> getComponentType() {
        return CalculatorElement.class;
    }

    @Override
    public int size() {
        return mElementsList.size();
    }

    public void addElement(CalculatorElement el) {
        if (el != null) {
            mElementsList.add(el);
            // The event carries only the Add action, with no item or position.
            notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add));
        }
    }

    public CalculatorElement getElementById(int elementId) {
        Iterator<CalculatorElement> itr = mElementsList.iterator();
        CalculatorElement el;
        while (itr.hasNext()) {
            el = itr.next();
            if (el.getElementId() == elementId) {
                return el;
            }
        }
        return null;
    }

    public void destroy() {
        mElementsList.clear();
        mElementsList = null;
    }
}
