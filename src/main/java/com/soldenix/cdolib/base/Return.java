/*
 * Holds a result code and text. OK is one shared instance with code 0 and empty text, while
 * valueOf builds a new object on each call, so results are compared by getCode, not by identity.
 */
package com.soldenix.cdolib.base;

/**
 * 处理结果: code 0 means success.
 */
public class Return
{
    public static final Return OK = new Return(0, "");

    private int nCode;
    private String strText;

    private Return(int nCode, String strText)
    {
        this.nCode = nCode;
        this.strText = strText;
    }

    public static Return valueOf(int nCode, String strText)
    {
        return new Return(nCode, strText);
    }

    public int getCode()
    {
        return nCode;
    }

    public String getText()
    {
        return strText;
    }
}
