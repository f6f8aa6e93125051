package com.solroren.sw.SWE.print.form.engine;

import com.solroren.sw.print_forms.engine.Line;

import java.util.ArrayList;

/**
 * Lines of a header or footer built once by PageTextPrinter; physicalHeight is their count.
 */
class DocumentContainer {
    final ArrayList<Line> data = new ArrayList<>();
    int physicalHeight;
}
