/*
 * Builds an HTML string of colour-tagged font segments through chained calls and converts it with
 * Html.fromHtml for display. init starts a fresh buffer each time, with grey label and value
 * colours by default. Each appending method returns this, so calls chain until toSpanned or
 * toString reads the result.
 */
package com.ba.baselibrary.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

public class HtmlStringBuffer {

    static HtmlStringBuffer instance;

    StringBuffer buffer;
    String labelColor,valueColor;

    protected HtmlStringBuffer(String labelColor,String valueColor) {
        this.labelColor = labelColor;
        this.valueColor = valueColor;
        buffer = new StringBuffer();
    }

    public static HtmlStringBuffer init(){
        return init("#666666","#333333");
    }
    public static HtmlStringBuffer init(String labelColor, String valueColor){
        instance = new HtmlStringBuffer(labelColor,valueColor);
        return instance;
    }

    /**
     * Appends the entity without a trailing semicolon; blank(3) adds it three times, and a count
     * of zero or less adds nothing.
     */
    public HtmlStringBuffer blank(int blankNum){
        for (int i=0;i<blankNum;i++){
            buffer.append("&nbsp");
        }
        return this;
    }

    public HtmlStringBuffer br(){
        buffer.append("<br>");
        return this;
    }

    /**
     * The single text is rendered as a value in the value colour, with no label segment.
     */
    public HtmlStringBuffer row(String label){
        return row("",label);
    }

    public HtmlStringBuffer row(String label, String value){
        return row(label,value,valueColor);
    }

    /**
     * An empty or null label skips the label segment; the value segment is always appended, in the
     * colour passed here.
     */
    public HtmlStringBuffer row(String label, String value, String valueColor){
        if (!TextUtils.isEmpty(label)){
            buffer.append("<font color='"+labelColor+"'>" + label + "</font>");
        }
        buffer.append("<font color='"+valueColor+"'>" + value + "</font>");
        return this;
    }

    public HtmlStringBuffer subtitle(String text, String textColor){
        buffer.append("<font color='"+textColor+"'>" + text + "</font>");
        return this;
    }

    public Spanned toSpanned(){
        return Html.fromHtml(buffer.toString());
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
