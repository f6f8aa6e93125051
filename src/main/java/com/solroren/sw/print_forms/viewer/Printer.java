/*
 * Host class that scripts see under the name Printer, with a static print(content, settings)
 * function; a PrintFormMessageExceptions thrown from it becomes RESULT_MESSAGE in the engine.
 */
package com.solroren.sw.print_forms.viewer;

import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class Printer extends ScriptableObject {

    private static final long serialVersionUID = 3476484337493821355L;

    @Override
    public String getClassName()
    {
        return "Printer";
    }


    @JSStaticFunction
    public static void print(Object content, Object settings) throws PrintFormMessageExceptions {

    }

}
