/*
 * Exposes editing of a binary Excel (.xls) workbook to JavaScript through @JavascriptInterface
 * methods, keeping one open HSSF workbook and one selected sheet as shared state. Calls must
 * follow an order: openBook loads a file, getSheetAt picks the sheet that the row and cell methods
 * act on, writeBook saves it and media-scans the file, and closeBook releases the workbook so
 * another can be opened. Each method reports success as a boolean and prints the errors it catches
 * instead of throwing, so the script has to check every return value. sendFile and
 * getExternalFolder work on plain paths and need no open workbook.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;

public class JSXlsSupportHelper
{
    /**
     * Used for the media scan, the FileProvider URI, starting the share chooser and reading the
     * chooser title resource.
     */
    private final Context mActivity;
    /**
     * Null while no workbook is open; openBook refuses to replace a non-null workbook, so
     * closeBook must come first.
     */
    private HSSFWorkbook mBook;
    /**
     * Set only by getSheetAt and reset to null by openBook and closeBook, so row and cell calls
     * cannot reach a sheet of a previous workbook.
     */
    private HSSFSheet mSheet;
    /**
     * Tried in this order by setCellValueDate and the first pattern that parses wins; Locale.US
     * keeps digit parsing independent of the device language.
     */
    private final SimpleDateFormat [] DATE_FORMATS =
        {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US),
                new SimpleDateFormat("HH:mm:ss", Locale.US),
        };

    /**
     * Starts with no workbook and no sheet; every editing call returns false until openBook and
     * getSheetAt succeed.
     */
    public JSXlsSupportHelper(Context activity)
    {
        mBook = null;
        mSheet = null;
        mActivity = activity;
    }

    /**
     * Closes a workbook that the script left open when this object is garbage-collected; closeBook
     * is the path that releases it at a known time.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if(mBook != null)
        {
            mBook.close();
        }
    }

    /**
     * Returns the public Documents directory, creating it when absent; the result of mkdirs is not
     * checked, so the path comes back even if creation failed.
     */
    @JavascriptInterface
    public String getExternalFolder()
    {
        File extDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if(!extDirPath.exists())
        {
            extDirPath.mkdirs();
        }
        return extDirPath.toString();
    }

    /**
     * Returns false when a workbook is already open or the file cannot be read as .xls; on success
     * no sheet is selected yet.
     */
    @JavascriptInterface
    public boolean openBook(String path)
    {
        if(mBook == null)
        {
            try
            {
                mBook = new HSSFWorkbook(new FileInputStream(path));
                mSheet = null;
                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Saves the whole workbook to path, overwriting any file there; the workbook stays open for
     * further edits.
     */
    @JavascriptInterface
    public boolean writeBook(String path)
    {
        if(mBook != null)
        {
            File f = new File(path);
            try
            {
                // The stream is closed by try-with-resources before the scan, so the scanner sees
                // the finished file.
                try (FileOutputStream out = new FileOutputStream(f))
                {
                    mBook.write(out);
                }
                // Indexes the new file in the media store so that other apps can see it.
                MediaScannerConnection.scanFile(mActivity,
                        new String[] { f.getAbsolutePath() }, null, null);
                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Offers the file to other apps through a chooser; it needs no open workbook, and true means
     * only that the chooser was started, not that the file was sent.
     */
    @JavascriptInterface
    public boolean sendFile(String path)
    {
        boolean bOk = false;
        File f = new File(path);
        if(f.exists() && f.isFile())
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/vnd.ms-excel");

            Uri uri = FileProviderUtils.getFileProviderUri(mActivity, path);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // Lets the app the user picks read the shared URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An empty recipient list, so mail apps open with no address filled in.
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String [0]);
            mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.label_report_btn_sendto)));
            bOk = true;
        }
        return bOk;
    }

    /**
     * If close throws, both fields keep their values and false is returned, so the workbook still
     * counts as open.
     */
    @JavascriptInterface
    public boolean closeBook()
    {
        if(mBook != null)
        {
            try
            {
                mBook.close();
                mBook = null;
                mSheet = null;
                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Selects a sheet by zero-based index; POI throws IllegalArgumentException for an index out of
     * range, which is caught, leaving the previous mSheet in place and returning false.
     */
    @JavascriptInterface
    public boolean getSheetAt(int index)
    {
        if(mBook != null)
        {
            try
            {
                HSSFSheet sheet = mBook.getSheetAt(index);
                if (sheet != null)
                {
                    mSheet = sheet;
                    // When the preference equals 1, the sheet is locked with a fresh random UUID
                    // as its password, and this class keeps no copy of that password.
                    if (Preferences.getObj().B_IS_EXCEL_PROTECTION_ENABLED.get() == 1)
                    {
                        mSheet.protectSheet(UUID.randomUUID().toString());
                    }
                    return true;
                }
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Wraps HSSFSheet.shiftRows: rows startRow through endRow move by n, with a negative n moving
     * them up; for example, shiftRows(3, 10, 2, …) moves rows 3 to 10 down to rows 5 to 12.
     */
    @JavascriptInterface
    public boolean shiftRows(int startRow, int endRow, int n, boolean copyRowHeight, boolean resetOriginalRowHeight, boolean moveComments)
    {
        if(mSheet != null)
        {
            try
            {
                mSheet.shiftRows(startRow, endRow, n, copyRowHeight, resetOriginalRowHeight, moveComments);
                return true;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses row nRowIdx as a template for rows nFirstRow through nLastRowIncl inclusive, copying
     * row height and, per cell, style, type, formula, comment and hyperlink, but no plain values.
     * For example, cloneRows(4, 5, 7) rebuilds rows 5, 6 and 7. It returns false when no sheet is
     * selected, the template row is absent or any exception occurs; rows rebuilt before an
     * exception stay rebuilt.
     */
    @JavascriptInterface
    public boolean cloneRows(int nRowIdx, int nFirstRow, int nLastRowIncl)
    {
        if(mSheet != null)
        {
            try
            {
                HSSFRow row = mSheet.getRow(nRowIdx);
                if(row != null)
                {
                    // The arrays are sized getLastCellNum() + 1 so that they cover every cell
                    // index of the template; slots with no cell stay null, or 0 for types.
                    int nCells = row.getLastCellNum() + 1;
                    short height = row.getHeight();
                    CellStyle [] styles = new CellStyle[nCells];
                    int [] types = new int[nCells];
                    HSSFComment [] comments = new HSSFComment[nCells];
                    HSSFHyperlink [] links = new HSSFHyperlink[nCells];
                    String [] formulas = new String[nCells];
                    for (int i = 0; i < nCells; i++)
                    {
                        HSSFCell cell = row.getCell(i);
                        if (cell != null)
                        {
                            styles[i] = cell.getCellStyle();
                            types[i] = cell.getCellType();
                            comments[i] = cell.getCellComment();
                            links[i] = cell.getHyperlink();
                            // Formula text is captured only for formula cells; other cells pass on
                            // just their type.
                            if(types[i] == HSSFCell.CELL_TYPE_FORMULA)
                            {
                                formulas[i] = cell.getCellFormula();
                            }
                        }
                    }

                    for(int i = nFirstRow; i <= nLastRowIncl; i++)
                    {
                        // Any existing target row is removed and created again, so cells it had
                        // beyond the template's width do not survive.
                        HSSFRow new_row = mSheet.getRow(i);
                        if (new_row != null)
                        {
                            mSheet.removeRow(new_row);
                        }
                        new_row = mSheet.createRow(i);
                        new_row.setHeight(height);
                        for(int j = 0; j < nCells; j++)
                        {
                            HSSFCell new_cell = new_row.getCell(j);
                            if (new_cell == null)
                            {
                                new_cell = new_row.createCell(j);
                            }

                            // A null style marks a template slot with no cell, and the new cell at
                            // that index is left blank.
                            if(styles[j] != null)
                            {
                                // The type is set before the style and formula; no value is
                                // copied, so non-formula cells come out typed but without the
                                // template's content.
                                new_cell.setCellType(types[j]);
                                new_cell.setCellStyle(styles[j]);
                                String formula = formulas[j];
                                if(formula != null)
                                {
                                    new_cell.setCellFormula(formula);
                                }
                                HSSFComment comm = comments[j];
                                if(comm != null)
                                {
                                    new_cell.setCellComment(comm);
                                }
                                HSSFHyperlink link = links[j];
                                if(link != null)
                                {
                                    new_cell.setHyperlink(link);
                                }
                            }
                        }
                    }
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * All four setters only change a cell that already exists: a missing row or cell returns false
     * and nothing is created.
     */
    @JavascriptInterface
    public boolean setCellValueBool(int r, int c, boolean val)
    {
        if(mSheet != null)
        {
            HSSFRow row = mSheet.getRow(r);
            if(row != null)
            {
                HSSFCell cell = row.getCell(c);
                if(cell != null)
                {
                    cell.setCellValue(val);
                    return true;
                }
            }
        }
        return false;
    }

    @JavascriptInterface
    public boolean setCellValueDouble(int r, int c, double val)
    {
        if(mSheet != null)
        {
            HSSFRow row = mSheet.getRow(r);
            if(row != null)
            {
                HSSFCell cell = row.getCell(c);
                if(cell != null)
                {
                    cell.setCellValue(val);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * POI throws IllegalArgumentException for unusable text, such as text longer than the maximum
     * cell length; the cell is left unchanged and false is returned.
     */
    @JavascriptInterface
    public boolean setCellValueString(int r, int c, String val)
    {
        if(mSheet != null)
        {
            HSSFRow row = mSheet.getRow(r);
            if(row != null)
            {
                HSSFCell cell = row.getCell(c);
                if(cell != null)
                {
                    try
                    {
                        cell.setCellValue(val);
                        return true;
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses sDate with each pattern in DATE_FORMATS in turn: a full date-time string matches the
     * first pattern, a date-only string fails it and matches the second, and a time-only string
     * falls through to the third, which gives that time on the epoch day. It returns false for
     * null or text that none of the patterns parse. Whether the cell shows a date depends on the
     * style it already has.
     */
    @JavascriptInterface
    public boolean setCellValueDate(int r, int c, String sDate)
    {
        if(mSheet != null && sDate != null)
        {
            HSSFRow row = mSheet.getRow(r);
            if(row != null)
            {
                HSSFCell cell = row.getCell(c);
                if(cell != null)
                {
                    Date dt = null;
                    for (int i = 0; i < DATE_FORMATS.length && dt == null; i++) {
                        try
                        {
                            dt = DATE_FORMATS[i].parse(sDate);
                        }
                        catch (ParseException e)
                        {
                            // Each failed pattern prints a stack trace, so a time-only value logs
                            // two traces before it succeeds.
                            e.printStackTrace();
                        }
                    }
                    if (dt != null)
                    {
                        cell.setCellValue(dt);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
