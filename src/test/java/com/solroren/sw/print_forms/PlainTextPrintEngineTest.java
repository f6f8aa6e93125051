/*
 * Runs print-form scripts through the script engines and checks what comes out. Cases cover
 * alignment on a 24-wide page, a bordered table with wrapped cells and a replace map, and tags
 * that take no width. Others cover roll copies with separators, a row cloned before all its cells
 * are set, and whether the order form's generated sort clause is valid SQL.
 */
package com.solroren.sw.print_forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.SWE.print.form.script.ScriptEngine;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PlainTextPrintEngine;
import com.solroren.sw.print_forms.engine.PrintEngine;
import com.solroren.sw.print_forms.generator.PrintFormGenerator;
import com.solroren.sw.print_forms.script.ScriptEngineBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;

/** A print-form script builds the Document; the roll engine turns it into page-wide lines. */
@RunWith(RobolectricTestRunner.class)
public class PlainTextPrintEngineTest {
    /**
     * The header holds two aligned texts and the body a two-column table. r2 is a clone of r
     * refilled with new values, so both body rows keep r's alignments.
     */
    private static final String SCRIPT = "var doc = new Document();\n"
            + "doc.pageWidth = 24;\n"
            + "doc.replaceMap = '{\"k\":\"K\"}';\n"
            + "var header = new Header();\n"
            + "header.add(new Text('Receipt', 'center'));\n"
            + "header.add(new Text('No <b>5<b>', 'right', 'bold'));\n"
            + "var t = new Table(2, new Array(10, 7), new Array('left', 'right'));\n"
            + "t.isCellSeparator = true;\n"
            + "t.align = 'left';\n"
            + "var h = t.newRow();\n"
            + "h.setCell(0, new RowCell('Item', 'center'));\n"
            + "h.setCell(1, new RowCell('Sum', 'center'));\n"
            + "t.setHeader(h);\n"
            + "var r = t.newRow();\n"
            + "r.setCell(0, new RowCell('Milk drink', 'left'));\n"
            + "r.setCell(1, new RowCell('12.50', 'right'));\n"
            + "t.addRow(r);\n"
            + "var r2 = r.clone();\n"
            + "r2.fill('<b>Bread<b>', '3.00');\n"
            + "t.addRow(r2);\n"
            + "var body = new Body();\n"
            + "body.add(t);\n"
            + "doc.setHeader(header);\n"
            + "doc.setBody(body);\n";

    @Test
    public void printsAlignedTextAndBorderedTable() {
        ScriptEngineBase script = new ScriptEngineBase();
        assertTrue(script.performScript(SCRIPT, new HashMap<String, Object>()));
        PlainTextPrintEngine engine = new PlainTextPrintEngine();
        engine.print(script.getDocument());
        // Later, clean empties what getDocument returns, while this list still holds its 10 lines.
        ArrayList<Line> lines = engine.getDocument();

        List<String> text = new ArrayList<>();
        for (Line line : lines) text.add(line.line);
        // Each grid line is 18 characters wide. A column's width includes its left border, so 10
        // is one border plus 9 fill and 7 is one plus 6, and the closing border adds one more. The
        // left-aligned table is then padded with 6 spaces to the page's 24. "Milk drink" has 10
        // characters, more than column 0's 9, so it wraps at the space.
        assertEquals(Arrays.asList(
                "        Receipt         ",
                "                    No <b>5<b>",   // tags take no width
                "┌─────────┬──────┐      ",
                "│  Item   │ Sum  │      ",
                "├─────────┼──────┤      ",
                "│MilK     │ 12.50│      ",          // wrapped cell, #REPLACE k=K
                "│drinK    │      │      ",
                "├─────────┼──────┤      ",
                "│<b>Bread<b>    │  3.00│      ",   // tags keep the grid in place
                "└─────────┴──────┘      "), text);
        assertEquals(Line.BOLD, lines.get(1).enhancement);

        engine.clean();
        assertTrue(engine.getDocument().isEmpty());
        assertEquals(10, lines.size());
    }

    /** Two roll copies with an additional page: one separator before each additional page and one between the copies. */
    @Test
    public void rollCopiesWithAdditionalPage() {
        // PrinterManager is a shared singleton, so its queue is cleared first to keep earlier
        // output out of the count.
        PrinterManager.getInstance().clearQueue();
        assertTrue(new ScriptEngine().performScript("var doc = new Document(); doc.pageWidth = 6; doc.isRoll = true; doc.copyCount = 2;\n"
                + "Printer.print(doc, new Document());\n", new HashMap<String, Object>()));
        assertEquals(3, StringUtils.countMatches(PrinterManager.getInstance().printOnOtherPrinter(), "------"));
    }

    /** A row cloned while one of its cells is still unset. */
    @Test
    public void rowClonedBeforeAllCellsAreSet() {
        assertTrue(new ScriptEngineBase().performScript("var t = new Table(2, new Array(5, 5), new Array('left', 'left'));\n"
                + "var r = t.newRow();\nr.setCell(0, new RowCell('A', 'left'));\nvar c = r.clone();\n", new HashMap<String, Object>()));
    }

    /** A bold cell that wraps onto several lines: every line keeps to the column's width. */
    @Test
    public void wrappedBoldCellKeepsItsColumn() {
        // With the tags left out, every expected line is 14 characters wide, the first line as
        // well as the wrapped ones. Column 1's "1" appears only on the first line.
        assertEquals(Arrays.asList(
                " <b>A<b> milk    1  ",
                " drink        ",
                " bread        "),
                Arrays.asList(PrintEngine.layoutRow(new String[]{"<b>A<b> milk drink bread", "1"}, new String[]{"left", "left"}, new int[]{10, 3})));
    }

    /** An order form's table with both UPL sort preferences off is ordered by SortOrder alone. */
    @Test
    public void orderTableSortClauseWithSortPreferencesOff() {
        // The script is generated with an empty argument, and only the part from getSortByClause
        // up to Numbers_rur_array is evaluated. Stubs stand in for the names that code uses,
        // including a dbConnection whose query returns no rows.
        String js = new PrintFormGenerator().generatePrintFormJS("");
        Context cx = Context.enter();
        try {
            Object sortOrder = cx.evaluateString(cx.initStandardObjects(), "var orderNo = 1, sortOrder = '', out = {println: function() {}};\n"
                    + "var dbConnection = {query: function() { return {next: function() { return false; }}; }};\n"
                    + js.substring(js.indexOf("function getSortByClause"), js.indexOf("var Numbers_rur_array")) + "getSortByClause(); sortOrder;", "sort", 1, null);
            // The resulting clause is appended to a one-column SELECT aliased SortOrder and
            // prepared on an in-memory SQLite database. rawQuery throws if the text is not valid
            // SQL.
            SQLiteDatabase.create(null).rawQuery("SELECT 1 SortOrder" + sortOrder, null).close();
        } finally {
            // Exiting in finally releases the Rhino context bound to this thread, even when
            // evaluation or the query throws.
            Context.exit();
        }
    }
}
