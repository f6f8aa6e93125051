/*
 * Renders paginated plain-text lines as one HTML preview page, inside a preformatted block with a
 * monospace web font. Pages are separated by page-break divs, box-drawing characters become ASCII,
 * and repeated u, b and i opening tags are paired into open and close tags. buildErrorHTML puts a
 * single quoted code string in the same page template.
 */
package com.solroren.sw.print_forms.engine;

import java.util.ArrayList;
import java.util.List;

public class HTMLBuilder {	
	
	public HTMLBuilder() {		
	}
	
	public String buildHTML(List<ArrayList<Line>> pages) {
				
		StringBuilder templateHTML=new StringBuilder();
		templateHTML.append("<!DOCTYPE html><html><head><link href='https://fonts.googleapis.com/css?family=Roboto Mono' rel='stylesheet'><meta charset=\"utf-8\"><style>div {line-height: 1;letter-spacing: 0px;}.preview {font-family: 'Roboto Mono'; font-style: normal; font-size: 90%;}.pagebreak { page-break-before: always; }</style></head><body><div><pre class = \"preview\">");
		
		for (int i=0; i<pages.size(); i++) {
			for (int k=0; k<pages.get(i).size(); k++) {
				
				if (pages.get(i).get(k).line!=null) {
					templateHTML.append(pages.get(i).get(k).line + "  <br>");
					continue;
				} else if (k!=0 && k+1 < pages.get(i).size()) {
					if (pages.get(i).get(k - 1).line != null &&
						pages.get(i).get(k-1).line.contains("\u2514\u2500") && 
						pages.get(i).get(k+1).line!=null &&
						pages.get(i).get(k+1).line.contains("\u250C\u2500")) {
						
						templateHTML.append("<div class=\"pagebreak\"></div>");
						continue;	
					}
				} 
				
				templateHTML.append("<br>");
			}
			// Breaks go only between pages; the last page gets none.
			if (i != pages.size() - 1) {
				templateHTML.append("<div class=\"pagebreak\"></div>");
			}
		}
		templateHTML.append("</pre></div></body></html>");
				
		String html = templateHTML.toString();
		// replaceAll takes a regex, but each pattern is a single box-drawing character and matches
		// literally. Corners become +, the vertical line, crossing and side joints become |, and
		// the horizontal line and top and bottom joints become -.
		html = html.replaceAll("\u250C", "+");
		html = html.replaceAll("\u2510", "+");
		html = html.replaceAll("\u2514", "+");
		html = html.replaceAll("\u2518", "+");
		html = html.replaceAll("\u2502", "|");
		html = html.replaceAll("\u2500", "-");
		html = html.replaceAll("\u252C", "-");
		html = html.replaceAll("\u2534", "-");
		html = html.replaceAll("\u253C", "|");
		html = html.replaceAll("\u251C", "|");
		html = html.replaceAll("\u2524", "|");
		html = replaceSecondTag(html);
		return html;
	}
	
	public String buildErrorHTML(String code){
		StringBuilder templateHTML=new StringBuilder();
		templateHTML.append("<!DOCTYPE html><html><head><link href='https://fonts.googleapis.com/css?family=Roboto Mono' rel='stylesheet'><meta charset=\"utf-8\"><style>div {line-height: 1;letter-spacing: 0px;}.preview {font-family: 'Roboto Mono'; font-style: normal; font-size: 90%;}.pagebreak { page-break-before: always; }</style></head><body><div><pre class = \"preview\">");
		templateHTML.append("'" + code + "'");
		templateHTML.append("</pre></div></body></html>");
		return templateHTML.toString();
	}

/**
 * Turns every second opening u, b and i tag into the matching closing tag
 * 
 */
	private String replaceSecondTag(String html){

		
		html=replaceSecondTag(html, "u");
		html=replaceSecondTag(html, "b");
		html=replaceSecondTag(html, "i");
		
		
		return html;		
	}

	/**
	 * Walks the opening tags left to right, keeping odd ones and closing even ones. For example,
	 * <b>A<b> B<b>C<b> becomes <b>A</b> B<b>C</b>, and an unpaired last tag stays open.
	 */
	private String replaceSecondTag(String html, String tag){
		
		int pos;	
		boolean openTag=false;	
		String openTagStr="<"+tag+">";
		String closeTagStr="</"+tag+">";


		pos = html.indexOf(openTagStr);

		while (pos != -1) {
			String str=html.substring(pos);

			if (openTag) {	
				// The tag holds no regex metacharacters, so replaceFirst changes exactly the
				// occurrence at pos. The next search from pos+1 passes over it because </b> no
				// longer matches <b>.
				str=str.replaceFirst(openTagStr, closeTagStr);
				html=html.substring(0,pos)+str;
				openTag=false;
			}
			else
			{
				openTag=true;
			}
			pos = html.indexOf(openTagStr, pos+1);

		}

		return html;
		
	}

}
