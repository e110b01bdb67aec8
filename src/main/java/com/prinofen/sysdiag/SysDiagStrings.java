package com.prinofen.sysdiag;

import com.prinofen.misc.GlobalConfig;

import java.util.ResourceBundle;

/**
 * The program's texts, from the bundle com.prinofen.sysdiag.res.resources in the configured locale.
 */
public class SysDiagStrings
{
    private final ResourceBundle bundle = ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale());

    public String getString(String key)
    {
        return bundle.getString(key);
    }
}
