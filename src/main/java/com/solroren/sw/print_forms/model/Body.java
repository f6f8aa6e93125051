/*
 * Holds an ordered, growable list of elements as the body section that Document.setBody requires;
 * every operation delegates to ElementArray.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class Body extends ElementArray{
    private static final long serialVersionUID = -6634026734458216267L;

    @JSConstructor
    public Body() {
    }

    /**
     * Widens the inherited protected add to public, so script and Java code can append elements in
     * order.
     */
    @JSFunction
    public void add(Element pElement) {
        super.add(pElement);
    }

    public Element get(int idx) {
        return super.get(idx);
    }

    public Element[] get() {
        return super.get();
    }

    public int getCount() {
        return super.getCount();
    }

    @Override
    public String getClassName() {
        return "Body";
    }
}
