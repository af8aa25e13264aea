package com.soltedor.dice.common.util;

import java.util.regex.Pattern;

/**
 * Keeps a list of strings in one string, the values joined by '|'; a value must not hold a '|'.
 */
public final class StringUtil
{

    private static final String DELIM = "|";

    /**
     * Splits a joined string back into its values, keeping empty ones: "a||b" gives a, "", b.
     */
    public static String[] fromString(String s)
    {
        return s.split(Pattern.quote(DELIM), -1);
    }

    /**
     * Joins the values into one string that fromString splits again.
     */
    public static String toString(String[] values)
    {
        return String.join(DELIM, values);
    }

}
