/*
 * Represents one printable text value with an alignment, an enhancement string and a maximum
 * length, and can be created from Java or from form scripts through Rhino. Script construction
 * substitutes "left" and an empty enhancement for omitted arguments. setText accepts either a
 * string or another Text, and clone builds a new Text through the script runtime.
 */
package com.solroren.sw.SWE.print.form.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Text extends Element
{
    private static final long serialVersionUID = -6335020680122936150L;
    private String mText;
    private String mAlign;
    private String mEnhancement;
    /**
     * Stored and exposed only; this class never trims mText to it.
     */
    private int mMaxLenght;
    
    /**
     * Конструктор параметра, который будет печатать пустую строку по левому краю
     */
    public Text() 
    {
        this("", "left", "");
    }
    
    /**
     * @param text текст печатаемого параметра 
     */
    public Text(String text) 
    {
        this(text, "left", "");
    }
    
    /**
     * @param text текст печатаемого параметра 
     * @param allign способ выравнивания печатаемого текста
     */
    @JSConstructor
    public Text(String text, Object allign, Object enhancement) 
    {
        this.mText = text;
        // An omitted script argument arrives as Undefined and falls back to "left"; any other
        // value is cast to String.
        this.mAlign = allign instanceof Undefined ? "left" : (String)allign;
        // An omitted enhancement becomes the empty string, and the maximum length starts at zero.
        this.mEnhancement = enhancement instanceof Undefined ? "" : (String)enhancement;
    }
    
    @JSSetter    
    public void setAlign(String align)
    {
        mAlign = align;
    }
    

    @JSGetter
    public String getAlign()
    {
        return mAlign;
    }
    
    @JSSetter
    public void setEnhancement(String enhancement) 
    {
        mEnhancement = enhancement;
    }
    
    @JSGetter
    public String getEnhancement() 
    {
        return mEnhancement;
    }
    
    @JSSetter
    public void setMaxLenght(int maxLenght) 
    {
        mMaxLenght = maxLenght;
    }

    @JSGetter
    public int getMaxLenght() 
    {
        return mMaxLenght;
    }
  
    /**
     * A String is taken as it is and another Text has its text copied; any other value, including
     * null or a number, leaves mText unchanged.
     */
    @JSSetter
    public void setText(Object variable) 
    {
        if (variable instanceof String)
        {
            mText = (String)variable;
        }
        else
        {
            if (variable instanceof Text)
            {
                mText = ((Text)variable).getText();
            }
        }
    }
    
    
    @JSGetter
    public String getText() 
    {
        return mText;
    }

    
    /**
     * Script property giving the character count of mText; it throws NullPointerException when
     * mText is null.
     */
    @JSGetter
    public int lenght()
    {
        return mText.length();
        
    }
    
    @Override
    @JSFunction
    public Object clone()
    {
        // Passes the text, alignment and enhancement, so the copy's maximum length starts at zero.
        Object[] obj = new Object[] { this.mText, this.mAlign, mEnhancement};
        
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        Context ctx = Context.getCurrentContext();    
        
        return ctx.newObject(scope, Text.class.getSimpleName(), obj);
    } 
    
    @Override
    public String getClassName() 
    {
        return Text.class.getSimpleName();
    }


    @Override
    public String toString() 
    {
        return this.getClass().getSimpleName() + "@ mText='" + mText + "'; mAlign='" + mAlign + "'; mMaxLenght='" + mMaxLenght + ";";
        
    }    
}
