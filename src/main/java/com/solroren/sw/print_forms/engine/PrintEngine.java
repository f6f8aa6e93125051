package com.solroren.sw.print_forms.engine;

import android.util.Log;

import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Element;
import com.solroren.sw.print_forms.model.ElementArray;
import com.solroren.sw.print_forms.model.RowCell;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the text print engines: print(Document) fills a list of {@link Line}s (control lines and
 * text lines of mPageWidth visible characters) that getDocument() hands to the printer queue.
 * A table line is 1 + sum(cell widths) wide: each cell keeps its first column for the separator,
 * plus one closing column; borders are drawn with box-drawing characters.
 */
public abstract class PrintEngine {
    private static final String TAG = "PrintEngine";

    /** Inline style toggles: the first tag switches the style on, the next one off. */
    public static final String[] ENCHANCEMENT_TAGS = {Element.UNDERLINE_ENABLE, Element.BOLD_ENABLE, Element.ITALIC_ENABLE};

    protected int mPageWidth;
    protected int mPageHeight;

    private ArrayList<Line> mDocument = new ArrayList<>();
    private String[] mReplaceFrom = {};
    private String[] mReplaceTo = {};
    /** Table whose lines are being built; drawTableBorders takes its widths and alignment. */
    private Table mTable;

    public abstract void print(Document doc);

    public ArrayList<Line> getDocument() {
        return mDocument;
    }

    /** Starts a new document; a list returned by getDocument() before stays as it was. */
    public void clean() {
        mDocument = new ArrayList<>();
        mReplaceFrom = mReplaceTo = new String[0];
    }

    /** Reads the document's #REPLACE map (JSON object: text to replacement), applied to every line added. */
    protected void createReplaceMap(Document doc) {
        ArrayList<String> from = new ArrayList<>();
        ArrayList<String> to = new ArrayList<>();
        if (StringUtils.isNotEmpty(doc.getReplaceMap())) {
            try {
                JSONObject map = new JSONObject(doc.getReplaceMap());
                for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    from.add(key);
                    to.add(map.getString(key));
                }
            } catch (JSONException e) {
                Log.w(TAG, "replace map: " + e.getMessage());
            }
        }
        mReplaceFrom = from.toArray(new String[0]);
        mReplaceTo = to.toArray(new String[0]);
    }

    protected void setEpson9pinFont(String font) {
        mDocument.add(new Line(Line.EPSON_9PIN_FONT, font));
    }

    protected void addLine(int type) {
        mDocument.add(new Line(type));
    }

    protected void addLine(String line) {
        addLine(new Line(line));
    }

    protected void addLine(String line, String enhancement) {
        addLine(new Line(line, enhancement));
    }

    /** Adds a copy, so a line added again (a header repeated on each page) is replaced only once. */
    protected void addLine(Line line) {
        String text = line.line == null ? null : StringUtils.replaceEach(line.line, mReplaceFrom, mReplaceTo);
        mDocument.add(new Line(line.type, text, line.enhancement));
    }

    protected void addLines(List<String> lines) {
        for (String line : lines) {
            addLine(line);
        }
    }

    protected void addTableLine(List<String> lines, String line) {
        lines.add(line);
    }

    /** Number of characters the enhancement tags take in the text (they print nothing). */
    public static int getTagsCorrection(String text) {
        int count = 0;
        for (String tag : ENCHANCEMENT_TAGS) {
            count += StringUtils.countMatches(text, tag) * tag.length();
        }
        return count;
    }

    /** Pads the text to width visible characters: "right", "center" (or "center-horizontal"), else left. */
    public static String alignText(String text, String align, int width) {
        int size = width + getTagsCorrection(text);
        if (Element.RIGHT.equals(align)) {
            return StringUtils.leftPad(text, size);
        }
        if ("center".equals(align) || Element.CENTER_HORIZONTAL.equals(align)) {
            return StringUtils.center(text, size);
        }
        return StringUtils.rightPad(text, size);
    }

    /** Places one physical line of a table row on the page. */
    protected String prepareString(String row, String align, int pageWidth) {
        return alignText(row, align, pageWidth);
    }

    protected String[] getTableRow(Table table, int index, int[] widths) {
        mTable = table;
        return getTableRow((TableRow) table.getRow(index), widths, false);
    }

    /** Physical lines of a row; isHeader marks header and footer rows, laid out like body rows. */
    protected String[] getTableRow(TableRow row, int[] widths, boolean isHeader) {
        RowCell[] cells = (RowCell[]) row.getCell();
        String[] texts = new String[cells.length];
        String[] aligns = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            texts[i] = cells[i].getText();
            aligns[i] = cells[i].getAlign();
        }
        return layoutRow(texts, aligns, widths);
    }

    /** Cells side by side, each wrapped to its width less the separator column; the tallest sets the height. */
    public static String[] layoutRow(String[] texts, String[] aligns, int[] widths) {
        String[][] cells = new String[texts.length][];
        int height = 1;
        for (int i = 0; i < texts.length; i++) {
            cells[i] = getTagsCorrection(texts[i]) == 0 ? WordUtils.wrap(texts[i], widths[i] - 1, "\n", true).split("\n")
                    : wrapVisible(texts[i], Math.max(1, widths[i] - 1));
            height = Math.max(height, cells[i].length);
        }
        String[] lines = new String[height];
        for (int k = 0; k < height; k++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < texts.length; i++) {
                line.append(' ').append(alignText(k < cells[i].length ? cells[i][k] : "", aligns[i], widths[i] - 1));
            }
            lines[k] = line.append(' ').toString();
        }
        return lines;
    }

    /** Header rows (a TableRow or an array of them), each followed by a rule on bordered tables. */
    protected void addTableHead(List<String> lines, Table table, int pageWidth, String border) {
        addTableRows(lines, table, table.getHeader(), pageWidth, border);
    }

    protected void addTableFooter(List<String> lines, Table table, int pageWidth, String border) {
        addTableRows(lines, table, table.getFooter(), pageWidth, border);
    }

    /** Body rows; a rule follows each row when the table is bordered and has cell separators. */
    protected void addTableBody(List<String> lines, Table table, int pageWidth, String border) {
        for (int i = 0; i < table.getRowCount(); i++) {
            for (String line : getTableRow(table, i, table.getCellsWidth())) {
                addTableLine(lines, prepareString(line, table.getAlign(), pageWidth));
            }
            if (table.getIsBorder() && table.getIsCellSeparator()) {
                addTableLine(lines, alignText(border, table.getAlign(), pageWidth));
            }
        }
    }

    private void addTableRows(List<String> lines, Table table, Element part, int pageWidth, String border) {
        mTable = table;
        Element[] rows = part instanceof TableRow ? new Element[]{part}
                : part instanceof ElementArray ? ((ElementArray) part).get() : new Element[0];
        for (Element row : rows) {
            for (String line : getTableRow((TableRow) row, table.getCellsWidth(), true)) {
                addTableLine(lines, prepareString(line, table.getAlign(), pageWidth));
            }
            if (table.getIsBorder()) {
                addTableLine(lines, alignText(border, table.getAlign(), pageWidth));
            }
        }
    }

    /**
     * Draws the grid into the lines of the last table built. isTaxInvoice, isRoll and pageBreak
     * (why a page fragment ends) do not change the drawing.
     */
    protected void drawTableBorders(List<String> lines, boolean isTaxInvoice, boolean isRoll, int pageBreak) {
        drawBorders(lines, mTable.getCellsWidth(), mTable.getAlign(), mPageWidth);
    }

    /**
     * A rule ("\u2500" only) gets corners and junctions at the cell edges: top if it is the first
     * line, bottom if the last, middle otherwise. Other lines get "\u2502" at each cell edge.
     * Columns are counted in visible characters, so enhancement tags keep their place.
     */
    public static void drawBorders(List<String> lines, int[] widths, String align, int pageWidth) {
        int width = 1;
        for (int w : widths) {
            width += w;
        }
        boolean[] edge = new boolean[width];
        for (int i = 0, col = 0; i < widths.length; col += widths[i++]) {
            edge[col] = true;
        }
        edge[width - 1] = true;
        int offset = alignText(StringUtils.repeat('x', width), align, pageWidth).indexOf('x');
        int last = lines.size() - 1;
        for (int n = 0; n <= last; n++) {
            StringBuilder line = new StringBuilder(lines.get(n));
            String trimmed = line.toString().trim();
            boolean rule = !trimmed.isEmpty() && StringUtils.containsOnly(trimmed, '\u2500');
            String marks = !rule ? "\u2502\u2502\u2502" : n == 0 ? "\u250C\u252C\u2510"
                    : n == last ? "\u2514\u2534\u2518" : "\u251C\u253C\u2524";
            for (int i = 0, col = -offset; i < line.length(); ) {
                String tag = tagAt(line, i);
                if (tag != null) {
                    i += tag.length();
                    continue;
                }
                if (col >= 0 && col < width && edge[col]) {
                    line.setCharAt(i, marks.charAt(col == 0 ? 0 : col == width - 1 ? 2 : 1));
                }
                col++;
                i++;
            }
            lines.set(n, line.toString());
        }
    }

    /** Wraps the text at line breaks and spaces to lines of at most width visible characters; longer words are cut. */
    private static String[] wrapVisible(String text, int width) {
        List<String> out = new ArrayList<>();
        for (String part : text.split("\n")) {
            String line = "";
            for (String word : StringUtils.split(part, ' ')) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (joined.length() - getTagsCorrection(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    out.add(line);
                }
                line = word;
                while (line.length() - getTagsCorrection(line) > width) {
                    int i = 0;
                    for (int col = 0; col < width; ) {
                        String tag = tagAt(line, i);
                        i += tag != null ? tag.length() : 1;
                        col += tag != null ? 0 : 1;
                    }
                    out.add(line.substring(0, i));
                    line = line.substring(i);
                }
            }
            out.add(line);
        }
        return out.toArray(new String[0]);
    }

    private static String tagAt(CharSequence line, int index) {
        for (String tag : ENCHANCEMENT_TAGS) {
            if (StringUtils.startsWith(line.subSequence(index, line.length()), tag)) {
                return tag;
            }
        }
        return null;
    }
}
