/*
 * Gives scripts a static print() call that renders a Document into lines and queues them on the
 * shared PrinterManager. A roll document is rendered by PlainTextPrintEngine and any other
 * document by PageTextPrinter. An optional second document is rendered by the same engine after
 * clean(). Copies are then queued in a loop, and roll output gets a start line, dashed separators
 * between parts and copies, and feed lines at the end.
 */
package com.solroren.sw.SWE.print.form.connector;

import com.solroren.sw.SWE.print.form.engine.PageTextPrinter;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.logback.Log;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PlainTextPrintEngine;
import com.solroren.sw.print_forms.engine.PrintEngine;
import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.print_forms.model.Document;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class Printer extends ScriptableObject {
    private static final long serialVersionUID = 3476484337493821354L;
    private static final String TAG = "Printer";

    @JSStaticFunction
    public static void print(Object page, Object additionalPage) throws PrintFormMessageExceptions {

        // If the page is null and the second argument is a string, that string becomes a
        // PrintFormMessageExceptions thrown to the caller. A null page with any other second
        // argument falls through to the error log below.
        if (page == null && additionalPage instanceof String) {
            throw new PrintFormMessageExceptions((String) additionalPage);
        }

        if (page instanceof Document) {
            Document document = (Document) page;

            int copyCount = document.getCopyCount();
            boolean isRoll = document.getIsRoll();
            // A page width of 218 or more passes true to PageTextPrinter.
            PrintEngine pte = document.getIsRoll() ?
                    new PlainTextPrintEngine() : new PageTextPrinter(document.getPageWidth() >= 218);

            pte.print(document);

            //default document
            ArrayList<Line> liDefaultDocument = pte.getDocument();

            //additional document
            ArrayList<Line> liAdditionalDocument = null;
            // The second argument is optional: Undefined or null skips it, while any other value
            // is cast to Document.
            if (!(additionalPage instanceof Undefined) && additionalPage != null) {
                pte.clean();
                pte.print((Document) additionalPage);
                liAdditionalDocument = pte.getDocument();
            }

            // For a roll with copyCount 2 and an additional page, the queue is start, default,
            // separator, additional, separator, default, separator, additional, finish. Without an
            // additional page it is start, default, separator, default, finish. A copyCount of 0
            // or less queues nothing.
            for (int i = 0; i < copyCount; i++) {

                if (isRoll) {

                    if (i == 0) PrinterManager.getInstance().addToQueue(getLineStartRoll());

                    //Default
                    PrinterManager.getInstance().addToQueue(liDefaultDocument);

                    // Without an additional page the default part ends each copy, so it is
                    // followed by a separator between copies or by the finish lines after the last
                    // copy.
                    if (liAdditionalDocument == null && i + 1 < copyCount)
                        PrinterManager.getInstance().addToQueue(getLinesRollNewCopy(document.getPageWidth()));
                    else if (liAdditionalDocument == null)
                        PrinterManager.getInstance().addToQueue(getLinesRollFinish(document.getFeedRow()));

                    if (liAdditionalDocument != null) {
                        PrinterManager.getInstance().addToQueue(getLinesRollNewCopy(document.getPageWidth()));

                        PrinterManager.getInstance().addToQueue(liAdditionalDocument);

                        if (i + 1 < copyCount)
                            PrinterManager.getInstance().addToQueue(getLinesRollNewCopy(document.getPageWidth()));
                        else
                            PrinterManager.getInstance().addToQueue(getLinesRollFinish(document.getFeedRow()));
                    }
                } else {
                    //Default
                    PrinterManager.getInstance().addToQueue(liDefaultDocument);

                    //Additional
                    if (liAdditionalDocument != null)
                        PrinterManager.getInstance().addToQueue(liAdditionalDocument);
                }
            }
        } else {
            Log.e(TAG, "Document not detected");
        }
    }

    /**
     * A single-line list, queued once before the first roll copy.
     */
    private static ArrayList<Line> getLineStartRoll() {
        ArrayList<Line> liResult = new ArrayList<>();
        liResult.add(new Line(0));
        return liResult;
    }

    /**
     * Builds feedCount Line(3) entries followed by one Line(1); a feedCount of 0 or less leaves
     * only the Line(1).
     */
    private static ArrayList<Line> getLinesRollFinish(int feedCount) {
        ArrayList<Line> liResult = new ArrayList<>();
        for (int i = 0; i < feedCount; i++) {
            liResult.add(new Line(3));
        }
        liResult.add(new Line(1));
        return liResult;
    }

    /**
     * Puts three Line(3) entries on each side of a row of dashes as wide as the page, so a width
     * of 32 gives 32 dashes.
     */
    private static ArrayList<Line> getLinesRollNewCopy(int pageWidth) {
        ArrayList<Line> liResult = new ArrayList<>();
        for (int i = 0; i < 3; i++) liResult.add(new Line(3));
        liResult.add(new Line(StringUtils.repeat("-", pageWidth)));
        for (int i = 0; i < 3; i++) liResult.add(new Line(3));
        return liResult;
    }

    @Override
    public String getClassName() {
        return "Printer"; //Don't change this name
    }
}
