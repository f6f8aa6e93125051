/*
 * Lays out a Document as pages of text lines for the PrintEngine base class. The print method sets
 * the page size and renders the header and footer blocks, plus the optional mediate variants, into
 * DocumentContainer objects, whose physicalHeight counts their lines. It then passes the body's
 * first table to performFillPages, which streams its rows and breaks pages by counting lines. Each
 * page's table lines are buffered and flushed with border drawing at each break. The mediate
 * footer and header frame later pages, and the final footer closes the document.
 */
package com.solroren.sw.SWE.print.form.engine;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.sw.logback.Log;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PrintEngine;
import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Element;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;
import com.solroren.sw.print_forms.model.Text;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Page size lives in inherited fields and the built containers live in fields here, so one print
 * call sets up all the state that performFillPages later reads.
 */
public class PageTextPrinter extends PrintEngine {
    private static final String TAG = PageTextPrinter.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Fallback page height in lines, used when the document gives a height of 0; setPageHeight
     * recomputes it whenever the orientation changes.
     */
    private int MAX_HEIGHT;
    private boolean mIsLandscape;
    /**
     * Filled by print; the mediate containers stay null when the document has no mediate header or
     * footer, and performFillPages checks for that before using them.
     */
    private DocumentContainer mContainerHeader = null, mContainerMediateHeader = null;
    private DocumentContainer mContainerFooter = null, mContainerMediateFooter = null;

    /**
     * Reads the active printer setting at once, so MAX_HEIGHT matches the orientation before any
     * print call.
     */
    public PageTextPrinter(boolean isLandscape) {
        mIsLandscape = isLandscape;
        setPageHeight();
    }

    /**
     * Order matters: width and height are set first because the build methods wrap text to
     * mPageWidth, and every container must be built before performFillPages, which uses the main
     * header and footer containers directly.
     */
    public void print(Document doc) {
        mPageWidth = doc.getPageWidth();
        // A document height of 0 selects MAX_HEIGHT, e.g. 88 lines for portrait on any printer
        // other than EPrinters.Other.
        mPageHeight = (doc.getPageHeight() == 0) ? MAX_HEIGHT : doc.getPageHeight();

        createReplaceMap(doc);
        if (doc.getEpson9pinFont() != null) {
            setEpson9pinFont(doc.getEpson9pinFont());
        }

        addLine(0);

        Element element = doc.getHeader();
        if (element instanceof Header) {
            mContainerHeader = buildHeader((Header) element);
        } else Log.w(TAG, "should be Header: " + String.valueOf(element));

        // A missing footer is only logged at debug level, while a missing header or body is logged
        // as a warning.
        element = doc.getFooter();
        if (element instanceof Footer) {
            mContainerFooter = buildFooter((Footer) element);
        } else Log.d(TAG, "should be Footer: " + String.valueOf(element));

        // The mediate header and footer are optional; an element of any other type leaves the
        // field as it was.
        element = doc.getMediateHeader();
        if (element instanceof Header) {
            mContainerMediateHeader = buildHeader((Header) element);
        }
        element = doc.getMediateFooter();
        if (element instanceof Footer) {
            mContainerMediateFooter = buildFooter((Footer) element);
        }

        element = doc.getBody();
        Body body = null;
        if (element instanceof Body) {
            body = (Body) element;
        } else Log.w(TAG, "should be Body: " + String.valueOf(element));
        performFillPages(body);

        addLine(1);
        addLine(4);
    }

    /**
     * Changing orientation recomputes MAX_HEIGHT from the printer setting that is active at that
     * moment.
     */
    public void setIsLandscape(boolean value) { mIsLandscape = value; setPageHeight(); }

    /**
     * Landscape pages hold fewer lines: 89 instead of 109 for EPrinters.Other, and 67 instead of
     * 88 for any other printer.
     */
    private void setPageHeight() {
        EPrinters printer = SettingsDb.getPrint().getActive().printer;
        if (printer == EPrinters.Other) {
            MAX_HEIGHT = (mIsLandscape) ? 89 : 109;
        } else {
            MAX_HEIGHT = (mIsLandscape) ? 67 : 88;
        }
    }

    /**
     * Prints the main header once, then fills pages in a loop. Each page gets a table header and
     * as many body rows as fit, and it ends at the first break rule that fires. currHeight counts
     * the lines on the current page and is reset to 0 at every break. With no body rows the loop
     * never runs, so only the header and final footer are printed, with no table header.
     */
    private void performFillPages(Body body) {
        // специфика текущего распределения: все 3 типа header/footer имеют одинаковую структуру,
        // а именно все они состоят из одного или более Line
        for (Line line : mContainerHeader.data) {
            addLine(line);
        }
        // The main header's lines count against the first page only.
        int currHeight = mContainerHeader.physicalHeight;

        // рассчитываем общую высоту всех Line в footer
        int footerHeight = mContainerFooter.physicalHeight, mediateFooterHeight = 0;
        if (mContainerMediateFooter != null) {
            mediateFooterHeight = mContainerMediateFooter.physicalHeight;
        }

        // у тела первым является сам контент, а его можно распечатать лишь в таблице
        Table table = (Table) body.get(0);
        // Each String[] is one row and each entry prints as one physical line, so a row's height
        // in lines is its array length.
        ArrayList<String[]> HeaderRows = getTableHeaderRows(table, table.getHeader());
        ArrayList<String[]> mediateHeaderRows = getTableHeaderRows(table, table.getMediateHeader());
        ArrayList<String[]> tableRows = getTableRows(table);
        int totalRows = tableRows.size();


        String align = table.getAlign();
        boolean borders = table.getIsBorder();
        int[] columnWidths = table.getCellsWidth();
        String a = borders ? "─" : " ";
        // The rule is one character wider than the sum of the column widths, e.g. widths {10, 20}
        // give a 31-character rule.
        int width = 1;
        for (int i = 0; i < table.getCellsWidth().length; i++) {
            width += columnWidths[i];
        }
        // True only until the first page break; it picks the table's own header rows over the
        // mediate ones and suppresses the mediate header block.
        boolean isFirstStep = true;

        // iter is advanced inside the body loop
        for (int iter = 0; iter < totalRows; ) {
            // если это новая страница, проверяем mediateHeader:
            if (!isFirstStep && mContainerMediateHeader != null) {
                // From the second page on, the mediate header is printed before the table, and its
                // height starts the page's line count.
                for (Line line : mContainerMediateHeader.data) {
                    addLine(line);
                }
                currHeight += mContainerMediateHeader.physicalHeight;
            }

            // The page's table lines are buffered here so drawTableBorders can adjust them before
            // addLines flushes them.
            ArrayList<String> tempRows = new ArrayList<>();
            String originalBorder = StringUtils.repeat(a, width);
            // header:
            if (borders) {
                String currentRow = alignText(originalBorder, align, mPageWidth);
                addTableLine(tempRows, currentRow);
                currHeight++;
            }
            // A rule is drawn between header rows but not after the last one; the rule below
            // separates the header from the body.
            ArrayList<String[]> header = isFirstStep ? HeaderRows : mediateHeaderRows;
            if (header.size() > 0) {
                int headerLength = header.size();
                for (int j = 0; j < headerLength; j++) {
                    String[] row = header.get(j);
                    int cellVolume = row.length;
                    for (int i = 0; i < cellVolume; i++) {
                        String currentRow = prepareString(row[i], align, mPageWidth);
                        addTableLine(tempRows, currentRow);
                        currHeight++;
                    }
                    if (j < headerLength - 1 && borders) {
                        String currentRow = alignText(originalBorder, align, mPageWidth);
                        addTableLine(tempRows, currentRow);
                        currHeight++;
                    }
                }
            }
            if (borders) {
                String currentRow = alignText(originalBorder, align, mPageWidth);
                addTableLine(tempRows, currentRow);
                currHeight++;
            }

            int counter = 0;
            do { // body:
                // Each body row adds its line count, plus one separator rule when borders and cell
                // separators are both on.
                String[] row = tableRows.get(iter);
                for (int i = 0; i < row.length; i++) {
                    String currentRow = prepareString(row[i], align, mPageWidth);
                    addTableLine(tempRows, currentRow);
                    currHeight++;
                }
                if (borders && table.getIsCellSeparator()) {
                    String currentRow = alignText(originalBorder, align, mPageWidth);
                    addTableLine(tempRows, currentRow);
                    currHeight++;
                }
                iter++;
                counter++;

                // вот тут начинаем проверять, можно ли добавить следующую строку или пора переносить
                // на новую страницу...
                if (mediateFooterHeight != 0 && iter < totalRows) {
                    // These rules run only when a mediate footer exists and rows remain. A break
                    // here flushes the buffer, prints the mediate footer, calls addLine(5) and
                    // starts a new page with currHeight 0. Example: page 88, mediate footer 4,
                    // currHeight 66 leaves 88-66-4 = 18, so the page breaks.
                    if (mPageHeight - currHeight - mediateFooterHeight <= 18) {
                        if (table.getIsCellSeparator()) {
                            drawTableBorders(tempRows, table.getIsTaxInvoice(), false, -1);
                        }
                        addLines(tempRows);
                        for (Line line : mContainerMediateFooter.data) {
                            addLine(line);
                        }
                        addLine(5);
                        currHeight = 0;
                        isFirstStep = false;
                        break;
                    }
                    if (currHeight + mediateFooterHeight > mPageHeight) {
                        if (table.getIsCellSeparator()) {
                            drawTableBorders(tempRows, table.getIsTaxInvoice(), false, 1);
                        }
                        addLines(tempRows);
                        for (Line line : mContainerMediateFooter.data) {
                            addLine(line);
                        }
                        addLine(5);
                        currHeight = 0;
                        isFirstStep = false;
                        break;
                    }

                    if (iter == totalRows) {
                        if (table.getIsCellSeparator()) {
                            drawTableBorders(tempRows, table.getIsTaxInvoice(), false, 3);
                        }
                        addLines(tempRows);
                        break;
                    }

                    // Caps the rows per page at table.getMaxPosition(); counter counts only the
                    // rows placed on the current page.
                    if (counter >= table.getMaxPosition()) {
                        if (table.getIsCellSeparator()) {
                            drawTableBorders(tempRows, table.getIsTaxInvoice(), false, 2);
                        }
                        addLines(tempRows);
                        for (Line line : mContainerMediateFooter.data) {
                            addLine(line);
                        }
                        addLine(5);
                        currHeight = 0;
                        isFirstStep = false;
                        break;
                    }
                }

                // When two or fewer rows remain, they must fit together with the final footer, or
                // the page breaks before them. Example: page 60, currHeight 50, footer 6, two rows
                // of 2 lines with separators need 6. Free space is 10-6 = 4, which is below 6, so
                // the page breaks.
                int stringCount = totalRows - iter;
                if (stringCount <= 2) {
                    int height;
                    // With no rows left, the page breaks only if the final footer itself no longer
                    // fits.
                    if (totalRows == iter) { // страндартная проверка
                        height = 0;
                    } else {
                        // проверка на парную
                        if (totalRows == iter + 1) {
                            height = tableRows.get(iter).length
                                    + (table.getIsCellSeparator() ? 1 : 0);
                        } else {
                            int calcStr = tableRows.get(iter).length + tableRows.get(iter + 1).length
                                    + (table.getIsCellSeparator() ? 2 : 0);
                            height = calcStr;
                        }
                    }
                    int freeSpace = mPageHeight - currHeight;
                    if (freeSpace - footerHeight < height) {
                        if (table.getIsCellSeparator()) {
                            drawTableBorders(tempRows, table.getIsTaxInvoice(), false, -1);
                        }
                        addLines(tempRows);
                        // A break here prints no mediate footer, even when one exists.
                        addLine(5);
                        currHeight = 0;
                        isFirstStep = false;
                        break;
                    }
                }

                // rowCost is the height of the next row, or 0 after the last one; the page breaks
                // once that row would not fit. Example: page 88, a next row of 3 lines with a
                // separator costs 4, so currHeight 85 breaks and 84 does not.
                int rowCost = totalRows == iter ? 0 : tableRows.get(iter).length + (table.getIsCellSeparator() ? 1 : 0);
                if (currHeight > mPageHeight - rowCost) {
                    if (table.getIsCellSeparator()) {
                        drawTableBorders(tempRows, table.getIsTaxInvoice(), false, 1);
                    }
                    addLines(tempRows);
                    addLine(5);
                    currHeight = 0;
                    isFirstStep = false;
                    break;
                }

                // After the last row the buffer is flushed, and the outer loop ends because iter
                // now equals totalRows.
                if (iter == totalRows) {
                    if (table.getIsCellSeparator()) {
                        drawTableBorders(tempRows, table.getIsTaxInvoice(), false, 3);
                    }
                    addLines(tempRows);
                    break;
                }

                // Reached only if no earlier rule broke; this applies the row cap without printing
                // a mediate footer.
                if (counter >= table.getMaxPosition()) {
                    if (table.getIsCellSeparator()) {
                        drawTableBorders(tempRows, table.getIsTaxInvoice(), false, 2);
                    }
                    addLines(tempRows);
                    addLine(5);
                    currHeight = 0;
                    isFirstStep = false;
                    break;
                }
            } while (true);
        }
        // The final footer is printed once, after the rows of the last page.
        for (Line line : mContainerFooter.data) {
            addLine(line);
        }
    }

    /**
     * Renders each Text and Table element into a new container wrapped to mPageWidth and skips
     * other element types; physicalHeight ends equal to the number of lines added.
     */
    private DocumentContainer buildHeader(Header header) {
        DocumentContainer container = new DocumentContainer();
        int count = header.getCount();
        Element elem;
        for (int i = 0; i < count; i++) {
            elem = header.get(i);
            if (elem instanceof Text) {
                addContainerText(container, (Text) elem, mPageWidth);
            } else if (elem instanceof Table) {
                addTable(container, (Table) elem, mPageWidth);
            }
        }
        return container;
    }

    /**
     * Same as buildHeader, applied to the footer's elements.
     */
    private DocumentContainer buildFooter(Footer footer) {
        DocumentContainer container = new DocumentContainer();
        int count = footer.getCount();
        Element elem;
        for (int i = 0; i < count; i++) {
            elem = footer.get(i);
            if (elem instanceof Text) {
                addContainerText(container, (Text) elem, mPageWidth);
            } else if (elem instanceof Table) {
                addTable(container, (Table) elem, mPageWidth);
            }
        }
        return container;
    }

    /**
     * Wraps text at word boundaries to width and sends each aligned line straight to the output
     * instead of a container, returning the line count. Text no longer than width stays on one
     * line. StringUtils.split drops empty tokens and treats each character of the line separator
     * as a delimiter.
     */
    private int addText(Text text, int width) {
        String align = text.getAlign();
        String str = text.getText();

        String[] lines;
        if (str.length() > width) {
            lines = StringUtils.split(WordUtils.wrap(str, width), SystemUtils.LINE_SEPARATOR);
        } else lines = new String[] {str};
        int volume = lines.length;
        for (int i = 0; i < volume; i++) {
            str = lines[i];
            addLine(alignText(str, align, width));
        }
        return volume;
    }

    /**
     * Like addText, but adds lines to a container with the text's enhancement and keeps one tagged
     * span whole. Before wrapping, the span between the first two occurrences of the first tag
     * found is replaced by a space-free mask as long as its content. After alignment the span is
     * restored. Example: content "abcde" gives the mask "##@@@", with '#' for half the length
     * rounded down and '@' for the rest.
     */
    private int addContainerText(DocumentContainer container, Text text, int width) {
        String align = text.getAlign();
        String str = text.getText();
        String copy, mask, enhancement = text.getEnhancement();

        // проверяем, есть ли в данной строке хоть один тэг
        copy = mask = null;
        for (String tag : ENCHANCEMENT_TAGS) {
                if (!StringUtils.contains(str, tag)) continue;
                // This returns null when the tag occurs only once; the loop still stops, since
                // only the first tag the string contains is tried.
                String substring = StringUtils.substringBetween(str, tag);
                if (substring != null) {
                    copy = tag + substring + tag;
                    String crypt;
                    crypt = StringUtils.repeat("#", substring.length() / 2);
                    crypt += StringUtils.repeat("@", substring.length() - crypt.length());
                    mask = crypt;
                }
                // only the first tag found in the string is considered
                break;
        }
        if (mask != null) {
            str = str.replace(copy, mask);
        }

        // The wrap limit is widened by getTagsCorrection of the masked string, while alignment
        // below still uses the plain width.
        int wrapWidth = width + getTagsCorrection(str);
        String[] lines;
        if (str.length() > wrapWidth) {
            lines = StringUtils.split(WordUtils.wrap(str, wrapWidth), SystemUtils.LINE_SEPARATOR);
        } else lines = new String[] {str};

        int volume = lines.length;
        for (int i = 0; i < volume; i++) {
            str = lines[i];
            str = alignText(str, align, width);
            if (mask != null) {
                // Restoring puts the tags back, so the printed line is longer than the aligned
                // text by the tag characters.
                str = str.replace(mask, copy);
            }
            addContainerLine(container, str, enhancement);
        }
        return volume;
    }

    /**
     * Keeps physicalHeight equal to the number of lines in the container.
     */
    private void addContainerLine(DocumentContainer container, String line, String enhancement) {
        container.data.add(new Line(line, enhancement));
        container.physicalHeight++;
    }

    /**
     * Accepts either a single TableRow or a Header whose elements are all cast to TableRow;
     * anything else, null included, gives an empty list, so the table gets no header lines.
     */
    private ArrayList<String[]> getTableHeaderRows(Table table, Object obj) {
        ArrayList<String[]> arr = new ArrayList<>();
        if (obj instanceof TableRow) {
            arr.add(getTableRow((TableRow) obj, table.getCellsWidth(), true));
        } else if (obj instanceof Header) {
            Element[] header = ((Header) obj).get();
            for (int i = 0; i < header.length; i++) {
                arr.add(getTableRow((TableRow) header[i], table.getCellsWidth(), true));
            }
        }
        return arr;
    }

    /**
     * Converts the table's footer, cast to a single TableRow, into its lines.
     */
    private String[] getTableFooterRows(Table table) {
        return getTableRow((TableRow) table.getFooter(), table.getCellsWidth(), true);
    }

    /**
     * Builds one String[] per body row, in row order.
     */
    private ArrayList<String[]> getTableRows(Table table) {
        ArrayList<String[]> arr = new ArrayList<>();
        int rowCount = table.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            arr.add(getTableRow(table, i, table.getCellsWidth()));
        }
        return arr;
    }

    /**
     * Builds a complete table for a header or footer block: an optional top rule, then head, body
     * and footer from the PrintEngine helpers, then the separator pass. Every line is stored
     * without an enhancement. Such a table goes into its container whole and is never split across
     * pages.
     */
    private void addTable(DocumentContainer container, Table table, int pageWidth) {
        ArrayList<String> tempRows = new ArrayList<>();
        int[] cellsWidth = table.getCellsWidth();
        String align = table.getAlign();
        int width = 1;
        for (int i = 0; i < cellsWidth.length; i++) {
            width += cellsWidth[i];
        }
        String a = table.getIsBorder() ? "─" : " ";
        String originalBorder = StringUtils.repeat(a, width);

        if (table.getIsBorder()) {
            String currentRow = alignText(originalBorder, align, pageWidth);
            addTableLine(tempRows, currentRow);
        }

        addTableHead(tempRows, table, pageWidth, originalBorder);
        addTableBody(tempRows, table, pageWidth, originalBorder);
        addTableFooter(tempRows, table, pageWidth, originalBorder);

        if (table.getIsCellSeparator()) {
            drawTableBorders(tempRows, false, false, -1);
        }

        for (String line : tempRows) {
            container.data.add(new Line(line));
            container.physicalHeight++;
        }
    }
}
