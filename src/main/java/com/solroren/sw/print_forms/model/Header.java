/*
 * Header section: an ElementArray with public delegating accessors; it is the type Document
 * requires for its header slots.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class Header extends ElementArray{

    private static final long serialVersionUID = -2414970277185744195L;

    @JSConstructor
    public Header() {
    }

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
    /**
     * Unlike Body and Footer, the count is exposed to scripts as a read-only property through this
     * getter.
     */
    @JSGetter
    public int getCount() {
        return super.getCount();
    }

    @Override
    public String getClassName() {
        return "Header";
    }
}
