package com.soldenix.cdolib.base;

public class Utility
{
    /**
     * Returns ch repeated nCount times; an empty string when nCount is 0 or less.
     */
    public static String makeSameCharString(char ch, int nCount)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nCount; i++)
        {
            sb.append(ch);
        }
        return sb.toString();
    }
}
