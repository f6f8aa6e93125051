/*
 * Lays a Document out as fixed-width text lines. print copies the page size, builds the
 * replacement map and optionally selects an Epson 9-pin font. It then appends the header, body and
 * footer, in that order, through the inherited addLine and addLines. Each section is walked
 * element by element: Text is aligned and word-wrapped to the page width, Table is drawn with
 * optional borders, and other element types are skipped.
 */
package com.solroren.sw.print_forms.engine;

import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Element;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.Text;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.text.WordUtils;

public class PlainTextPrintEngine extends PrintEngine {

	@Override
	public void print(Document doc) {
		mPageWidth = doc.getPageWidth();
		mPageHeight = doc.getPageHeight();
		createReplaceMap(doc);
		if(doc.getEpson9pinFont() != null) {
			setEpson9pinFont(doc.getEpson9pinFont());
		}
		Header header = null;
		Footer footer = null;
		Body body = null;
		// instanceof also rejects null, so a missing section is simply left out.
		if(doc.getHeader() instanceof Header) {
			header = (Header)doc.getHeader();
		}
		if(doc.getFooter() instanceof Footer) {
			footer = (Footer)doc.getFooter();
		}
		if(doc.getBody() instanceof Body) {
			body = (Body)doc.getBody();
		}
		if(header != null) buildHeader(header);
		if(body != null) buildBody(body);
		if(footer != null) buildFooter(footer);
	}
	
	private void buildHeader(Header header) {
		Text txt;
		Table tbl;
		Element elem;
		int count = header.getCount();
		for(int k = 0; k < count; k++) {
			elem = header.get(k);
			if(elem instanceof Text) {
				txt = (Text)elem;
				addText(txt, mPageWidth);
			} else if(elem instanceof Table) {
				tbl = (Table)elem;
				addTable(tbl, mPageWidth);
			}
		}
	}
	
	private void buildFooter(Footer footer) {
		Text txt;
		Table tbl;
		Element elem;
		int count = footer.getCount();
		for(int k = 0; k < count; k++) {
			elem = footer.get(k);
			if(elem instanceof Text) {
				txt = (Text)elem;
				addText(txt, mPageWidth);
			} else if(elem instanceof Table) {
				tbl = (Table)elem;
				addTable(tbl, mPageWidth);
			}
		}
	}
	
	private void buildBody(Body body) {
		Text txt;
		Table tbl;
		Element elem;
		int count = body.getCount();
		for(int k = 0; k < count; k++) {
			elem = body.get(k);
			if(elem instanceof Text) {
				txt = (Text)elem;
				addText(txt, mPageWidth);
			} else if(elem instanceof Table) {
				tbl = (Table)elem;
				addTable(tbl, mPageWidth);
			}
		}
	}
	
	/**
	 * For the first enhancement tag found in msg, the tagged fragment (tag, content, tag) is
	 * replaced by a run of # and @ as long as its content. Wrapping therefore sees one unbroken
	 * word and never splits it at a space, and the tagged text is restored after alignment. For
	 * content "Net total" (9 chars) the placeholder is "####@@@@@". If the tag occurs only once,
	 * nothing is replaced, but the search still stops.
	 */
	private void addText(Text txt, int page_width) {
		String align = txt.getAlign();
		String msg = txt.getText();
		String enchancement = txt.getEnhancement();
		// replace the first tagged fragment with # and @ placeholders while wrapping
		String replace_to = null;
		String replace_from = null;
		for (String tag : ENCHANCEMENT_TAGS) {
			if(StringUtils.contains(msg, tag)) {
				String content = StringUtils.substringBetween(msg, tag);
				if(content != null) {
					replace_from = tag+content+tag;
					String sub = StringUtils.repeat("#", content.length()/2);
					replace_to = sub + StringUtils.repeat("@", content.length()-sub.length());
				}
				break;
			}
		}
		if(replace_to != null) {
			msg = msg.replace(replace_from, replace_to);
		}
		int enchancemet_correction = getTagsCorrection(msg);
		int wrap_width = page_width + enchancemet_correction;
		String[] text = null;
		// Text is wrapped only when msg is longer than the page width plus the tag correction.
		// WordUtils.wrap joins lines with the system line separator, which is what the split uses.
		if(msg.length() > wrap_width) {
			text = StringUtils.split(WordUtils.wrap(msg, wrap_width), SystemUtils.LINE_SEPARATOR);
		} else {
			text = new String[] {msg};
		}
		String message;
		for(String str : text) {
			message = alignText(str, align, page_width);
			if(replace_to != null) {
				message = message.replace(replace_to, replace_from);
			}
			addLine(message, enchancement);
		}
	}
	
	/**
	 * The table width is one more than the sum of the cell widths: widths {10, 20} give 31, which
	 * sets the border line length. A top border is added only for a bordered table with rows.
	 * Head, body and footer rows collect in a local list, cell separators are drawn over that
	 * list, and the whole list is appended at once.
	 */
	private void addTable(Table tbl, int page_width) {
		ArrayList<String> lines = new ArrayList<String>();
		int[] cell_widths = tbl.getCellsWidth();
		String align = tbl.getAlign();
		int table_width = 1;
		for(int k = 0; k < cell_widths.length; k++) {
			table_width += cell_widths[k];
		}
		String border_line = StringUtils.repeat(tbl.getIsBorder()?"\u2500":" ", table_width);
		if(tbl.getIsBorder() && tbl.getRowCount() > 0) addTableLine(lines, alignText(border_line, align, page_width));
		addTableHead(lines, tbl, page_width, border_line);
		addTableBody(lines, tbl, page_width, border_line);
		addTableFooter(lines, tbl, page_width, border_line);
		if(tbl.getIsCellSeparator())drawTableBorders(lines, tbl.getIsTaxInvoice(), true, -1);
		addLines(lines);
	}
}
