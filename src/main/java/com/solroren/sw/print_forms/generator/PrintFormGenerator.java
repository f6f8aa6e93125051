/*
 * Turns a plain-text print template into a JavaScript program. That program runs in a script host
 * that supplies DBConnection, Document, Table, Text, Printer and `out`, queries database views for
 * one order, and prints the result. generatePrintFormJS is the only entry point: it normalises the
 * text, then appends the fixed prelude, global settings, digit-table setup, alias substitution,
 * per-view SQL blocks and formula functions. After those come header lines, an optional table with
 * body rows and totals, footer lines, and the closing block that builds and prints the document.
 * Parsing state lives in instance fields that directive lines change as they are met, so line
 * order matters. Only the maps and the sum set are recreated per call; errors, width, alignment,
 * stretch and split state carry over if an instance is reused.
 */
package com.solroren.sw.print_forms.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Generates the print form script from a text template.
 * 
 * ----- Directives: -----
 * 
 * #LANDSCAPE - Landscape orientation of document #LANG - Ukrainian language
 * for numbers and months in words
 * 
 * #TABLE - Start of table (#ENDTABLE required) #MEDIATE_HEADER - Mediate
 * header of table #BODY - Row of table #ENDBODY - Start of table totals
 * (#ENDTABLE required)
 * 
 * #STRETCH - Spread text to full width #ENDSTRETCH - End of spread text
 * 
 * #ALIGN - Align lines by leading and trailing spaces #DONTALIGN - No
 * alignment
 * 
 * #IF condition - condition for variable in form (#ENDIF required)
 * 
 * #SPLIT - Split lines into two parts #ENDSPLIT - End of split
 * 
 * #ALIAS - aliases and formulas: $name=value;
 * 
 * #REPLACE - replacements in the printed document: 'text'='replacement';
 * 
 * #N - automatic counter #SUM(item) - sum of table column
 * 
 **/

public class PrintFormGenerator {

	/**
	 * Length given to text pieces; alignVariablePiece treats a length of 0 as "no padding", so
	 * text is emitted as is.
	 */
	private static final int LENGHT_UNKNOWN = 0;
	/**
	 * Leading and trailing spaces in a line or column caption select alignment, so a single space
	 * is the marker that is tested.
	 */
	private static final String WHITESPACE = " ";
	/**
	 * Any one of these four vertical bar characters separates table cells, so templates may mix
	 * the plain pipe with box-drawing bars.
	 */
	private static final String SEPARATOR = "[\\|\\│\\┃\\▕]";
	/**
	 * Matches any $name; declareVariablesWithErrors keeps only names without an underscore, which
	 * cannot refer to a view column.
	 */
	private static final String VARIABLE_REGEX1 = "\\$\\w+";
	/**
	 * Group 1 takes only letters and digits, so it stops at the first underscore and names the
	 * view; group 2 is the rest and names the column. For example, $vwPfCommon_Date gives view
	 * vwPfCommon and column Date.
	 */
	private static final String VARIABLE_REGEX = "\\$([A-Za-z0-9]+)_(\\w+)";
	/**
	 * Printable width in characters for landscape pages; written both to the script's pageWidth
	 * and to mDocumentWidth.
	 */
	public static final int LANSCAPE_WIDTH = 218;
	private static final String[] CLOSING_ENCHANCEMENT_TAGS = { "</u>", "</b>", "</i>" };
	/**
	 * CRLF is listed first so a Windows line end counts as one break rather than two, which would
	 * otherwise add empty lines.
	 */
	private static final String NEW_LINE_REGEX = "\r\n|\r|\n";
	/**
	 * Group 1 is the summed expression, either a $variable or a formula call. For example,
	 * #SUM($vwPfOutletOrderD_Qty) yields $vwPfOutletOrderD_Qty.
	 */
	private static final String SUM_REGEX = "#SUM\\(((\\$\\w+)|(fun_\\w+\\(\\)))\\)";
	/**
	 * Group 1 is the whole value expression: a variable, a fun_ formula call, a var_SUM_ total, or
	 * one of these wrapped in InWords, InWordsMoney, InWordsWeight or InWordsMonth. An optional
	 * suffix follows. After a colon, group 21 holds the width digits after w/W and group 23 holds
	 * the alignment letter after a/A, so $x:w10ar gives width 10 and alignment r.
	 */
	private static final String VARIABLE_FULL_REGEX = "((\\$\\w+)|(fun_\\w+\\(\\))|(var_SUM_((\\$\\w+)|(fun_\\w+\\(\\))))|(InWords(Money|Weight|Month)?\\(((\\$\\w+)|(fun_\\w+\\(\\)))\\))|(InWords(Money|Weight|Month)?\\((var_SUM_((\\$\\w+)|(fun_\\w+\\(\\))))\\)))(:([wW](\\d+))?([aA]([lLrRcC]))?)?";
	/**
	 * Same groups as the full variable pattern, plus an alternative for stretch runs. After the
	 * active stretch symbol is put in place of the tilde, group 24 is the whole run of one
	 * repeated character and group 25 is that single character.
	 */
	private static final String VARIABLE_OR_STRETCH_REGEX = "((\\$\\w+)|(fun_\\w+\\(\\))|(var_SUM_((\\$\\w+)|(fun_\\w+\\(\\))))|(InWords(Money|Weight|Month)?\\(((\\$\\w+)|(fun_\\w+\\(\\)))\\))|(InWords(Money|Weight|Month)?\\((var_SUM_((\\$\\w+)|(fun_\\w+\\(\\))))\\)))(:([wW](\\d+))?([aA]([lLrRcC]))?)?|\\~((.)\\25*)";
	/**
	 * Opening u, b and i tags; each occurrence is counted as three characters that take up no
	 * print width.
	 */
	private static final String TAGS_VARIABLE_REGEX = "<[ubi]>";
	/**
	 * Default printable width in characters; kept unless #LANDSCAPE is present.
	 */
	private static final int PORTRAIT_WIDTH = 130;
	/**
	 * A total cell whose text ends with these two characters is printed without its trailing cell
	 * separator.
	 */
	private static final String TOTAL_NO_BORDER_SYMBOL = "//";
	/**
	 * Rewrites every closing tag into its opening form, e.g. a closing b tag becomes the opening b
	 * tag, so each tag acts as a toggle and all tags count the same when widths are corrected.
	 */
	private static final String CLOSING_TAGS_VARIABLE_REGEX = "(<)\\/([ubi]>)";
	/**
	 * A byte order mark at the very start would otherwise end up inside the first generated JS
	 * string literal.
	 */
	private static final String UTF8_BOM = "\uFEFF";
	/**
	 * Share of the page width, in percent, given to the left half of a #SPLIT line when the
	 * directive states none.
	 */
	private static final int SPLIT_DEFAULT = 50;
	/**
	 * Script prelude: globals, getSortByClause, the number-to-words tables and functions, month
	 * names, split-line helpers and addMissingZeros. getSortByClause reads two preference rows and
	 * fills the join fragments and the ORDER BY text that the sorted table query splices in. The
	 * placeholder tokens are not replaced by this class. The string ends inside the body of
	 * start(), which stays open until JS_END closes it. The call to start() placed before its
	 * declaration works because JS function declarations are hoisted.
	 */
	private static final String JS_VARIABLES = "var positions = _POSITIONS_;\n"
			+ "var isRoll = _IS_ROLL_;\n"
			+ "var copyCount = _COPY_COUNT_;\n"
			+ "var orderNo = _ORDER_NO_;\n"
			+ "var replaceMap = '';\n"
			+ "\n"
			+ "var dbConnection;\n"
			+ "var doc;\n"
			+ "var body = new Body();\n"
			+ "var header = new Header();\n"
			+ "var footer = new Footer();\n"
			+ "\n"
			+ "var wordUtils = new Packages.org.apache.commons.lang3.text.WordUtils();\n"
			+ "var stringUtils = new Packages.org.apache.commons.lang3.StringUtils();\n"
			+ "var printFormUtils = new PrintFormUtils();\n"
			+ "\n"
			+ "var columnCount = 15; // #TABLE COLUMNS = 15\n"
			+ "var pageWidth = 130; \n"
			+ "var isLandscapeOrientation = false; \n"
			+ "var language = 0; //  RU - 0; UA - 1\n"
			+ "\n"
			+ "var stretch = 1;// STRETCH \n"
			+ "var stretchSymbol = \"~\";\n"
			+ "\n"
			+ "var align = 1; // #ALIGN \n"
			+ "\n"
			+ "var uplSortByOrderQuery = '';\n"
			+ "var uplSortByPriorityQuery = '';\n"
			+ "var sortOrder = '';\n"
			+ "\n"
			+ "function getSortByClause() {\n"
			+ "\tvar sortByUplPriority = 0;\n"
			+ "\tvar sortByUplOrder = 0;\n"
			+ "\tvar outletId = '';\n"
			+ "\t\n"
			+ "try {\n"
			+ "\t\t\n"
			+ "\t\ts = dbConnection.query('SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 109');\n"
			+ "\t\twhile (s.next()) {\n"
			+ "\t\t\tsortByUplPriority = s.getStringByLabel('PrefValue') == '1';\n"
			+ "\t\t}\n"
			+ "\t\ts = dbConnection.query('SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 119');\n"
			+ "\t\twhile (s.next()) {\n"
			+ "\t\t\tsortByUplOrder = s.getStringByLabel('PrefValue') == '1';\n"
			+ "\t\t}\n"
			+ "\t\t\n"
			+ "\t\tif (sortByUplOrder || sortByUplPriority) {\n"
			+ "\t\t\ts = dbConnection.query('SELECT och.OL_Id FROM tblOutletOrderH ooh INNER JOIN tblOutletCardH och ON ooh.OLCard_Id = och.OLCard_Id WHERE ooh.OrderNo = ' + orderNo);\n"
			+ "\t\t\twhile (s.next()) {\n"
			+ "\t\t\t\toutletId = s.getStringByLabel('OL_Id');\n"
			+ "\t\t\t}\n"
			+ "\t\t}\t\n"
			+ "\t\tsortOrder = '';\n"
			+ "\t\tif (sortByUplOrder) {\n"
			+ "\t\t\tsortOrder += \" ifnull(nullif(uplSortOrder,0), 2147483647)\";\n"
			+ "\t\t\tuplSortByOrderQuery = \" LEFT JOIN (\" + \n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\"SELECT \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"CAST(i.item_id AS int) Product_id, i.SortOrder uplSortOrder \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\"FROM tblUPLPropertiesByItem i, (\" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"SELECT pbi.Item_id Item_id, min(pbi.Upl_id) UPL_id \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"WHERE m.OL_id = \" + outletId + \" AND m.UPL_id = p.UPL_id AND p.ObjectType = 1 AND p.Type IN (0,2,3) AND \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\"julianday('now', 'localtime', 'start of day') BETWEEN p.Begin_time AND p.End_time AND pbi.upl_id = p.upl_id \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"GROUP BY pbi.Item_id\" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\") f \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\"WHERE i.UPL_id = f.UPL_id AND i.Item_id = f.Item_id\" + \n"
			+ "\t\t\t\t\t\t\t\t\t\t\") uso ON uso.Product_id = d.Product_id \";\n"
			+ "\t\t}\n"
			+ "\t\tif (sortByUplPriority) {\n"
			+ "\t\t\tif(sortOrder.length != 0) {\n"
			+ "\t\t\t\tsortOrder += \", \";\n"
			+ "\t\t\t}\n"
			+ "\t\t\tsortOrder += \" ifnull(uplPriority, 255)\";\n"
			+ "\t\t\tuplSortByPriorityQuery = \" LEFT JOIN (\" + \n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"SELECT \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\"CAST(i.item_id AS int) Product_id, min(i.priority) uplPriority \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"WHERE m.OL_id = \" + outletId + \" AND m.UPL_id = u.UPL_id AND u.type IN (0,2,3) AND u.ObjectType = 1 AND \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\"julianday('now', 'localtime', 'start of day') BETWEEN u.Begin_time AND u.End_time AND i.upl_id = u.upl_id \" +\n"
			+ "\t\t\t\t\t\t\t\t\t\t\t\t\"GROUP BY i.item_id\" + \n"
			+ "\t\t\t\t\t\t\t\t\t\t\") usp ON usp.Product_id = d.Product_id \";\n"
			+ "\t\t}\n"
			+ "\t\tif(sortOrder.length != 0) {\n"
			+ "\t\t\tsortOrder += \", \";\n"
			+ "\t\t}\n"
			+ "\t\tsortOrder = ' ORDER BY ' + sortOrder + ' SortOrder';\n"
			+ "\t\n"
			+ "\t} catch(e){\n"
			+ "\t\t\tout.println(\"query exeption\");\n"
			+ "\t}}\n"
			+ "\n"
			+ "var Numbers_rur_array = [ '', '\u043e\u0434\u0438\u043d', '\u0434\u0432\u0430', '\u0442\u0440\u0438', '\u0447\u0435\u0442\u044b\u0440\u0435', '\u043f\u044f\u0442\u044c', '\u0448\u0435\u0441\u0442\u044c', '\u0441\u0435\u043c\u044c', '\u0432\u043e\u0441\u0435\u043c\u044c',\n"
			+ "\t\t'\u0434\u0435\u0432\u044f\u0442\u044c', '', '\u043e\u0434\u0438\u043d\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '\u0434\u0432\u0435\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '\u0442\u0440\u0438\u043d\u0430\u0434\u0446\u0430\u0442\u044c',\n"
			+ "\t\t'\u0447\u0435\u0442\u044b\u0440\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '\u043f\u044f\u0442\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '\u0448\u0435\u0441\u0442\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '\u0441\u0435\u043c\u043d\u0430\u0434\u0446\u0430\u0442\u044c',\n"
			+ "\t\t'\u0432\u043e\u0441\u0435\u043c\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '\u0434\u0435\u0432\u044f\u0442\u043d\u0430\u0434\u0446\u0430\u0442\u044c', '', '\u0434\u0435\u0441\u044f\u0442\u044c', '\u0434\u0432\u0430\u0434\u0446\u0430\u0442\u044c', '\u0442\u0440\u0438\u0434\u0446\u0430\u0442\u044c',\n"
			+ "\t\t'\u0441\u043e\u0440\u043e\u043a', '\u043f\u044f\u0442\u044c\u0434\u0435\u0441\u044f\u0442', '\u0448\u0435\u0441\u0442\u044c\u0434\u0435\u0441\u044f\u0442', '\u0441\u0435\u043c\u044c\u0434\u0435\u0441\u044f\u0442', '\u0432\u043e\u0441\u0435\u043c\u044c\u0434\u0435\u0441\u044f\u0442',\n"
			+ "\t\t'\u0434\u0435\u0432\u044f\u043d\u043e\u0441\u0442\u043e', '', '\u0441\u0442\u043e', '\u0434\u0432\u0435\u0441\u0442\u0438', '\u0442\u0440\u0438\u0441\u0442\u0430', '\u0447\u0435\u0442\u044b\u0440\u0435\u0441\u0442\u0430', '\u043f\u044f\u0442\u044c\u0441\u043e\u0442',\n"
			+ "\t\t'\u0448\u0435\u0441\u0442\u044c\u0441\u043e\u0442', '\u0441\u0435\u043c\u044c\u0441\u043e\u0442', '\u0432\u043e\u0441\u0435\u043c\u044c\u0441\u043e\u0442', '\u0434\u0435\u0432\u044f\u0442\u044c\u0441\u043e\u0442', '\u0442\u044b\u0441\u044f\u0447', '\u0442\u044b\u0441\u044f\u0447\u0430',\n"
			+ "\t\t'\u0442\u044b\u0441\u044f\u0447\u0438', '\u0442\u044b\u0441\u044f\u0447\u0438', '\u0442\u044b\u0441\u044f\u0447\u0438', '\u0442\u044b\u0441\u044f\u0447', '\u0442\u044b\u0441\u044f\u0447', '\u0442\u044b\u0441\u044f\u0447', '\u0442\u044b\u0441\u044f\u0447',\n"
			+ "\t\t'\u0442\u044b\u0441\u044f\u0447', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u0430', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u0430', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u0430',\n"
			+ "\t\t'\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u043e\u043d\u043e\u0432',\n"
			+ "\t\t'\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u0430', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u0430', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u0430',\n"
			+ "\t\t'\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u043e\u0432', '\u043c\u0438\u043b\u043b\u0438\u0430\u0440\u0434\u043e\u0432' ];\n"
			+ "\t\t\n"
			+ "var Numbers_uk_array = ['','\u043e\u0434\u0438\u043d','\u0434\u0432\u0430','\u0442\u0440\u0438','\u0447\u043e\u0442\u0438\u0440\u0438','\u043f\\'\u044f\u0442\u044c','\u0448\u0456\u0441\u0442\u044c','\u0441\u0456\u043c','\u0432\u0456\u0441\u0456\u043c','\u0434\u0435\u0432\\'\u044f\u0442\u044c',\n"
			+ "\t\t'','\u043e\u0434\u0438\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u0434\u0432\u0430\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u0442\u0440\u0438\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u0447\u043e\u0442\u0438\u0440\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u043f\\'\u044f\u0442\u043d\u0430\u0434\u0446\u044f\u0442\u044c',\n"
			+ "\t\t'\u0448\u0456\u0441\u0442\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u0441\u0456\u043c\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u0432\u0456\u0441\u0456\u043c\u043d\u0430\u0434\u0446\u044f\u0442\u044c','\u0434\u0435\u0432\\'\u044f\u0442\u043d\u0430\u0434\u0446\u044f\u0442\u044c',\n"
			+ "\t\t'','\u0434\u0435\u0441\u044f\u0442\u044c','\u0434\u0432\u0430\u0434\u0446\u044f\u0442\u044c','\u0442\u0440\u0438\u0434\u0446\u044f\u0442\u044c','\u0441\u043e\u0440\u043e\u043a','\u043f\\'\u044f\u0442\u0434\u0435\u0441\u044f\u0442','\u0448\u0456\u0441\u0442\u0434\u0435\u0441\u044f\u0442','\u0441\u0456\u043c\u0434\u0435\u0441\u044f\u0442','\u0432\u0456\u0441\u0456\u043c\u0434\u0435\u0441\u044f\u0442','\u0434\u0435\u0432\\'\u044f\u043d\u043e\u0441\u0442\u043e',\n"
			+ "\t\t'','\u0441\u0442\u043e','\u0434\u0432\u0456\u0441\u0442\u0456','\u0442\u0440\u0438\u0441\u0442\u0430','\u0447\u043e\u0442\u0438\u0440\u0438\u0441\u0442\u0430','\u043f\\'\u044f\u0442\u0441\u043e\u0442','\u0448\u0456\u0441\u0442\u0441\u043e\u0442','\u0441\u0456\u043c\u0441\u043e\u0442','\u0432\u0456\u0441\u0456\u043c\u0441\u043e\u0442','\u0434\u0435\u0432\\'\u044f\u0442\u0441\u043e\u0442',\n"
			+ "\t\t'\u0442\u0438\u0441\u044f\u0447','\u0442\u0438\u0441\u044f\u0447\u0430','\u0442\u0438\u0441\u044f\u0447\u0456','\u0442\u0438\u0441\u044f\u0447\u0456','\u0442\u0438\u0441\u044f\u0447\u0456','\u0442\u0438\u0441\u044f\u0447','\u0442\u0438\u0441\u044f\u0447','\u0442\u0438\u0441\u044f\u0447','\u0442\u0438\u0441\u044f\u0447','\u0442\u0438\u0441\u044f\u0447',\n"
			+ "\t\t'\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0456\u0432','\u043c\u0456\u043b\u044c\u0439\u043e\u043d','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0438','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0438','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0438','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0456\u0432','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0456\u0432','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0456\u0432','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0456\u0432','\u043c\u0456\u043b\u044c\u0439\u043e\u043d\u0456\u0432',\n"
			+ "\t\t'\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0456\u0432','\u043c\u0456\u043b\u044c\u044f\u0440\u0434','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0438','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0438','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0438','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0456\u0432','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0456\u0432','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0456\u0432','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0456\u0432','\u043c\u0456\u043b\u044c\u044f\u0440\u0434\u0456\u0432'];\n"
			+ "\n"
			+ "var k_rur = 0;\n"
			+ "var M_rur = new Array(10);\n"
			+ "for (var j_rur = 0; j_rur < 10; ++j_rur)\n"
			+ "\tM_rur[j_rur] = new Array(Numbers_rur_array.length);\n"
			+ "\n"
			+ "var R_rur = new Array('\u0440\u0443\u0431\u043b\u0435\u0439', '\u0440\u0443\u0431\u043b\u044c', '\u0440\u0443\u0431\u043b\u044f', '\u0440\u0443\u0431\u043b\u044f', '\u0440\u0443\u0431\u043b\u044f', '\u0440\u0443\u0431\u043b\u0435\u0439', '\u0440\u0443\u0431\u043b\u0435\u0439', '\u0440\u0443\u0431\u043b\u0435\u0439', '\u0440\u0443\u0431\u043b\u0435\u0439', '\u0440\u0443\u0431\u043b\u0435\u0439');\n"
			+ "var K_rur = new Array('\u043a\u043e\u043f\u0435\u0435\u043a', '\u043a\u043e\u043f\u0435\u0439\u043a\u0430', '\u043a\u043e\u043f\u0435\u0439\u043a\u0438', '\u043a\u043e\u043f\u0435\u0439\u043a\u0438', '\u043a\u043e\u043f\u0435\u0439\u043a\u0438', '\u043a\u043e\u043f\u0435\u0435\u043a', '\u043a\u043e\u043f\u0435\u0435\u043a', '\u043a\u043e\u043f\u0435\u0435\u043a', '\u043a\u043e\u043f\u0435\u0435\u043a', '\u043a\u043e\u043f\u0435\u0435\u043a');\n"
			+ "var H_uk = new Array('\u0433\u0440\u0438\u0432\u0435\u043d\u044c', '\u0433\u0440\u0438\u0432\u043d\u044f', '\u0433\u0440\u0438\u0432\u043d\u0456', '\u0433\u0440\u0438\u0432\u043d\u0456', '\u0433\u0440\u0438\u0432\u043d\u0456', '\u0433\u0440\u0438\u0432\u0435\u043d\u044c', '\u0433\u0440\u0438\u0432\u0435\u043d\u044c', '\u0433\u0440\u0438\u0432\u0435\u043d\u044c', '\u0433\u0440\u0438\u0432\u0435\u043d\u044c', '\u0433\u0440\u0438\u0432\u0435\u043d\u044c');\n"
			+ "var K_uk = new Array('\u043a\u043e\u043f\u0456\u0439\u043e\u043a', '\u043a\u043e\u043f\u0456\u0439\u043a\u0430', '\u043a\u043e\u043f\u0456\u0439\u043a\u0438', '\u043a\u043e\u043f\u0456\u0439\u043a\u0438', '\u043a\u043e\u043f\u0456\u0439\u043a\u0438', '\u043a\u043e\u043f\u0456\u0439\u043e\u043a', '\u043a\u043e\u043f\u0456\u0439\u043e\u043a', '\u043a\u043e\u043f\u0456\u0439\u043e\u043a', '\u043a\u043e\u043f\u0456\u0439\u043e\u043a', '\u043a\u043e\u043f\u0456\u0439\u043e\u043a');\n"
			+ "var emptyUnits = new Array('', '', '', '', '', '', '', '', '', '');\n"
			+ "\n"
			+ "function InWordsMoney(numberToSpell) {\n"
			+ "\tif(numberToSpell === null || isNaN(numberToSpell)) return undefined;\n"
			+ "\tnumberToSpell = Number(numberToSpell);\n"
			+ "\tnumberToSpell = Math.round(numberToSpell * 100) / 100 + '';\n"
			+ "\tvar rub_part = '';\n"
			+ "\tvar kop_part = '00';\n"
			+ "\tvar minus_part = '';\n"
			+ "\n"
			+ "\tif (numberToSpell.substr(0, 1) == '-') {\n"
			+ "\t\tnumberToSpell = numberToSpell.substr(1);\n"
			+ "\t\tminus_part = language == 0 ? '\u043c\u0438\u043d\u0443\u0441 ' : '\u043c\u0456\u043d\u0443\u0441 '\n"
			+ "\t}\n"
			+ "\n"
			+ "\tif (numberToSpell.indexOf('.') != -1) {\n"
			+ "\t\trub_part = numberToSpell.substr(0, numberToSpell.indexOf('.'));\n"
			+ "\t\tkop_part = numberToSpell.substr(numberToSpell.indexOf('.') + 1);\n"
			+ "\t\tif (kop_part.length == 1) kop_part += '0';\n"
			+ "\t} else {\n"
			+ "\t\trub_part = numberToSpell;\n"
			+ "\t}\n"
			+ "\n"
			+ "\tvar beforeDotSpell = spellWithUnits(rub_part, language == 0 ? R_rur : H_uk);\n"
			+ "\tvar afterDotSpell = spellWithUnits(kop_part, language == 0 ? K_rur : K_uk);\n"
			+ "\tafterDotSpell = kop_part + ' ' + afterDotSpell.substr(afterDotSpell.lastIndexOf(' ') + 1);\n"
			+ "\tvar result = beforeDotSpell + ' ' + afterDotSpell;\n"
			+ "\treturn (minus_part + result).substr(0, 1).toUpperCase() + (minus_part + result).substr(1);\n"
			+ "}\n"
			+ "\n"
			+ "function InWords(numberToSpell) {\t\n"
			+ "\tif(numberToSpell === null || isNaN(numberToSpell)) return undefined;\n"
			+ "\tnumberToSpell = numberToSpell.toString();\n"
			+ "\tvar minus_part = '';\n"
			+ "\n"
			+ "\tif (numberToSpell.substr(0, 1) == '-') {\n"
			+ "\t\tnumberToSpell = numberToSpell.substr(1);\n"
			+ "\t\tminus_part = language == 0 ? '\u043c\u0438\u043d\u0443\u0441 ' : '\u043c\u0456\u043d\u0443\u0441 '\n"
			+ "\t}\n"
			+ "\tif (numberToSpell.indexOf('.') != -1) {\n"
			+ "\t\tnumberToSpell = numberToSpell.substr(0, numberToSpell.indexOf('.'));\t\t\n"
			+ "\t}\n"
			+ "\tvar result = spellWithUnits(numberToSpell, emptyUnits);\t\n"
			+ "\treturn (minus_part + result).substr(0, 1).toUpperCase() + (minus_part + result).substr(1);\n"
			+ "}\n"
			+ "\n"
			+ "function InWordsWeight(numberToSpell) {\t\n"
			+ "\tif(numberToSpell === null || isNaN(numberToSpell)) return undefined;\n"
			+ "\tnumberToSpell = Number(numberToSpell);\n"
			+ "\tnumberToSpell = Math.round(numberToSpell * 1000) / 1000 + '';\n"
			+ "\tvar beforeDot = '';\n"
			+ "\tvar afterDot = '000';\n"
			+ "\tvar minus_part = '';\n"
			+ "\n"
			+ "\tif (numberToSpell.substr(0, 1) == '-') {\n"
			+ "\t\tnumberToSpell = numberToSpell.substr(1);\n"
			+ "\t\tminus_part = language == 0 ? '\u043c\u0438\u043d\u0443\u0441 ' : '\u043c\u0456\u043d\u0443\u0441 '\n"
			+ "\t}\n"
			+ "\n"
			+ "\tif (numberToSpell.indexOf('.') != -1) {\n"
			+ "\t\tbeforeDot = numberToSpell.substr(0, numberToSpell.indexOf('.'));\n"
			+ "\t\tafterDot = numberToSpell.substr(numberToSpell.indexOf('.') + 1);\n"
			+ "\t\tif (afterDot.length == 1)\n"
			+ "\t\t\tafterDot += '00';\n"
			+ "\t\telse if (afterDot.length == 2)\n"
			+ "\t\t\tafterDot += '0';\n"
			+ "\t} else {\n"
			+ "\t\tbeforeDot = numberToSpell;\n"
			+ "\t}\n"
			+ "\n"
			+ "\tvar beforeDotSpell = spellWithUnits(beforeDot, emptyUnits);\n"
			+ "\tvar afterDotSpell = spellWithUnits(afterDot, emptyUnits);\n"
			+ "\t\n"
			+ "\tvar result = beforeDotSpell + ' \u043a\u0433. ' + afterDotSpell + ' \u0433\u0440.';\n"
			+ "\tresult = (minus_part + result).replace('  ', ' ').replace('  ', ' ');\n"
			+ "\treturn result.substr(0, 1).toUpperCase() + result.substr(1);\n"
			+ "}\n"
			+ "\n"
			+ "function spellWithUnits(price_rur, D) {\n"
			+ "\tvar litera_rur = '';\n"
			+ "\tvar sotny_rur, desatky_rur, edinicy_rur;\n"
			+ "out.println('in function InWordsMoney, arg = ' + price_rur);\n"
			+ "\tif (price_rur == undefined || isNaN(price_rur)) return undefined;\n"
			+ "\t\n"
			+ "\tfor (i_rur = 0; i_rur < price_rur.length; i_rur += 3) {\n"
			+ "\t\tsotny_rur = desatky_rur = edinicy_rur = '';\n"
			+ "\t\tif (getNumber(i_rur + 2, 2, price_rur) > 10 && getNumber(i_rur + 2, 2, price_rur) < 20) {\n"
			+ "\t\t\tedinicy_rur = ' ' + M_rur[getNumber(i_rur + 1, 1, price_rur)][1] + ' '\n"
			+ "\t\t\t\t\t+ M_rur[0][i_rur / 3 + 3];\n"
			+ "\t\t\ti_rur == 0 ? edinicy_rur += D[0] : 0;\n"
			+ "\t\t} else {\n"
			+ "\t\t\tedinicy_rur = M_rur[getNumber(i_rur + 1, 1, price_rur)][0];\n"
			+ "\t\t\tedinicy_rur == '\u043e\u0434\u0438\u043d' && (i_rur == 3 || D == K_rur || D == K_uk || (i_rur == 0 && D == H_uk)) ? edinicy_rur = '\u043e\u0434\u043d\u0430' : 0;\n"
			+ "\t\t\tedinicy_rur == '\u0434\u0432\u0430' && (i_rur == 3 || D == K_rur || D == K_uk || (i_rur == 0 && D == H_uk)) ? edinicy_rur = (language == 0 ? '\u0434\u0432\u0435' : '\u0434\u0432\u0456') : 0;\n"
			+ "\t\t\ti_rur == 0 && edinicy_rur != '' ? 0 : edinicy_rur += ' '\n"
			+ "\t\t\t\t\t+ M_rur[getNumber(i_rur + 1, 1, price_rur)][i_rur / 3 + 3];\n"
			+ "\t\t\tedinicy_rur == ' ' ? edinicy_rur = '' : (edinicy_rur == ' '\n"
			+ "\t\t\t\t\t+ M_rur[getNumber(i_rur + 1, 1, price_rur)][i_rur / 3 + 3]) ? 0\n"
			+ "\t\t\t\t\t: edinicy_rur = ' ' + edinicy_rur;\n"
			+ "\t\t\ti_rur == 0 ? edinicy_rur += ' ' + D[getNumber(i_rur + 1, 1, price_rur)] : 0;\n"
			+ "\t\t\t(desatky_rur = M_rur[getNumber(i_rur + 2, 1, price_rur)][2]) != '' ? desatky_rur = ' '\n"
			+ "\t\t\t\t\t+ desatky_rur : 0;\n"
			+ "\t\t}\n"
			+ "\t\t(sotny_rur = M_rur[getNumber(i_rur + 3, 1, price_rur)][3]) != '' ? sotny_rur = ' '\n"
			+ "\t\t\t\t+ sotny_rur : 0;\n"
			+ "\t\tif (price_rur.substr(price_rur.length - i_rur - 3, 3) == '000'\n"
			+ "\t\t\t\t&& edinicy_rur == ' ' + M_rur[0][i_rur / 3 + 3])\n"
			+ "\t\t\tedinicy_rur = '';\n"
			+ "\t\tlitera_rur = sotny_rur + desatky_rur + edinicy_rur + litera_rur;\n"
			+ "\t}\n"
			+ "\n"
			+ "\tif (litera_rur == ' ' + R_rur[0])\n"
			+ "\t\treturn '\u043d\u043e\u043b\u044c' + litera_rur;\n"
			+ "\telse if (litera_rur == ' ' + H_uk[0])\n"
			+ "\t\treturn '\u043d\u0443\u043b\u044c' + litera_rur;\n"
			+ "\telse if (litera_rur == ' ' || litera_rur == '')\n"
			+ "\t\treturn language == 0 ? '\u043d\u043e\u043b\u044c' : '\u043d\u0443\u043b\u044c';\n"
			+ "\telse\n"
			+ "\t\treturn litera_rur.substr(1);\n"
			+ "}\n"
			+ "\n"
			+ "function getNumber(start, len, numberFull) {\n"
			+ "\tif (start > numberFull.length)\n"
			+ "\t\treturn 0;\n"
			+ "\telse\n"
			+ "\t\treturn Number(numberFull.substr(numberFull.length - start, len));\n"
			+ "}\n"
			+ "var Month_rur = ['\u044f\u043d\u0432\u0430\u0440\u044f','\u0444\u0435\u0432\u0440\u0430\u043b\u044f','\u043c\u0430\u0440\u0442\u0430','\u0430\u043f\u0440\u0435\u043b\u044f','\u043c\u0430\u044f','\u0438\u044e\u043d\u044f','\u0438\u044e\u043b\u044f','\u0430\u0432\u0433\u0443\u0441\u0442\u0430','\u0441\u0435\u043d\u0442\u044f\u0431\u0440\u044f','\u043e\u043a\u0442\u044f\u0431\u0440\u044f','\u043d\u043e\u044f\u0431\u0440\u044f','\u0434\u0435\u043a\u0430\u0431\u0440\u044f'];\n"
			+ "var Month_uk = ['\u0441\u0456\u0447\u043d\u044f', '\u043b\u044e\u0442\u043e\u0433\u043e', '\u0431\u0435\u0440\u0435\u0437\u043d\u044f', '\u043a\u0432\u0456\u0442\u043d\u044f', '\u0442\u0440\u0430\u0432\u043d\u044f', '\u0447\u0435\u0440\u0432\u043d\u044f', '\u043b\u0438\u043f\u043d\u044f', '\u0441\u0435\u0440\u043f\u043d\u044f', '\u0432\u0435\u0440\u0435\u0441\u043d\u044f', '\u0436\u043e\u0432\u0442\u043d\u044f', '\u043b\u0438\u0441\u0442\u043e\u043f\u0430\u0434\u0430', '\u0433\u0440\u0443\u0434\u043d\u044f'];\n"
			+ "\n"
			+ "\n"
			+ "function InWordsMonth(date) {\n"
			+ "\tif(date === null) date = '';\n"
			+ "\tvar day = date.substring(0,2);\n"
			+ "\tvar month = date.substring(3,5);\n"
			+ "\tvar year = date.substring(6);\n"
			+ "\tvar monthW = language == 0 ? Month_rur[month - 1] : Month_uk[month - 1];\n"
			+ "\treturn day + ' ' + monthW + ' ' + year;\t\n"
			+ "}\n"
			+ "\n"
			+ "var leftPart;\n"
			+ "var rightPart;\n"
			+ "var splitLinesCount;\n"
			+ "var needLeftTagAddition;\n"
			+ "var needRightTagAddition;\n"
			+ "var leftCorrectionSize;\n"
			+ "var rightCorrectionSize;\n"
			+ "\n"
			+ "function needTagAddition(onePart) {\n"
			+ "\tvar stringPart = new String(onePart);\n"
			+ "\tvar tagCount = stringPart.split('<u>').length - 1;\n"
			+ "\treturn (tagCount % 2) == 1;\n"
			+ "}\n"
			+ "\n"
			+ "function getTagCorrectionSize(onePart) {\n"
			+ "\tvar stringPart = new String(onePart);\n"
			+ "\tvar tagCount = stringPart.split('<u>').length - 1;\n"
			+ "\treturn 3*tagCount;\n"
			+ "}\n"
			+ "\n"
			+ "function addSpaces(onePart, width) {\n"
			+ "\tvar stringPart = new String(onePart);\n"
			+ "\tvar result;\n"
			+ "\tif (stringPart.endsWith('<u>')) {\n"
			+ "\t\tresult = stringUtils.rightPad(stringPart.slice(0, -3), width - 3) + '<u>';\n"
			+ "\t} else {\n"
			+ "\t\tresult = stringUtils.rightPad(stringPart, width);\n"
			+ "\t}\n"
			+ "\treturn result;\n"
			+ "}\n"
			+ "\n"
			+ "function addMissingZeros(value, zerosQTY) {\n"
			+ "\tif (value === null || isNaN(value)) return value;\n"
			+ "\tvar fractionalIndex = value.indexOf(\".\");\n"
			+ "\tif(fractionalIndex != -1) {\n"
			+ "\t\tvar fractional = value.substr(fractionalIndex + 1);\n"
			+ "\t\tif(zerosQTY == 3) {\n"
			+ "\t\t\tif (fractional.length == 1)\n"
			+ "\t\t\t\tvalue = value + \"00\";\n"
			+ "\t\t\tif (fractional.length == 2)\n"
			+ "\t\t\t\tvalue = value + \"0\";\n"
			+ "\t\t}\n"
			+ "\t\tif(zerosQTY == 2) {\n"
			+ "\t\t\tif (fractional.length == 1)\n"
			+ "\t\t\t\tvalue = value + \"0\";\n"
			+ "\t\t}\n"
			+ "\t} else {\n"
			+ "\t\tif(zerosQTY == 2) {\n"
			+ "\t\t\tvalue = value + \".00\";\n"
			+ "\t\t}\n"
			+ "\t\tif(zerosQTY == 3) {\n"
			+ "\t\t\tvalue = value + \".000\";\n"
			+ "\t\t}\n"
			+ "\t}\t\n"
			+ "\treturn value;\n"
			+ "}\n"
			+ "\n"
			+ "start();\n"
			+ "\n"
			+ "function start() {\n"
			+ "dbConnection = new DBConnection();\n"
			+ "dbConnection.connect();\n";

	/**
	 * Fills M_rur from the digit-word array chosen by language, so it must follow the language
	 * assignment. Entry 10*i + j goes to M_rur[j][i], so each block of ten entries becomes one
	 * column indexed by digit. spellWithUnits reads columns 0 to 3 for the ones, teens, tens and
	 * hundreds words and column i/3+3 for the group word. k_rur is never reset, so the fill runs
	 * only once per script.
	 */
	private static final String JS_FILL_NUMBERS_ARRAY = "for (var i_rur = 0; i_rur < Numbers_rur_array.length; i_rur++)\n"
			+ "\tfor (var j_rur = 0; j_rur < 10; j_rur++) {\n"
			+ "\t\tif (language == 0) {\n"
			+ "\t\t\tM_rur[j_rur][i_rur] = Numbers_rur_array[k_rur++];\n"
			+ "\t\t} else {\n"
			+ "\t\t\tM_rur[j_rur][i_rur] = Numbers_uk_array[k_rur++];\n"
			+ "\t\t}\n" + "\t}\n" + "out.println(M_rur.toString());\n" + "\t\n";

	/**
	 * Builds the Document from the header, body and footer collections filled by everything
	 * emitted before it. It copies the page and copy settings, prints, closes the connection and
	 * supplies the closing brace of start().
	 */
	private static final String JS_END = "\tdoc = new Document();\n" +
										 "\tdoc.pageWidth = pageWidth;\n" + 
										 "\tdoc.setHeader(header);\t\n" +
										 "\tdoc.setBody(body);\n" + "\tdoc.setFooter(footer);\n" +
										 "\tdoc.isRoll = isRoll;\n" + "\tdoc.pageWidth = pageWidth;\n" + 
										 "\tdoc.copyCount = copyCount;\n" +
										 "\tdoc.replaceMap = replaceMap;\n" +
										 "\tdoc.requestNumber = Number(orderNo);\n" + 
										 "\tPrinter.print(doc);\n\n" +
										 "\tdbConnection.close();\n" + "}\n";

	/**
	 * Expressions summed in table totals. getSumTotalList fills it from #SUM directives and
	 * getRowTotalList adds the body expressions of sum cells. Each entry gets a var_SUM_
	 * accumulator and a var_AfterDot_ precision variable.
	 */
	private Set<String> mSumTotalList;
	/**
	 * Alias key mapped to raw formula text; declareFormulaFunctions turns each entry into a fun_
	 * function.
	 */
	private Map<String, String> mFormulaMap;
	/**
	 * Alias key mapped to replacement text or a formula call. It is sorted in descending
	 * case-insensitive order, so a key that is a prefix of another (like $tot beside $total) is
	 * replaced after the longer one. Keys that differ only in case share one entry.
	 */
	private Map<String, String> mAliasMap;
	/**
	 * #REPLACE pairs, serialised to JSON into the script's replaceMap.
	 */
	private Map<String, String> mReplaceMap;
	/**
	 * Collected problems; emitted inside a trailing JS block comment so they do not stop the
	 * script from running.
	 */
	private StringBuilder mError;
	/**
	 * Width used to pad and stretch header and footer lines; raised to the landscape width by
	 * #LANDSCAPE.
	 */
	private int mDocumentWidth = PORTRAIT_WIDTH;
	/**
	 * Position of the stretch piece in the last left-side piece list built by createPiecesArray,
	 * or -1. It is read by unionPiecesArray, so each createPiecesArray call must be followed by
	 * its unionPiecesArray before another left-side list is built.
	 */
	private int mStretchPieceIndex;
	/**
	 * Same as the left index but for the right half of a split line, so both halves can be built
	 * before either is joined.
	 */
	private int mRightStretchPieceIndex;

	/**
	 * Stretch symbol set by #STRETCH and cleared by #ENDSTRETCH. While non-empty, lines outside
	 * table cells are scanned for stretch runs.
	 */
	private String mStretchSymbol = "";
	/**
	 * Split marker set by #SPLIT and cleared by #ENDSPLIT; a line is divided at its first
	 * occurrence.
	 */
	private String mSplitSymbol = "";
	/**
	 * Split marker without its first character. Continuation lines of a wrapped right half start
	 * with it, matching the first line, which keeps those characters after the split.
	 */
	private String mSplitRepeatSymbol = "";
	/**
	 * Left half width in percent of mDocumentWidth; it is kept from the last #SPLIT that set it.
	 */
	private int mSplitPercentage = SPLIT_DEFAULT;
	/**
	 * When true, a leading or trailing space in a line selects padding to the full width; toggled
	 * by #ALIGN and #DONTALIGN.
	 */
	private boolean mNeedAlign = true;
	/**
	 * Number of #IF blocks still open. Each #IF emits an opening brace and each #ENDIF a closing
	 * one; any left over are closed by addEndIfDirective.
	 */
	private int mInCondition = 0;

	/**
	 * Only the error buffer is created here; the maps are created during generation.
	 */
	public PrintFormGenerator() {
		mError = new StringBuilder();
	}

	/**
	 * Returns the complete script text for one template. Because quotes are escaped once here,
	 * every later step may place template text directly inside single-quoted JS literals. Sections
	 * are appended in the order the script must run, and some steps depend on state left by
	 * earlier ones: number fill after language, sums after row totals.
	 */
	public String generatePrintFormJS(String text) {
		//remove BOM in the beginning of text
		if (text.startsWith(UTF8_BOM)) {
			// Only one leading BOM character is removed.
			text = text.substring(1);
		}
		// After this, tag width corrections can count every tag, opening or closing, as three
		// characters.
		text = text.replaceAll(CLOSING_TAGS_VARIABLE_REGEX, "$1$2");
		//replace tabulation to 4 spaces
		text = text.replace("\t","    ");
		//escape single quotes
		text = text.replace("'", "\\'");

		// Collects the whole script; everything between the prelude and JS_END ends up inside
		// start().
		StringBuilder resultCode = new StringBuilder();

		resultCode.append(JS_VARIABLES);
		// Global directives come before the number fill because the fill reads the language they
		// set.
		resultCode.append(parseGlobalDirectives(text));
		resultCode.append(JS_FILL_NUMBERS_ARRAY);

		// Taken before aliases are substituted. It is later passed as the width source for table
		// columns, so an alias replaced by longer or shorter text does not change column widths.
		String htmlContent = getContentLine(text, Directives.BODY.getName(), Directives.ENDBODY.getName());

		// alias
		Matcher matcherAlias = Pattern.compile(Directives.ALIAS.getPattern()).matcher(text);

		// Reverse case-insensitive order for the alias map, so longer keys sharing a prefix are
		// replaced first.
		Comparator<String> revertComparator = (item1, item2) -> {
			return item2.compareToIgnoreCase(item1);
		};

		mAliasMap = new TreeMap<>(revertComparator);
		mFormulaMap = new HashMap<>();

		// Every #ALIAS block is parsed; later blocks overwrite earlier keys.
		while (matcherAlias.find()) {
			String aliasText = matcherAlias.group(1);
			mAliasMap.putAll(getAliasMap(aliasText, true));
		}

		// Plain string replacement of every occurrence across the whole text, including inside
		// directive lines; formula aliases become fun_ calls.
		for (String key : mAliasMap.keySet()) {
			text = text.replace(key, mAliasMap.get(key));
		}

		// Runs after substitution, so aliases that expand to view columns are not declared as bare
		// variables.
		resultCode.append(declareVariablesWithErrors(text));

		// Every $view_column still in the text, table rows included, becomes a column to query.
		Map<String, Set<String>> viewBodyColumnsMap = createViewsColumnsMap(text);

		// This call may remove unknown columns from the sets in viewBodyColumnsMap, and the table
		// query later reads the same sets.
		resultCode.append(createQueriesFillVariables(viewBodyColumnsMap));

		// Puts the automatic counter in its generated form, which createTableBody declares and
		// increments once per row.
		String htmlTableContent = text.replace(Directives.N.getName(), Directives.N.getPattern());

		// Each #SUM(x) becomes its accumulator name; for example, #SUM(fun_total()) becomes
		// var_SUM_fun_total.
		mSumTotalList = getSumTotalList(htmlTableContent);
		for (String variableSum : mSumTotalList) {
			htmlTableContent = htmlTableContent.replace("#SUM(" + variableSum + ")", getVarNameSumDirective(variableSum));
		}
		// Emitted after alias parsing, which is when mFormulaMap is complete.
		resultCode.append(declareFormulaFunctions());

		// Only an index above 0 selects the table path; a template that begins exactly with #TABLE
		// is handled like one without a table.
		int tableIndex = htmlTableContent.indexOf(Directives.TABLE.getName());
		if (tableIndex > 0) { 

			// Парсинг хедера документа до таблицы.
			String headerData = htmlTableContent.substring(0, tableIndex);
			// Everything before #TABLE is parsed as header lines, directives included.
			resultCode.append(createHeaderOrFooter(headerData, true));

			// The table path needs the mediate header, body and body-end markers; #ENDTABLE is
			// checked further down.
			if (htmlTableContent.contains(Directives.MEDIATE_HEADER.getName())
					&& htmlTableContent.contains(Directives.BODY.getName()) 
					&& htmlTableContent.contains(Directives.ENDBODY.getName())) { 

				// Only the order-lines view is queried per row; its columns were skipped by
				// createQueriesFillVariables.
				Map<String, Set<String>> viewTableColumnsMap = new HashMap<>(); // Создание запросов к БД
				if (viewBodyColumnsMap.containsKey("vwPfOutletOrderD")) { // для строк таблицы
					viewTableColumnsMap.put("vwPfOutletOrderD", viewBodyColumnsMap.get("vwPfOutletOrderD"));
				}
				// The sorted query leaves its cursor in s, which the row loop from createTableBody
				// iterates. No other query may reassign s before that loop.
				resultCode.append(createTableQueries(viewTableColumnsMap));

				// The block between the header marker and the mediate header is added only when
				// the text lacks the HEADER pattern form.
				if (!htmlTableContent.contains(Directives.HEADER.getPattern())) {
					String tableHeaderData = getContentBetween(htmlTableContent, Directives.HEADER.getName(),
							Directives.MEDIATE_HEADER.getName()); // парсинг хедера таблицы
					if (tableHeaderData.length() > 0) {
						resultCode.append(addTableHeader(tableHeaderData));
					}
				}
				// Only the first non-blank, non-directive line of each block is used for captions
				// and for the row template.
				String headerTableLine = getContentLine(htmlTableContent, Directives.MEDIATE_HEADER.getName(),
						Directives.BODY.getName()); // парсинг промежуточного хедера таблицы
				String bodyTableLine = getContentLine(htmlTableContent, Directives.BODY.getName(),
						Directives.ENDBODY.getName()); // парсинг тела таблицы
				// Total lines lie between the body end and the table end markers.
				String totalData = getContentBetween(htmlTableContent, Directives.ENDBODY.getName(),
						Directives.ENDTABLE.getName()); // парсинг тотала таблицы

				int tableEndIndex = htmlTableContent.indexOf(Directives.ENDTABLE.getName());
				// Captions and widths come from the same line positions, so columns pair up by
				// their order of separators.
				resultCode.append(createTable
				(
						headerTableLine,
						bodyTableLine,
						htmlContent,
						totalData,
						viewTableColumnsMap
				));

				// The footer starts at the #ENDTABLE marker itself, so that line is parsed as a
				// directive line.
				if (tableEndIndex > -1) {
					// парсинг футера документа после таблицы.
					String footerData = htmlTableContent.substring(tableEndIndex);
					resultCode.append(createHeaderOrFooter(footerData, false));
				} else
					addError("ENDTABLE must be present for TABLE");
			} else {
				addError("#MEDIATE_HEADER, #BODY, #ENDBODY and #ENDTABLE must be present for TABLE");
			}
		} else {
			// Without a table, the whole text is header content, directive lines included.
			resultCode.append(createHeaderOrFooter(htmlTableContent, true));

		}

		// Closes any #IF still open so the braces of start() balance before JS_END.
		resultCode.append(addEndIfDirective());
		// Appended after all content, whether or not a table was generated.
		resultCode.append(createFakeTable());
		resultCode.append(JS_END);
		// Errors are wrapped in a block comment so the script stays runnable.
		resultCode.append("/*\n");
		resultCode.append(mError);
		resultCode.append("*/");

		return resultCode.toString();
	}

	/**
	 * Emits one closing brace and records one error per open #IF, leaving the counter at 0.
	 */
	private StringBuilder addEndIfDirective() {
		StringBuilder ifDirectiveMissing = new StringBuilder();
		while (mInCondition > 0) {
			ifDirectiveMissing.append("}\n");
			mInCondition--;
			addError("no closing directive #ENDIF");
		}
		return ifDirectiveMissing;
	}

	/**
	 * Every $ is removed; for example, $total becomes fun_total().
	 */
	private String getFormulaFunctionName(String formulaId) {
		return "fun" + "_" + formulaId.replace("$", "") + "()";
	}

	/**
	 * #LANDSCAPE and #LANG act anywhere in the text, not just on their own lines. All #REPLACE
	 * blocks are merged, later keys winning, and placed as JSON text in a single-quoted JS
	 * literal.
	 */
	private StringBuilder parseGlobalDirectives(String text) {
		StringBuilder globalDocDirectives = new StringBuilder();
		if (text.contains(Directives.LANDSCAPE.getPattern())) {
			globalDocDirectives.append("pageWidth = " + LANSCAPE_WIDTH + ";\n" + "isLandscapeOrientation = true;\n");
			mDocumentWidth = LANSCAPE_WIDTH;
		}
		Matcher matcherLang = Pattern.compile(Directives.LANG.getPattern()).matcher(text);
		if (matcherLang.find()) {
			globalDocDirectives.append("language = 1;\n");
		} else {
			globalDocDirectives.append("language = 0;\n");
		}

		Matcher matcherReplace = Pattern.compile(Directives.REPLACE.getPattern()).matcher(text);
		mReplaceMap = new HashMap<>();
		while (matcherReplace.find()) {
			String aliasText = matcherReplace.group(1);
			// Replacements skip formula detection and accept one-character keys and values.
			mReplaceMap.putAll(getAliasMap(aliasText, false));
		}
		JSONObject jSONObjectReplace = new JSONObject(mReplaceMap);
		globalDocDirectives.append("replaceMap = '").append(jSONObjectReplace).append("';\n");

		return globalDocDirectives;
	}

	/**
	 * Emits one JS function per formula alias, plus AddAsNumbers. A leading plus sign is dropped
	 * and each remaining plus becomes "*1 + 1*", so operands are forced to numbers instead of
	 * being concatenated as strings. For example, $a+$b becomes $a*1 + 1*$b. The result is rounded
	 * to two decimals and padded, so 3.5 prints as 3.50.
	 */
	private StringBuilder declareFormulaFunctions() {
		StringBuilder functions = new StringBuilder();
		for (String name : mFormulaMap.keySet()) {
			String formula = mFormulaMap.get(name);
			if (formula.startsWith("+")) {
				formula = formula.substring(1);
			}

			formula = formula.replace("+", "*1 + 1*");

			StringBuilder functionBody = new StringBuilder();
			functionBody.append("\t\tvar result = ").append(formula).append(";\n");
			functionBody.append("\t\tresult = addMissingZeros(Math.round(result * 100) / 100 + '', 2);");
			functions.append(declareOneFunction(getFormulaFunctionName(name), functionBody.toString()));
		}

		// AddAsNumbers is what the row loop uses to add each row's value to a total.
		StringBuilder functionAddAsNumbersBody = new StringBuilder();
		functionAddAsNumbersBody.append("\t\tvar result = Number(varName1) + Number(varName2);\n");
		functions.append(declareOneFunction("AddAsNumbers(varName1, varName2)", functionAddAsNumbersBody.toString()));

		return functions;
	}

	/**
	 * The name must include its parameter list, and the body must assign a variable named result,
	 * which the wrapper returns.
	 */
	private StringBuilder declareOneFunction(String name, String body) {
		StringBuilder function = new StringBuilder();
		function.append("\t function ").append(name).append(" {\n").append(body).append("\n\t return result;\t }\n\n");
		return function;
	}

	/**
	 * Lines are handled strictly in order, since directive lines change the state that the
	 * following text lines use.
	 */
	private StringBuilder createHeaderOrFooter(String headerData, boolean isHeader) {
		StringBuilder lines = new StringBuilder();
		
		// parse header data    
		for (String line : headerData.split(NEW_LINE_REGEX)) { // Парсинг строк хедера
			lines.append(parseLine(line, isHeader));
		}
		return lines;
	}

	/**
	 * @return first non-empty line that is not a directive, found in fragment of html between startTag and endTag
	 */
	private String getContentLine(String html, String startTag, String endTag) {
		String line = getContentBetween(html, startTag, endTag);
		for (String elem : line.split(NEW_LINE_REGEX)) {
			// Lines starting with the counter form are content, not directives.
			if (elem.length() > 0 && elem.trim().length() > 0 && !isDirective(elem)) {
				return elem;
			}
		}
		return "";
	}

	/**
	 * Uses the first occurrence of each tag. A missing start tag makes the start index equal
	 * startTag.length() - 1, which fails the test; a missing end tag also gives an empty string.
	 * For example, "#BODY\nrow\n#ENDBODY" gives "\nrow\n". An end tag placed before the start tag
	 * makes substring throw.
	 */
	private String getContentBetween(String html, String startTag, String endTag) {
		int tableHeaderStart = html.indexOf(startTag) + startTag.length();
		int tableHeaderEnd = html.indexOf(endTag);

		return (tableHeaderStart > startTag.length() - 1) && tableHeaderEnd > -1
				? html.substring(tableHeaderStart, tableHeaderEnd)
				: "";
	}

	/**
	 * Lines are added as literal text: no variable parsing, alignment or stretching is applied to
	 * them.
	 */
	private StringBuilder addTableHeader(String tableHeaderData) {
		StringBuilder tableHeaderDeclaration = new StringBuilder();
		String[] headerLines = tableHeaderData.split(NEW_LINE_REGEX);
		for (String line : headerLines) {
			if (line.length() > 0 && line.trim().length() > 0 && !isDirective(line)) {
				tableHeaderDeclaration.append(addTableHeaderLine(line));
			}
		}
		tableHeaderDeclaration.append("\n");
		return tableHeaderDeclaration;
	}

	/**
	 * The trimmed line is split on separators. A leading bar gives an empty first cell, which is
	 * dropped when there are more than two cells, and String.split drops trailing empty cells. For
	 * example, "| No | Name |" gives " No " and " Name ".
	 */
	private String[] getMediateHeaderArray(String fullCaptionLine) {
		String[] mediateHeader = fullCaptionLine.trim().split(SEPARATOR);
		int length = mediateHeader.length;
		if (length > 2 && mediateHeader[0].length() == 0) {
			return Arrays.copyOfRange(mediateHeader, 1, length);
		}
		return mediateHeader;
	}

	/**
	 * Widths come from the body row cells. The first column loses one character for the left
	 * border, so widths 4, 12 and 8 become new Array(3, 12, 8). Expects at least one column.
	 */
	private StringBuilder createTableDeclaration(List<RowCell> rowList) {
		StringBuilder declaration = new StringBuilder();
		int columnCount = rowList.size();
		StringBuilder tableColumnsSize = new StringBuilder();
		for (int i = 0; i < columnCount - 1; i++) {
			int length = rowList.get(i).width;
			if (i == 0) { // Вычет для границы колонки
				length = length - 1;
			}
			tableColumnsSize.append(length).append(", ");
		}
		tableColumnsSize.append(rowList.get(columnCount - 1).width);

		declaration.append("mainTable = new Table(").append(columnCount).append(", new Array(").append(tableColumnsSize)
				.append("));\n").append("mainTable.isBorder = true;\n").append("mainTable.isCellSeparator = true;\n")
				.append("mainTable.align = 'left';\n" + "mainTable.maxPosition = positions;\n\n");

		return declaration;
	}

	/**
	 * The same centred captions fill both the first-page header and the mediate header that is
	 * cloned from it.
	 */
	private StringBuilder createMediateHeader(String[] mediateHeader) {

		StringBuilder stringMediateHeader = new StringBuilder();

		int maxIndex = mediateHeader.length - 1;
		StringBuilder mediateHeaderLine = new StringBuilder();
		for (int i = 0; i < maxIndex; i++) {
			mediateHeaderLine.append("'").append(mediateHeader[i].trim()).append("', ");
		}
		mediateHeaderLine.append("'").append(mediateHeader[maxIndex].trim()).append("'");

		stringMediateHeader.append("var mainHeader = mainTable.newRow();\n");

		for (int i = 0; i <= maxIndex; i++) {
			stringMediateHeader.append("mainHeader.cell[" + i + "] = new RowCell();\n");
			stringMediateHeader.append("mainHeader.cell[" + i + "].align = 'center';\n");
		}

		stringMediateHeader.append("mainHeader.fill(")
				.append(mediateHeaderLine)
				.append(");\n")
				.append("mainTable.setHeader(mainHeader);\n\n")
				.append("var mainMediateHeader = mainHeader.clone();\n")
				.append("mainMediateHeader.fill(")
				.append(mediateHeaderLine)
				.append(");\n")
				.append("mainTable.setMediateHeader(mainMediateHeader);\n\n");

		return stringMediateHeader;
	}

	/**
	 * Column counts must match; otherwise the longer side is cut, so 5 captions against 4 body
	 * cells keep the first 4 captions. getRowTotalList must run before declareSumVariables and
	 * createTableBody because it adds summed expressions to mSumTotalList. A single caption is
	 * reported as a missing mediate header.
	 */
	private StringBuilder createTable
	(
			String headerTableLine, 
			String bodyTableLine, 
			String htmlContent, 
			String totalData,
			Map<String, Set<String>> viewBodyColumnsMap
	) {
		StringBuilder table = new StringBuilder();

		String[] mediateHeader = getMediateHeaderArray(headerTableLine);
		List<RowCell> rowItems = getTableRowList(bodyTableLine, htmlContent);

		if (mediateHeader.length > 1) {
			if (mediateHeader.length != rowItems.size()) {
				addError("columns count in MEDIATE_HEADER must equals columns count in BODY");
				int minLength = Math.min(mediateHeader.length, rowItems.size());
				if (mediateHeader.length > minLength)
					mediateHeader = Arrays.copyOfRange(mediateHeader, 0, minLength);
				else
					rowItems = rowItems.subList(0, minLength);
			}

			List<ArrayList<RowTotalCell>> rowTotalList = getRowTotalList(mediateHeader, rowItems, totalData);

			table.append(declareSumVariables());

			table.append(createTableDeclaration(rowItems));

			table.append(createMediateHeader(mediateHeader));

			table.append(createTableBody(rowItems, viewBodyColumnsMap));

			table.append(createTableTotal(rowTotalList));

		} else
			addError("MEDIATE_HEADER must be present in TABLE");

		return table;
	}

	/**
	 * Each non-blank, non-directive total line is split into cells. The first cell may span
	 * several columns: widths plus one per separator are summed until they reach its length, and
	 * index becomes the number of columns spanned. For widths 4, 20 and 8 and a first cell of
	 * length 25, the sums are 5 and then 26, so index is 2 and the next cell maps to column 2.
	 * With an empty first cell, index stays 0 and cell k maps to column k - 1.
	 */
	private List<ArrayList<RowTotalCell>> getRowTotalList(String[] mediateHeader, List<RowCell> rowItems,
			String totalData) {
		List<ArrayList<RowTotalCell>> rowTotalList = new ArrayList<>();

		int headerLineLength = mediateHeader.length;
		String[] totalLines = totalData.split(NEW_LINE_REGEX);
		for (String line : totalLines) {

			if (line.length() > 0 && line.trim().length() > 0 && !isDirective(line)) {
				ArrayList<RowTotalCell> rowCellList = new ArrayList<>();
				String[] rowCellArray = line.split(SEPARATOR);

				int arrayLength = rowCellArray.length;

				int columnsWidth = 0;
				int delta = 0;
				// shift: number of table columns covered by the first total cell
				int index = 0;

				if (rowCellArray[0].length() > 0)
					while (delta < headerLineLength && delta < arrayLength) {
						columnsWidth = columnsWidth + rowItems.get(delta).width + 1;
						if (columnsWidth >= rowCellArray[0].length()) {
							index = delta + 1;
							break;
						}
						delta++;
					}
				delta = 0;
				// Cell delta maps to body column delta + index - 1, so a sum cell totals the body
				// column under it.
				while (delta < (headerLineLength - index + 1) && delta < arrayLength) {
					String rowCell = rowCellArray[delta];
					if (rowCell.contains(Directives.SUMI.getPattern())) {
						int sumType = getSumType(rowCell);
						// A sum cell stores the generated body expression of its column with
						// spaces removed, and that expression is what the row loop accumulates.
						String rowCellText = rowItems.get(delta + index - 1).content.replace(" ", "");
						String rowAlign = rowItems.get(delta + index - 1).align;
						int rowTotalLength = rowCellArray[delta].length();
						rowCellList.add(new RowTotalCell(rowCellText, rowAlign, rowTotalLength, sumType));
						mSumTotalList.add(rowCellText);
					} else if (rowCell.endsWith(TOTAL_NO_BORDER_SYMBOL)) {
						// Width includes the two marker characters, which are replaced by two
						// spaces in the content.
						int rowWidth = rowCell.length();
						rowCellList.add(new RowTotalCell(
								rowCell.substring(0, rowWidth - TOTAL_NO_BORDER_SYMBOL.length()) + "  ",
								rowWidth, RowTotalCell.WITHOUT_BORDER));
					} else
						rowCellList.add(new RowTotalCell(rowCell, rowCell.length()));
					delta++;
				}
				rowTotalList.add(rowCellList);
			}
		}
		return rowTotalList;
	}

	/**
	 * A cell naming SUMD keeps the raw sum and one naming SUMM gets two decimals; any other sum
	 * cell is shown as a whole number.
	 */
	private int getSumType(String cellLine) {
		if (cellLine.contains(Directives.SUMD.getName()))
			return RowTotalCell.SUMD;
		if (cellLine.contains(Directives.SUMM.getName()))
			return RowTotalCell.SUMM;
		return RowTotalCell.SUMI;
	}

	/**
	 * The first argument, the body line after alias substitution, gives each column's content and
	 * alignment; the second, the raw body line, gives its width. Leading and trailing spaces mean
	 * centre, trailing only means left, otherwise right: "  $x  " is centre, "$x  " is left and "
	 * $x" is right. Empty cells are skipped, but their index still pairs with the width line. The
	 * width line needs at least as many cells.
	 */
	private List<RowCell> getTableRowList(String headerTableLine, String bodyTableLine) {
		List<RowCell> tableRowList = new ArrayList<>();

		String[] mediateHeader = headerTableLine.trim().split(SEPARATOR);
		String[] bodyLineArray = bodyTableLine.split(SEPARATOR);

		int rowCount = mediateHeader.length; 

		for (int i = 0; i < rowCount; i++) {
			String rowAlign;
			String rowContent;

			if (mediateHeader[i].length() > 0) {
				boolean isHeaderStartsWith = mediateHeader[i].startsWith(WHITESPACE);
				boolean isHeaderEndWith = mediateHeader[i].endsWith(WHITESPACE);
				rowAlign = isHeaderStartsWith && isHeaderEndWith ? RowCell.ALIGN_CENTER
						: isHeaderEndWith ? RowCell.ALIGN_LEFT : RowCell.ALIGN_RIGHT;

				int rowWidth = bodyLineArray[i].length();

				String clearMediateHEader = mediateHeader[i].trim();
				List<LinePiece> array = createPiecesArray(clearMediateHEader, true);
				rowContent = joinPieces(array).toString();
				tableRowList.add(new RowCell(rowContent, rowAlign, rowWidth));
			}
		}
		return tableRowList;
	}

	/**
	 * Emits the row template, a counter and one loop per view over cursor s. Each row increments
	 * the counter and reads every column into its $view_column variable. It then fills the cells
	 * with String() of their expressions, adds the row, and clones it for the next row.
	 */
	private StringBuilder createTableBody(List<RowCell> rowList, Map<String, Set<String>> viewBodyColumnsMap) {
		StringBuilder declaration = new StringBuilder();

		declaration.append("var mainRow = mainTable.newRow();\n");
		int columnsCount = rowList.size();
		for (int i = 0; i < columnsCount; i++) {
			declaration.append("mainRow.cell[" + i + "] = new RowCell();\n");
			declaration.append("mainRow.cell[" + i + "].align = '" + rowList.get(i).align + "';\n");
		}

		declaration.append("\n var " + Directives.N.getPattern() + " = 0; \n ");

		for (String view : viewBodyColumnsMap.keySet()) {
			Set<String> columns = viewBodyColumnsMap.get(view);

			declaration.append("while (s.next()) { \n$N_p_p++; \n");

			for (String column : columns) {
				declaration.append("var ");
				declaration.append(getColumnVariable(view, column));
				declaration.append(" = s.getStringByLabel('");
				declaration.append(getColumnAlias(view, column));
				declaration.append("');\n");
			}

			declaration.append("mainRow.fill(");

			int maxRow = columnsCount - 1;
			for (int i = 0; i < maxRow; i++) {
				declaration.append("String(");
				declaration.append(rowList.get(i).content);
				declaration.append("),\n");
			}
			declaration.append("String(");
			declaration.append(rowList.get(maxRow).content);
			declaration.append(")\n");

			declaration.append(");\n").append("mainTable.addRow(mainRow);\n").append("mainRow = mainRow.clone();\n");

			// Each total is added as numbers. On the first row, the value's decimal places are
			// stored by getPositionsAfterDot, and the totals are later formatted with that count.
			for (String variableSum : mSumTotalList) {
				String sumVarName = getVarNameSumDirective(variableSum);
				declaration.append(sumVarName).append(" = AddAsNumbers(").append(sumVarName).append(", ")
						.append(variableSum).append(");\n").append("if (").append(Directives.N.getPattern())
						.append(" == 1) ")
						.append(getVarNameAfterDot(variableSum))
						.append(" = printFormUtils.getPositionsAfterDot(")
						.append(variableSum).append(");\n");
			}

			declaration.append("} \n\n");
		}

		// After the loop, toFixed turns each total into a string. With no rows, the totals stay 0.
		for (String variableSum : mSumTotalList) {
			String sumName = getVarNameSumDirective(variableSum);
			declaration.append(sumName).append(" = ").append(sumName).append(".toFixed(")
					.append(getVarNameAfterDot(variableSum)).append(");\n");
		}

		declaration.append("body.add(mainTable);\n\n");
		return declaration;
	}

	/**
	 * Multi-cell total lines wrap each cell's expression to its width with long words broken. They
	 * then print as many footer lines as the tallest cell, left-padding each piece and adding a
	 * bar, or a space for borderless cells. splitTotalCount starts at 1 once for all lines and
	 * only rises. Single-cell lines become one literal text, and lines with no cells emit only
	 * their size.
	 */
	private StringBuilder createTableTotal(List<ArrayList<RowTotalCell>> rowTotalList) {
		StringBuilder totalTable = new StringBuilder();

		totalTable.append("var splitTotalCount = 1;\n").append("var tempRowCount;\n").append("var textForTotal = '';\n")
				.append("var content;\n").append("var rowArray;\n\n").append("var totalColumnSize;\n")
				.append("var totalContentArray;\n").append("var totalWidthArray;\n")
				.append("var totalUseSeparatorArray;\n");

		for (ArrayList<RowTotalCell> totalLine : rowTotalList) {
			int totalColumnSize = totalLine.size();
			totalTable.append("totalColumnSize = ").append(totalColumnSize).append(";\n");
			if (totalColumnSize > 1) {
				totalTable.append("totalContentArray = new Array(").append(totalColumnSize).append(");\n")
						.append("totalWidthArray = new Array(").append(totalColumnSize).append(");\n")
						.append("totalUseSeparatorArray = new Array(").append(totalColumnSize).append(");\n");

				for (int i = 0; i < totalColumnSize; i++) {
					RowTotalCell itemTotalCell = totalLine.get(i);

					StringBuilder formattedString = new StringBuilder();
					switch (itemTotalCell.sumType) {
					case RowTotalCell.SUMD:
						// For example, a SUMM cell over $vw_Price, right-aligned and 10 wide,
						// gives stringUtils.leftPad(Number(var_SUM_$vw_Price).toFixed(2), 10).
						formattedString.append(alignTotalCell(getVarNameSumDirective(itemTotalCell.content), itemTotalCell.align, itemTotalCell.width));
						break;
					case RowTotalCell.SUMI:
						String formatedSum = formatSUM(getVarNameSumDirective(itemTotalCell.content), 0);
						formattedString.append(alignTotalCell(formatedSum, itemTotalCell.align, itemTotalCell.width));
						break;
					case RowTotalCell.SUMM:
						formatedSum = formatSUM(getVarNameSumDirective(itemTotalCell.content), 2);
						formattedString.append(alignTotalCell(formatedSum, itemTotalCell.align, itemTotalCell.width));
						break;
					case RowTotalCell.WITHOUT_BORDER:
					case RowTotalCell.NONE:
						formattedString.append("'").append(itemTotalCell.content).append("'");
						break;
					}

					totalTable.append("content = stringUtils.split(wordUtils.wrap(").append(formattedString).append(", ")
							.append(itemTotalCell.width)
							.append(", null, true), '\\n');\n" + "out.println(content);\n"
									+ "tempRowCount = content.length;\n"
									+ "if (tempRowCount > splitTotalCount) splitTotalCount = tempRowCount;\n")
							.append("totalContentArray[").append(i).append("] = content;\n")
							.append("totalWidthArray[").append(i).append("] = ").append(itemTotalCell.width).append(";\n")
							.append("totalUseSeparatorArray[").append(i).append("] = ")
							.append(itemTotalCell.sumType != RowTotalCell.WITHOUT_BORDER).append(";\n");
				}
				totalTable.append("for (var i = 0; i < splitTotalCount; i++) {\n").append("\ttextForTotal = '';\n")
						.append("\tfor (var j  = 0; j < totalColumnSize; j++) {\n").append("out.println(i);\n")
						.append("out.println(j);\n")
						.append("\t\tcontent = totalContentArray[j][i];\n" + "\t\tif (content == undefined) {\n")
						.append("\t\t\tcontent = '';\n\t\t}\n")
						.append("out.println(content);\n" + "out.println(stringUtils.leftPad(content, totalWidthArray[j]));\n")
						.append("\t\ttextForTotal += stringUtils.leftPad(content, totalWidthArray[j]) + (totalUseSeparatorArray[j] ? '|' : ' ') ;\n")
						.append("\t}\n").append("\tfooter.add(new Text(textForTotal));\n").append("}\n");
			} else if (totalColumnSize == 1) {
				totalTable.append("footer.add(new Text('").append(totalLine.get(0).content).append("'));\n");
			}
		}
		totalTable.append("\n");
		return totalTable;
	}

	/**
	 * For example, var_SUM_$a with 2 gives Number(var_SUM_$a).toFixed(2).
	 */
	private String formatSUM(String formatItem, int digitAfterPoint) {
		StringBuilder formatedSum = new StringBuilder();
		formatedSum.append("Number(").append(formatItem).append(")");
		formatedSum.append(".").append("toFixed(").append(digitAfterPoint).append(")");

		return formatedSum.toString();
	}

	/**
	 * Left alignment pads on the right, centre uses center, and anything else pads on the left.
	 */
	private StringBuilder alignTotalCell(String content, String align, int width) {
		StringBuilder aligned = new StringBuilder();

		String func = align.equals(RowTotalCell.ALIGN_LEFT) ? "stringUtils.rightPad("
				: align.equals(RowTotalCell.ALIGN_CENTER) ? "stringUtils.center(" : "stringUtils.leftPad(";
		aligned.append(func).append(content).append(", ").append(width).append(")");

		return aligned;
	}

	private StringBuilder addTableHeaderLine(String line) {
		return new StringBuilder().append("header.add(new Text('").append(line).append("'));\n");
	}

	/**
	 * This fixed two-column table, 80 and 30 wide, is added with no rows after all other content.
	 */
	private StringBuilder createFakeTable() {
		return new StringBuilder().append("body.add(new Table(2, new Array(80, 30)));\n\n");
	}

	/**
	 * Directive lines change generator state and may emit control code; other lines emit one or
	 * more header or footer Text calls.
	 */
	private StringBuilder parseLine(String line, boolean isHeader) {
		StringBuilder lineParsed = new StringBuilder();
		if (isDirective(line)) {
			lineParsed.append(parseHeaderFooterDirective(line));
		} else {
			lineParsed.append(parseTextLine(line, isHeader));
		}
		return lineParsed;
	}

	/**
	 * Directives are tested with contains, in a fixed order, and the first match wins, so a line
	 * holding several acts on only one. Directives not listed here, such as the table markers,
	 * emit nothing.
	 */
	private StringBuilder parseHeaderFooterDirective(String line) {
		StringBuilder lineParsed = new StringBuilder();
		// ALIGN - align lines by leading and trailing spaces
		if (line.contains(Directives.ALIGN.getPattern())) {
			mNeedAlign = true;
		}
		// DONTALIGN - no alignment
		else if (line.contains(Directives.DONTALIGN.getPattern())) {
			mNeedAlign = false;
		} 
		// ENDSTRETCH-  End of spread text
		else if (line.contains(Directives.ENDSTRETCH.getPattern())) {
			mStretchSymbol = "";
		} 
		// ENDSPLIT - end of page split
		else if (line.contains(Directives.ENDSPLIT.getPattern())) {
			mSplitSymbol = mSplitRepeatSymbol = "";
		}		
		// ENDIF - End of condition block
		else if (line.contains(Directives.ENDIF.getPattern())) {
			// An unmatched #ENDIF emits nothing, so the braces stay balanced.
			if (mInCondition > 0) {
				lineParsed.append("}\n");
				mInCondition--;
			} else {
				addError("no opening directive #IF");
			}
		}
		
		else {
			// search STRETCH - spread text to full width
			Matcher matcher = Pattern.compile(Directives.STRETCH.getPattern()).matcher(line);
			if (matcher.find()) {
				mStretchSymbol = matcher.group(1);
			}
			// search IF - condition on the right to end of line
			else {
				// Group 1 of the IF pattern joined with the variable pattern becomes the JS test,
				// evaluated for truthiness, so an empty or undefined value skips the block.
				matcher = Pattern.compile(Directives.IF.getPattern() + VARIABLE_FULL_REGEX).matcher(line);
				if(matcher.find()) {
					String condition = matcher.group(1);
					lineParsed.append("if (").append(condition).append(") {\n");
					mInCondition++;
				}
				// search SPLIT - split page symbol
				else {
					matcher = Pattern.compile(Directives.SPLIT.getPattern()).matcher(line);
					if (matcher.find()) {
						// Group 1 is the full marker and group 3 the left percentage; the repeat
						// symbol drops the marker's first character.
						mSplitSymbol = matcher.group(1);	
						mSplitRepeatSymbol = mSplitSymbol.substring(1);
						// Определение размера левой части сплита
						mSplitPercentage = StringUtils.isNotEmpty(matcher.group(3)) ?
								Integer.valueOf(matcher.group(3)): SPLIT_DEFAULT;
					}
				}
			}
		}
		return lineParsed;
	}

	/**
	 * Lines are trimmed first, so an indented # still counts as a directive.
	 */
	private boolean isDirective(String lineDirective) {		
		lineDirective = lineDirective.trim();
		return  lineDirective.startsWith("#") && 
				!lineDirective.startsWith(Directives.N.getPattern());
	}

	private List<LinePiece> createPiecesArray(String line, boolean isTableCell) {
		return createPiecesArray(line, isTableCell, true);
	}

	/**
	 * Splits a line into text and variable pieces, plus a stretch piece when stretch is active
	 * outside table cells. An alignment carries over to later variables of the line that give
	 * none, so "$a:w5ar $b:w3" pads both to the right. Width 0 means no padding. Only the position
	 * of the last stretch run is kept.
	 */
	private List<LinePiece> createPiecesArray(String line, boolean isTableCell, boolean isLeft) {
		Pattern regexPattern = Pattern.compile(!isTableCell && mStretchSymbol.length() != 0 
											   ? VARIABLE_OR_STRETCH_REGEX.replace("~", mStretchSymbol) 
											   : VARIABLE_FULL_REGEX);								   

		Matcher variableMatcher = regexPattern.matcher(line);
		List<LinePiece> arrayPieces = new ArrayList<>();

		if (isLeft) {
			mStretchPieceIndex = -1;
		} else {
			mRightStretchPieceIndex = -1;
		}

		// the last given align is kept for the following variables of the line
		int align = LinePiece.ALIGN_LEFT;
		int lastIndex = 0;
		int arrayIndex = 0;

		while (variableMatcher.find()) {
			int startPosition = variableMatcher.start();
			if (startPosition - lastIndex > 0) { // Был текст, а не переменная
				String textPiece = line.substring(lastIndex, startPosition);
				LinePiece piece = new LinePiece(LinePiece.TEXT_PIECE, textPiece, LENGHT_UNKNOWN); // Содержит текст
				arrayPieces.add(piece);
				arrayIndex++;
			}
			String group = variableMatcher.group();
			if (!isTableCell && isNotEmpty(mStretchSymbol) && group.startsWith(mStretchSymbol)) { // stretch
				String groupStretch = variableMatcher.group(25);
				int length = groupStretch.length();
				LinePiece pieceVariablePiece = new LinePiece(LinePiece.STRETCH_PIECE, groupStretch, length);

				if (isLeft)
					mStretchPieceIndex = arrayIndex;
				else
					mRightStretchPieceIndex = arrayIndex;

				arrayPieces.add(pieceVariablePiece);
			} else {
				String variableName = variableMatcher.group(1);
				// Group 21 holds the width digits; an absent width gives 0, which disables
				// padding.
				int length = isNotEmpty(variableMatcher.group(21)) ? Integer.valueOf(variableMatcher.group(21)) : 0;
				if (isNotEmpty(variableMatcher.group(23))) {
					align = parseAlign(variableMatcher.group(23));
				}
				LinePiece pieceVariablePiece = new LinePiece(LinePiece.VARIABLE_PIECE, variableName, length, align);

				arrayPieces.add(pieceVariablePiece);
			}

			arrayIndex++;
			lastIndex = variableMatcher.end();
		}

		int maxIndex = line.length();
		if (maxIndex - lastIndex > 0) {
			String textPiece = line.substring(lastIndex, maxIndex);
			LinePiece pieceTextPiece = new LinePiece(LinePiece.TEXT_PIECE, textPiece, LENGHT_UNKNOWN); // Содержит
																										// текст
			arrayPieces.add(pieceTextPiece);
		}
		return arrayPieces;
	}

	/**
	 * Null-tolerant emptiness check, needed because unmatched regex groups are null.
	 */
	private boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * The left part is what precedes the first split marker; the right part starts one character
	 * after it, so a longer marker leaves its remaining characters at the right part's start. With
	 * portrait width 130 and 50 percent, each half is 65; with landscape and 40 percent, it is 87
	 * and 131. Lines containing InWords take the wrapping path. Otherwise only the left half is
	 * padded, widened by its tag correction.
	 */
	private StringBuilder parseTextLine(String line, boolean isHeader) {
		StringBuilder textLineParsed = new StringBuilder();
		int splitIndex = StringUtils.isNotEmpty(mSplitSymbol) ? line.indexOf(mSplitSymbol) : -1;

		if (splitIndex == -1) {
			textLineParsed.append(isHeader ? "header" : "footer");
			textLineParsed.append(".add(new Text(");
			textLineParsed.append(unionPiecesArray(createPiecesArray(line, false), true, mDocumentWidth));
			textLineParsed.append("));\n");
		} else {
			String stringLeft = line.substring(0, splitIndex);
			String stringRight = line.substring(splitIndex + 1);
			List<LinePiece> listLeft = createPiecesArray(stringLeft, false);
			List<LinePiece> listRight = createPiecesArray(stringRight, false, false);
			int leftSize = (mDocumentWidth * mSplitPercentage) / 100;
			int rightSize = mDocumentWidth - leftSize;
			StringBuilder joinedLeft = unionPiecesArray(listLeft, true, leftSize);
			StringBuilder joinedRight = unionPiecesArray(listRight, false, rightSize);

			if (line.contains("InWords")) {
				textLineParsed.append(
						getTextForSplitInWords(joinedLeft, joinedRight, leftSize, rightSize, isHeader));
			} else {
				int tagCounterLeft = getTagsCorrection(stringLeft);
				int correctedLeftSize = leftSize + tagCounterLeft;
				textLineParsed.append(isHeader ? "header" : "footer");
				textLineParsed.append(".add(new Text(stringUtils.rightPad(");
				textLineParsed.append(joinedLeft);
				textLineParsed.append(", ").append(correctedLeftSize).append(") + ");
				textLineParsed.append(joinedRight);
				textLineParsed.append("));\n");
			}
		}
		return textLineParsed;
	}

	/**
	 * Emits JS that wraps both halves to their widths and pads the shorter list with empty lines.
	 * Continuation right lines get the repeat symbol. An odd count of u tags on a line gets a
	 * closing tag, and the next line reopens it. Each half is padded to its width plus three
	 * characters per u tag. Only u tags are tracked here, unlike getTagsCorrection.
	 */
	private String getTextForSplitInWords(StringBuilder joinedLeft, StringBuilder joinedRight, int leftSize,
			int rightSize, boolean isHeader) {
		StringBuilder result = new StringBuilder();
		result.append("leftPart = stringUtils.split(wordUtils.wrap(")
				.append(joinedLeft).append(", ").append(leftSize).append("), '\\n');\n")
				.append("rightPart = stringUtils.split(wordUtils.wrap(")
				.append(joinedRight).append(", ").append(rightSize)
				.append("), '\\n');\n")
				.append("splitLinesCount = Math.max(leftPart.length, rightPart.length);\n")
				.append("needLeftTagAddition = false;\n")
				.append("needRightTagAddition = false;\n")
				.append("leftCorrectionSize = 0;\n")
				.append("rightCorrectionSize = 0;\n\n")
				.append("for(var ii = 0; ii < splitLinesCount; ii++) {\n")
				.append("\tif (ii > leftPart.length - 1) leftPart = leftPart.concat('');\n")
				.append("\tif (ii > rightPart.length - 1) rightPart = rightPart.concat('');\n")
				.append("\tif (ii > 0) {\n")
				.append("\t\tif(needLeftTagAddition) leftPart[ii] = '<u>' + leftPart[ii];\n")
				.append("\t\tif(needRightTagAddition) rightPart[ii] = '<u>' + rightPart[ii];\n")
				.append("\t\trightPart[ii] = '").append(mSplitRepeatSymbol).append("' + rightPart[ii];\n")
				.append("\t}\n\t\n")
				.append("\tneedLeftTagAddition = needTagAddition(leftPart[ii]);\n")
				.append("\tif(needLeftTagAddition) leftPart[ii] = leftPart[ii] + '<u>';\n")
				.append("\tneedRightTagAddition = needTagAddition(rightPart[ii]);\n")
				.append("\tif(needRightTagAddition) rightPart[ii] = rightPart[ii] + '<u>';\n")
				.append("\t\n\tleftCorrectionSize = getTagCorrectionSize(leftPart[ii]);\n")
				.append("\tleftPart[ii] = addSpaces(leftPart[ii], ").append(leftSize).append(" + leftCorrectionSize);\n")
				.append("\trightCorrectionSize = getTagCorrectionSize(rightPart[ii]);\n")
				.append("\trightPart[ii] = addSpaces(rightPart[ii], ").append(rightSize).append(" + rightCorrectionSize);\n\t\n")
				.append(isHeader ? "header" : "footer")
				.append(".add(new Text(leftPart[ii] +  rightPart[ii]));\n}\n");
		return result.toString();
	}

	/**
	 * With a stretch piece, it emits printFormUtils.stretch of the text before and after it, the
	 * width plus tag correction, and the stretch character. With alignment on, a space at the very
	 * start or end selects left pad, right pad or centre after trimming that space. For example, "
	 * Invoice $no  " at width 130 gives stringUtils.center('Invoice ' + $no + '', 130). An empty
	 * list gives ''.
	 */
	private StringBuilder unionPiecesArray(List<LinePiece> pieces, boolean isLeft, int longWidth) {
		StringBuilder returnLine = new StringBuilder();
		int stretchPieceIndex = isLeft ? mStretchPieceIndex : mRightStretchPieceIndex;
		if (pieces.size() > 0) {
			if (isNotEmpty(mStretchSymbol) && stretchPieceIndex > -1) {
				StringBuilder joinedLeft = joinPieces(pieces.subList(0, stretchPieceIndex), true);
				StringBuilder joinedRight = joinPieces(pieces.subList(stretchPieceIndex + 1, pieces.size()), true);

				int tagCounter = getTagsCorrection(joinedLeft.toString() + joinedRight.toString());
				int correctedSize = longWidth + tagCounter;
				Character symbol = pieces.get(stretchPieceIndex).content.charAt(0);

				returnLine.append("printFormUtils.stretch(");
				returnLine.append(joinedLeft).append(", ").append(joinedRight);
				returnLine.append(", ").append(correctedSize);
				returnLine.append(", '").append(symbol).append("')");
			} else {
				if (mNeedAlign) {
					String aLeft = pieces.get(0).content.substring(0, 1);
					boolean needLeft = aLeft.equals(" ");

					String latestPieceContent = pieces.get(pieces.size() - 1).content;
					String aRight = latestPieceContent.substring(latestPieceContent.length() - 1,
							latestPieceContent.length());
					boolean needRight = aRight.equals(" ");
					boolean needCenter = needLeft && needRight;
					StringBuilder joinedPieces = joinPieces(pieces, needRight, needLeft && needRight);

					if (needLeft || needRight) {
						int tagCounter = getTagsCorrection(joinedPieces.toString());
						String function = needCenter ? "stringUtils.center(" : needRight ? "stringUtils.rightPad("
								: "stringUtils.leftPad(";
						returnLine.append(function).append(joinedPieces).append(", ").append(longWidth + tagCounter).append(")");
					} else {
						returnLine.append(joinedPieces);
					}
				} else {
					returnLine.append(joinPieces(pieces, true));
				}
			}
		} else {
			returnLine.append("''");
		}
		return returnLine;
	}

	/**
	 * Joins without trimming; used for table cell content.
	 */
	private StringBuilder joinPieces(List<LinePiece> pieces) {
		return joinPieces(pieces, false);
	}

	private StringBuilder joinPieces(List<LinePiece> pieces, boolean needTrimRight) {
		return joinPieces(pieces, needTrimRight, false);
	}

	/**
	 * Builds a JS concatenation: quoted text pieces and aligned variable expressions. Trimming
	 * affects only text pieces at the ends, and stretch pieces count as text here. An empty list
	 * gives ''.
	 */
	private StringBuilder joinPieces(List<LinePiece> pieces, boolean needTrimRight, boolean needTrimLeft) {
		StringBuilder totalString = new StringBuilder();
		int size = pieces.size();
		for (int i = 0; i < size; i++) {
			if (i > 0) { // Not first
				totalString.append(" + ");
			}
			LinePiece piece = pieces.get(i);
			if (piece.isText()) {
				String text = piece.content;
				if (needTrimLeft && i == 0) {
					text = StringUtils.stripStart(text, WHITESPACE);
				}
				if (needTrimRight && i == size - 1) {
					text = StringUtils.stripEnd(text, WHITESPACE);
				}
				totalString.append("'").append(text).append("'");
			} else
				totalString.append(alignVariablePiece(piece));
		}
		if (pieces.size() == 0) {
			totalString.append("''");
		}
		return totalString;
	}

	/**
	 * Three characters per opening tag found in the generated expression, so "<b>Total<b>" gives
	 * 6. Tags are invisible when printed, so pad widths are raised by this amount.
	 */
	private int getTagsCorrection(String text) {
		int tagCounter = 0;
		Matcher matcher = Pattern.compile(TAGS_VARIABLE_REGEX).matcher(text);
		while (matcher.find()) {

			tagCounter = tagCounter + 1;
		}
		return tagCounter * 3;
	}

	/**
	 * For example, $x with width 10 and alignment c gives stringUtils.center($x, 10); left
	 * alignment pads on the right.
	 */
	private StringBuilder alignVariablePiece(LinePiece piece) {
		StringBuilder line;
		line = new StringBuilder();
		if (piece.length == 0) { // if not length then print without align
			line.append(piece.content);
		} else {
			String function = piece.align == LinePiece.ALIGN_LEFT ? "stringUtils.rightPad("
					: piece.align == LinePiece.ALIGN_CENTER ? "stringUtils.center(" : "stringUtils.leftPad(";
			line.append(function).append(piece.content).append(", ").append(piece.length).append(")");
		}
		return line;
	}

	/**
	 * l, L or any other letter falls back to left.
	 */
	private int parseAlign(String align) {
		if (align.equals("r") || align.equals("R"))
			return LinePiece.ALIGN_RIGHT;
		else if (align.equals("c") || align.equals("C"))
			return LinePiece.ALIGN_CENTER;
		else
			return LinePiece.ALIGN_LEFT;
	}

	/**
	 * Declares each underscore-free $name as an empty JS variable, so references evaluate to
	 * undefined instead of failing as undeclared. A name that repeats emits repeated var
	 * statements, which JS allows.
	 */
	private StringBuilder declareVariablesWithErrors(String text) {
		StringBuilder result = new StringBuilder();
		Matcher automaticVarsMatcher = Pattern.compile(VARIABLE_REGEX1).matcher(text);
		while (automaticVarsMatcher.find()) {
			String varName = automaticVarsMatcher.group();
			if (!varName.contains("_")) { // variable without underscore - error
				result.append("var ").append(varName).append(";\n");
			}
		}
		return result;
	}

	/**
	 * For example, $vwPfCommon_Date and $vwPfCommon_No give vwPfCommon mapped to {Date, No};
	 * repeated references collapse in the set.
	 */
	private Map<String, Set<String>> createViewsColumnsMap(String text) {
		Map<String, Set<String>> viewColumnsMap = new HashMap<>();
		Matcher variableMatcher = Pattern.compile(VARIABLE_REGEX).matcher(text);
		while (variableMatcher.find()) {
			String variableName = variableMatcher.group(1);
			String columnName = variableMatcher.group(2);
			Set<String> columnsList;

			if (viewColumnsMap.containsKey(variableName)) {
				columnsList = viewColumnsMap.get(variableName);
			} else {
				columnsList = new HashSet<>();
			}
			columnsList.add(columnName);
			viewColumnsMap.put(variableName, columnsList);
		}
		return viewColumnsMap;
	}

	/**
	 * A set, so repeated #SUM of one expression shares a single accumulator.
	 */
	private Set<String> getSumTotalList(String text) {
		Set<String> sumList = new HashSet<>();
		Matcher variableSumMatcher = Pattern.compile(SUM_REGEX).matcher(text);
		while (variableSumMatcher.find()) {
			sumList.add(variableSumMatcher.group(1));
		}
		return sumList;
	}

	/**
	 * Parentheses are removed to form a JS identifier: $vw_Qty becomes var_SUM_$vw_Qty and
	 * fun_total() becomes var_SUM_fun_total.
	 */
	private String getVarNameSumDirective(String directiveName) {
		return "var_SUM_" + directiveName.replace("(", "").replace(")", "");
	}

	/**
	 * Uses the same naming as the sum variable, with the var_AfterDot_ prefix.
	 */
	private String getVarNameAfterDot(String sumVarName) {
		return "var_AfterDot_" + sumVarName.replace("(", "").replace(")", "");
	}

	/**
	 * Both variables start at 0 and are emitted with the table, before the row loop that updates
	 * them.
	 */
	private StringBuilder declareSumVariables() {
		StringBuilder sumDeclaration = new StringBuilder();
		for (String viewSum : mSumTotalList) {
			sumDeclaration.append("var ").append(getVarNameSumDirective(viewSum)).append(" = 0;\n");
			sumDeclaration.append("var ").append(getVarNameAfterDot(viewSum)).append(" = 0;\n");
		}
		sumDeclaration.append("\n");
		return sumDeclaration;
	}

	/**
	 * Sorted queries leave their cursor open for the row loop; no variables are read here.
	 */
	private StringBuilder createTableQueries(Map<String, Set<String>> viewColumnsMap) {
		StringBuilder queriesDeclaration = new StringBuilder();
		for (String view : viewColumnsMap.keySet()) { // Создание запросов
			Set<String> columnsList = viewColumnsMap.get(view);
			queriesDeclaration.append(createBlockForOneView(view, columnsList, true));
		}
		return queriesDeclaration;
	}

	/**
	 * Custom-field views get one query per column. Known views are checked against their column
	 * lists. retainAll removes unknown columns from the shared set and returns true when any were
	 * removed; those columns become error variables and the table query later sees only known
	 * columns. Order lines are skipped because the table queries them. Unknown views make every
	 * column an error variable.
	 */
	private StringBuilder createQueriesFillVariables(Map<String, Set<String>> viewColumnsMap) {

		StringBuilder queriesDeclaration = new StringBuilder();

		for (String view : viewColumnsMap.keySet()) { 
			if (ViewsColumns.CUSTOM_FIELD_VIEWS_LIST.contains(view)) {
				// one query per column (for custom field view only)
				queriesDeclaration.append(createBlockForCustomFieldView(view, viewColumnsMap.get(view)));
			} else if (ViewsColumns.VIEWS_SET.contains(view)) {
				Set<String> columnPerViewList = viewColumnsMap.get(view);
				Set<String> columnPerViewError = new HashSet<String>(columnPerViewList);
				if (columnPerViewList.retainAll(ViewsColumns.VIEWS_COLUMNS_MAP.get(view))) {
					columnPerViewError.removeAll(ViewsColumns.VIEWS_COLUMNS_MAP.get(view));
					queriesDeclaration.append(createErrorVariables(view, columnPerViewError));
					addError("in view " + view + " there are no columns " + columnPerViewError);
				}
				if (!view.equals("vwPfOutletOrderD")) {
					queriesDeclaration.append(createBlockForOneView(view, columnPerViewList, false)); 
				}

			} else {
				queriesDeclaration.append(createErrorVariables(view, viewColumnsMap.get(view)));
				addError(" there is no view " + view);
			}
		}
		return queriesDeclaration;
	}

	/**
	 * Each bad column is set to a fixed error text and logged, so the form prints that text in its
	 * place.
	 */
	private StringBuilder createErrorVariables(String view, Set<String> columnPerViewError) {
		StringBuilder varWithSyntaxError = new StringBuilder();

		for (String column : columnPerViewError) {
			varWithSyntaxError.append("var ");
			varWithSyntaxError.append(getColumnVariable(view, column));
			varWithSyntaxError.append(" = 'ошибка';\n");
			varWithSyntaxError.append(addJSLog(getColumnVariable(view, column)));
		}

		return varWithSyntaxError;
	}

	/**
	 * Builds a JS string expression for the SQL, e.g. "'SELECT Qty a_vw_Qty FROM vw d [SortJoin]
	 * WHERE OrderNo = '  + orderNo + ' AND d.Product_qty > 0 ' + sortOrder". The join placeholder
	 * is then replaced by getSortByClause's fragments. vwPfCommon has no order filter. Unsorted
	 * views read every row, so the last row's values remain. The log re-evaluates the literal
	 * expression, so it still shows the placeholder. An empty column set emits nothing.
	 */
	private StringBuilder createBlockForOneView(String view, Set<String> columnsList, boolean haveSort) {
		StringBuilder queryWithSortCondition = new StringBuilder();

		if (columnsList.size() > 0) {

			queryWithSortCondition.append(addJSLog("orderNo"));

			if (haveSort) {
				queryWithSortCondition.append("getSortByClause();\n\n");
			}

			StringBuilder sqlQueryString = createQueryString(view, columnsList);

			if (haveSort) {
				sqlQueryString.append(" d [SortJoin] ");
				sqlQueryString.append(" WHERE OrderNo = ");
				sqlQueryString.append("'  + orderNo");
				sqlQueryString.append(" + ' AND d.Product_qty > 0 ' + sortOrder");
			} else {
				if (!view.equals("vwPfCommon")) {
					sqlQueryString.append(" WHERE OrderNo = ");
					sqlQueryString.append("'  + orderNo");
				} else {
					sqlQueryString.append("'");
				}
				
			}

			queryWithSortCondition.append("\n sql = ");
			queryWithSortCondition.append(sqlQueryString);
			queryWithSortCondition.append("\n");

			if (haveSort) {
				queryWithSortCondition
						.append("sql = sql.replace('[SortJoin]', uplSortByOrderQuery + uplSortByPriorityQuery); \n");
			}

			queryWithSortCondition.append(addJSLog(sqlQueryString));

			// добавляем выполнение запроса
			queryWithSortCondition.append("s = dbConnection.query(sql); \n");

			if (!haveSort) {
				// объявляем переменные
				for (String column : columnsList) {
					queryWithSortCondition.append("var ").append(getColumnVariable(view, column)).append(";\n");
				}

				queryWithSortCondition.append("while (s.next()) { \n");
				for (String column : columnsList) {
					queryWithSortCondition.append(getColumnVariable(view, column)).append(" = s.getStringByLabel('")
							.append(getColumnAlias(view, column)).append("');\n");
				}
				queryWithSortCondition.append("} \n\n");
			}
		}

		return queryWithSortCondition;
	}

	/**
	 * Each column gets its alias and the final comma is removed. For example, {Qty} on
	 * vwPfOutletOrderD gives "'SELECT Qty a_vwPfOutletOrderD_Qty FROM vwPfOutletOrderD". HashSet
	 * order varies, but values are read by alias.
	 */
	private StringBuilder createQueryString(String view, Set<String> columnsList) {
		StringBuilder sqlQueryString = new StringBuilder();
		sqlQueryString.append("'SELECT ");
		for (String column : columnsList) {
			sqlQueryString.append(column);
			sqlQueryString.append(" ");
			sqlQueryString.append(getColumnAlias(view, column));
			sqlQueryString.append(", ");
		}
		sqlQueryString.deleteCharAt(sqlQueryString.lastIndexOf(","));
		sqlQueryString.append("FROM ").append(view); 
		return sqlQueryString;
	}

	private StringBuilder createBlockForCustomFieldView(String view, Set<String> columnsList) {
		StringBuilder queryForColumn = new StringBuilder();
		for (String column : columnsList) {
			queryForColumn.append(createBlockForCustomFieldColumn(view, column));
		}
		return queryForColumn;
	}

	/**
	 * Reads FValue where FName equals the column, e.g. "'SELECT FValue a_v_Note FROM v WHERE FName
	 * = \"Note\"'". Only the order-header custom-field view is also filtered by order number.
	 */
	private StringBuilder createBlockForCustomFieldColumn(String view, String column) {
		StringBuilder sqlQueryString = new StringBuilder();

		boolean isHeaderView = view.equals("vwPfOutletOrderHCustomField");
		
		sqlQueryString.append("'SELECT FValue ");
		sqlQueryString.append(getColumnAlias(view, column));
		sqlQueryString.append(" FROM ");
		sqlQueryString.append(view);
		sqlQueryString.append(" WHERE FName = \"").append(column).append("\"'");
		if (isHeaderView) {
			sqlQueryString.append(" + ' AND OrderNo = '  + orderNo");
		}

		StringBuilder queryForColumn = new StringBuilder();
		queryForColumn.append(addJSLog(sqlQueryString));
		queryForColumn.append("\n sql = ");
		queryForColumn.append(sqlQueryString);
		queryForColumn.append("\ns = dbConnection.query(sql); \n");
		queryForColumn.append("var ").append(getColumnVariable(view, column)).append(";\n");

		queryForColumn.append("while (s.next()) { \n").append(getColumnVariable(view, column)).append(" = s.getStringByLabel('").append(getColumnAlias(view, column)).append("');\n");
		queryForColumn.append("} \n\n");
		return queryForColumn;
	}

	/**
	 * Same alias in SELECT and in getStringByLabel, so reading a value depends only on view and
	 * column.
	 */
	private StringBuilder getColumnAlias(String viewName, String columnName) {
		StringBuilder columnAlias = new StringBuilder("a_");
		columnAlias.append(viewName).append("_").append(columnName);
		return columnAlias;
	}

	/**
	 * Rebuilds the template's own name, e.g. $vwPfCommon_Date, so template expressions evaluate to
	 * the queried value.
	 */
	private StringBuilder getColumnVariable(String view, String column) {
		StringBuilder variable = new StringBuilder("$");
		variable.append(view).append("_").append(column);
		return variable;
	}

	/**
	 * Splits on semicolons, then on '='; only the first two parts are used, so text after a second
	 * '=' is dropped. Aliases need a key and value longer than one character; replacements just
	 * non-empty. Each rejected fragment, including whitespace left after the last semicolon, is
	 * logged as an error. Alias values that look like formulas are stored in mFormulaMap and
	 * replaced by a call.
	 */
	private Map<String, String> getAliasMap(String text, boolean isAlias) {
		Map<String, String> aliasMap = new HashMap<>();
		String[] aliasArray = text.split(";");
		for (String aliasAndValue : aliasArray) {
			String[] aliasValue = aliasAndValue.split("=");
			if (aliasValue.length > 1) {
				String key = aliasValue[0].trim();
				String value = aliasValue[1].trim();
				if (key.length() > 0 && value.length() > 0 && (!isAlias || (key.length() > 1 && value.length() > 1))) {
					if (isAlias && isFormula(value)) {
						mFormulaMap.put(key, value);
						aliasMap.put(key, getFormulaFunctionName(key));
					} else {
						aliasMap.put(key, value);
					}
				} else {
					// Ошибка в разборе
					addError(aliasAndValue);
				}
			} else {
				// Ошибка в разборе
				addError(aliasAndValue);
			}
		}
		return aliasMap;
	}

	/**
	 * Any +, -, * or / makes a value a formula, so a value like 12-05 also becomes a function.
	 */
	private boolean isFormula(String value) {
		return value.contains("+") 
			|| value.contains("-") 
			|| value.contains("*") 
			|| value.contains("/");
	}

	private void addError(String errorMessage) {
		mError.append(errorMessage).append("\n");
	}

	/**
	 * The argument is inserted as a JS expression, not quoted, so "orderNo" logs the variable's
	 * value.
	 */
	private StringBuilder addJSLog(CharSequence logData) {
		StringBuilder jsLog = new StringBuilder();
		jsLog.append("out.println(").append(logData).append("); \n");
		return jsLog;
	}

	/**
	 * One table column: content is its JS expression, align its padding mode, and width its print
	 * width. align is written verbatim into generated JS.
	 */
	private class RowCell {
		static final String ALIGN_RIGHT = "right";
		static final String ALIGN_CENTER = "center";
		static final String ALIGN_LEFT = "left";

		public String content;
		public String align;
		public int width;

		public RowCell(String content, String align, int width) {
			this.content = content;
			this.align = align;
			this.width = width;
		}
	}

	/**
	 * A total cell. sumType selects the format: SUMD raw, SUMI zero decimals, SUMM two decimals;
	 * borderless and plain cells print their text. Cells built without an alignment default to
	 * right.
	 */
	private class RowTotalCell extends RowCell {
		static final int SUMD = -1; // Сумма без форматирования
		static final int SUMI = 0; // Целочисленная сумма
		static final int SUMM = 2; // Денежная сумма
		static final int WITHOUT_BORDER = 99; 
		static final int NONE = 100;

		int sumType;

		RowTotalCell(String content, String align, int width, int sumType) {
			super(content, align, width);
			this.sumType = sumType;
		}

		RowTotalCell(String content, int width) {
			this(content, width, NONE);
		}

		RowTotalCell(String content, int width, int sumType) {
			this(content, ALIGN_RIGHT, width, sumType);
		}
	}

	/**
	 * One part of a parsed line. content is literal text, a JS expression or the stretch
	 * character; length is the pad width, with 0 meaning none.
	 */
	private class LinePiece {
		static final int TEXT_PIECE = 0;
		static final int VARIABLE_PIECE = 1;
		static final int STRETCH_PIECE = 2;

		static final int ALIGN_LEFT = 10;
		static final int ALIGN_RIGHT = 11;
		static final int ALIGN_CENTER = 12;

		public int type;
		public String content;
		public int length;
		public int align;

		LinePiece(int type, String content, int length, int align) {
			this.type = type;
			this.content = content;
			this.length = length;
			this.align = align;
		}

		LinePiece(int type, String content, int length) {
			this.type = type;
			this.content = content;
			this.length = length;
			this.align = ALIGN_LEFT;
		}

		/**
		 * True for stretch pieces too, so joinPieces would quote them as text.
		 */
		public boolean isText() {
			return type != VARIABLE_PIECE;
		}
	}
}
