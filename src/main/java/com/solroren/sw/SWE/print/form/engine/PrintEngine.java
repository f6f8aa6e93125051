/*
 * Subclasses implement print and build the output through these helpers. Plain lines and font
 * switches go into one private line list, in call order. The table helpers instead write padded
 * strings into a list the caller owns, which a subclass can then append with addLines. Each table
 * row's cells are laid out by the shared layoutRow, and every resulting line is then aligned on
 * the page.
 */
package com.solroren.sw.SWE.print.form.engine;

import com.solroren.sw.SWE.print.form.model.Document;
import com.solroren.sw.SWE.print.form.model.Element;
import com.solroren.sw.SWE.print.form.model.ElementArray;
import com.solroren.sw.SWE.print.form.model.RowCell;
import com.solroren.sw.SWE.print.form.model.Table;
import com.solroren.sw.SWE.print.form.model.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of PlainTextPrintEngine over the SWE print-form model. Text and table layout follow the
 * rules of com.solroren.sw.print_forms.engine.PrintEngine, whose static helpers do the work.
 */
public abstract class PrintEngine {
    public static final String[] ENCHANCEMENT_TAGS = com.solroren.sw.print_forms.engine.PrintEngine.ENCHANCEMENT_TAGS;

    protected int mPageWidth;
    protected int mPageHeight;

    /**
     * Subclasses can append to this list only through the helpers, so its order is exactly the
     * order of the calls.
     */
    private final ArrayList<Line> mDocument = new ArrayList<>();

    public abstract void print(Document document);

    protected void setEpson9pinFont(String font) {
        // The font switch is stored as a Line marked with EPSON_9PIN_FONT, so it keeps its place
        // among the text lines.
        mDocument.add(new Line(Line.EPSON_9PIN_FONT, font));
    }

    protected void addLine(String line, String enhancement) {
        mDocument.add(new Line(line, enhancement));
    }

    protected void addLines(List<String> lines) {
        for (String line : lines) {
            mDocument.add(new Line(line));
        }
    }

    protected void addTableLine(List<String> lines, String line) {
        lines.add(line);
    }

    protected String alignText(String text, String align, int width) {
        return com.solroren.sw.print_forms.engine.PrintEngine.alignText(text, align, width);
    }

    protected void addTableHead(List<String> lines, Table table, int pageWidth, int[] cellWidth, String border) {
        addTableRows(lines, table, table.getHeader(), pageWidth, cellWidth, border);
    }

    protected void addTableFooter(List<String> lines, Table table, int pageWidth, int[] cellWidth, String border) {
        addTableRows(lines, table, table.getFooter(), pageWidth, cellWidth, border);
    }

    protected void addTableBody(List<String> lines, Table table, int pageWidth, int[] cellWidth, String border) {
        for (int i = 0; i < table.getRowCount(); i++) {
            addRow(lines, table, (TableRow) table.getRow(i), pageWidth, cellWidth);
            // In the body, a separator follows each row only when the table has both a border and
            // cell separators. Header and footer rows get one whenever the table has a border.
            if (table.getIsBorder() && table.getIsCellSeparator()) {
                lines.add(alignText(border, table.getAlign(), pageWidth));
            }
        }
    }

    /** isTaxInvoice, isRoll and pageBreak do not change the drawing. */
    protected void drawTableBorders(List<String> lines, int[] cellWidth, String align, boolean isTaxInvoice,
                                    boolean isRoll, int pageBreak) {
        // Borders are measured against the mPageWidth field, not against a width passed in, so the
        // field must already be set.
        com.solroren.sw.print_forms.engine.PrintEngine.drawBorders(lines, cellWidth, align, mPageWidth);
    }

    private void addTableRows(List<String> lines, Table table, Element part, int pageWidth, int[] cellWidth, String border) {
        // A header or footer may be a single TableRow or an ElementArray of rows. Anything else,
        // including null, gives no rows, since instanceof is false for null.
        Element[] rows = part instanceof TableRow ? new Element[]{part}
                : part instanceof ElementArray ? ((ElementArray) part).get() : new Element[0];
        for (Element row : rows) {
            addRow(lines, table, (TableRow) row, pageWidth, cellWidth);
            if (table.getIsBorder()) {
                lines.add(alignText(border, table.getAlign(), pageWidth));
            }
        }
    }

    private void addRow(List<String> lines, Table table, TableRow row, int pageWidth, int[] cellWidth) {
        // Texts and aligns are gathered in parallel, so index i of each, and of cellWidth, refers
        // to the same column.
        RowCell[] cells = (RowCell[]) row.getCell();
        String[] texts = new String[cells.length];
        String[] aligns = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            texts[i] = cells[i].getText();
            aligns[i] = cells[i].getAlign();
        }
        // Every line that layoutRow returns for this row is aligned with the table's align to the
        // full page width before it is stored.
        for (String line : com.solroren.sw.print_forms.engine.PrintEngine.layoutRow(texts, aligns, cellWidth)) {
            lines.add(alignText(line, table.getAlign(), pageWidth));
        }
    }
}
