/*
 * Footer section: an ElementArray whose methods delegate to it, plus a stay-on-first-page flag
 * that scripts read and write as a property and that starts false.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Footer extends ElementArray{
    private static final long serialVersionUID = -7380583819807157339L;

    private boolean mStayOnFirstPage;

    @JSConstructor
    public Footer() {
    }

    /**
     * Made public so script and Java code can append, since the inherited add is protected.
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

    @JSSetter
    public void setStayOnFirstPage(boolean stayOnFirstPage){
        this.mStayOnFirstPage = stayOnFirstPage;
    }

    @JSGetter
    public boolean getStayOnFirstPage(){
        return this.mStayOnFirstPage;
    }

    @Override
    public String getClassName() {
        return "Footer";
    }
}
