/*
 * Turns a Document model into printable text lines through line helpers inherited from
 * PrintEngine. print copies the page size and optional font, then walks header, body and footer in
 * that order. Each Text is wrapped to the page width and aligned line by line, and each Table is
 * assembled into a row buffer before being emitted at once. Inline enhancement tag pairs are
 * masked during wrapping so their tag characters do not count toward the width.
 */
package com.solroren.sw.SWE.print.form.engine;

import com.solroren.sw.SWE.print.form.model.Body;
import com.solroren.sw.SWE.print.form.model.Document;
import com.solroren.sw.SWE.print.form.model.Element;
import com.solroren.sw.SWE.print.form.model.Footer;
import com.solroren.sw.SWE.print.form.model.Header;
import com.solroren.sw.SWE.print.form.model.Table;
import com.solroren.sw.SWE.print.form.model.Text;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Is used to build plain text lines from a Document model
 **/
public class PlainTextPrintEngine extends PrintEngine {

    @Override
    public void print(Document document) {
        // Page width is stored before any building because every add call reads mPageWidth.
        mPageWidth = document.getPageWidth();
        mPageHeight = document.getPageHeight();
        // A document without a font leaves the engine's current font setting unchanged.
        if (document.getEpson9pinFont() != null) {
            setEpson9pinFont(document.getEpson9pinFont());
        }

        Header header = null;
        Footer footer = null;
        Body body = null;
        Element element;
        element = document.getHeader();
        // The instanceof checks also skip a null section, so any of the three may be absent.
        if (element instanceof Header) {
            header = (Header) element;
        }

        element = document.getFooter();
        if (element instanceof Footer) {
            footer = (Footer) element;
        }

        element = document.getBody();
        if (element instanceof Body) {
            body = (Body) element;
        }

        if (header != null) {
            buildHeader(header);
        }

        if (body != null) {
            buildBody(body);
        }

        if (footer != null) {
            buildFooter(footer);
        }
    }

    /**
     * Only Text and Table children are rendered; other element kinds are skipped, and the body and
     * footer builders below follow the same rule.
     */
    private void buildHeader(Header header) {
        Text tText;
        Element obj;
        Table tTable;

        final int count = header.getCount();
        for (int headerIndex = 0; headerIndex < count; headerIndex++) {
            obj = header.get(headerIndex);
            if (obj instanceof Text) {
                tText = (Text) obj;
                addText(tText, mPageWidth);
            } else if (obj instanceof Table) {
                tTable = (Table) obj;
                addTable(tTable, mPageWidth);
            }
        }
    }

    private void buildFooter(Footer footer) {
        Text tText;
        Element obj;
        Table tTable;

        final int count = footer.getCount();
        for (int footerIndex = 0; footerIndex < count; footerIndex++) {
            obj = footer.get(footerIndex);
            if (obj instanceof Text) {
                tText = (Text) obj;
                addText(tText, mPageWidth);
            } else if (obj instanceof Table) {
                tTable = (Table) obj;
                addTable(tTable, mPageWidth);
            }
        }
    }

    private void buildBody(Body body) {
        Text tText;
        Element obj;
        Table tTable;

        final int count = body.getCount();
        for (int bodyIndex = 0; bodyIndex < count; bodyIndex++) {
            obj = body.get(bodyIndex);
            if (obj instanceof Text) {
                tText = (Text) obj;
                addText(tText, mPageWidth);
            } else if (obj instanceof Table) {
                tTable = (Table) obj;
                addTable(tTable, mPageWidth);
            }
        }
    }

    private void addText(Text text, final int pageWidth) {
        String tAlign = text.getAlign();
        String tText = text.getText();

        String tEnhancement = text.getEnhancement();

        String aStr[];
        String originBlock = null;
        String replaceBlock = null;

        // Only the first tag found in the text is handled; the loop stops there even when no
        // closed pair follows it.
        for (String tag : ENCHANCEMENT_TAGS) {
            if (StringUtils.contains(tText, tag)) {
                // substringBetween returns the text between the first two occurrences of the tag,
                // or null when it appears only once.
                String block = StringUtils.substringBetween(tText, tag);
                if (block != null) {
                    originBlock = tag + block + tag;
                    // The placeholder has the block's length without the tags: half '#' then '@'
                    // for the rest, so a five-character block becomes ##@@@.
                    replaceBlock = StringUtils.repeat("#", block.length() / 2);
                    replaceBlock = replaceBlock
                            + StringUtils.repeat("@", block.length()
                            - replaceBlock.length());
                }
                break;
            }
        }

        if (replaceBlock != null) {
            tText = tText.replace(originBlock, replaceBlock);
        }

        // Text that fits stays one line; longer text is word-wrapped and split on the platform
        // line separator that WordUtils.wrap inserts.
        if (tText.length() > pageWidth) {
            String wStr = WordUtils.wrap(tText, pageWidth);
            aStr = StringUtils.split(wStr, SystemUtils.LINE_SEPARATOR);
        } else {
            aStr = new String[]{tText};
        }
        for (int aIndex = 0; aIndex < aStr.length; aIndex++) {
            String tResult = alignText(aStr[aIndex], tAlign, pageWidth);
            if (replaceBlock != null) {
                // The tagged block is restored only after alignment, so padding was computed on
                // the shorter placeholder.
                tResult = tResult.replace(replaceBlock, originBlock);
            }
            addLine(tResult, tEnhancement);
        }
    }

    private void addTable(Table table, final int pageWidth) {
        ArrayList<String> documentTable = new ArrayList<>();
        // Width starts at 1 and adds each cell width; cells of 10, 5 and 5 give 21.
        int tTableWidth = 1;
        int[] cellWidth = table.getCellsWidth();
        String tableAlign = table.getAlign();

        for (int tIndex = 0; tIndex < cellWidth.length; tIndex++)
            tTableWidth = tTableWidth + cellWidth[tIndex];

        // A row of that width made of horizontal box-drawing characters for bordered tables and
        // spaces otherwise, handed to the head, body and footer builders.
        String tSupportString = StringUtils.repeat(
                (table.getIsBorder() ? "\u2500" : " "), tTableWidth);

        // The top rule is drawn only for bordered tables, aligned like the table.
        if (table.getIsBorder())
            addTableLine(documentTable,
                    this.alignText(tSupportString, tableAlign, pageWidth));

        addTableHead(documentTable, table, pageWidth, cellWidth,
                tSupportString);
        addTableBody(documentTable, table, pageWidth, cellWidth,
                tSupportString);
        addTableFooter(documentTable, table, pageWidth, cellWidth,
                tSupportString);

        // Cell separators are drawn over the whole buffer after all rows exist, so this must stay
        // before addLines.
        if (table.getIsCellSeparator())
            this.drawTableBorders(documentTable, cellWidth, table.getAlign(),
                    table.getIsTaxInvoice(), true, -1);

        // Buffered table rows reach the output only here, in one batch.
        addLines(documentTable);
    }
}
