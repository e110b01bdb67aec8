package com.prinofen.misc;

import java.util.Locale;

/**
 * Stand-in for the maker's configuration class, which can't be had (see README): the program runs in
 * the machine's default locale.
 */
public class GlobalConfig
{
    public static Locale getLocale()
    {
        return Locale.getDefault();
    }
}
