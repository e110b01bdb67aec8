package com.prinofen.factorycast.comm.xbf;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): the modules table, read from its text.
 * Lines are "version=N" and "range.business.type=product name;used slots;uc"; an empty text gives
 * an empty table of version 0.
 */
public class LinkTable
{
    private final Hashtable modules = new Hashtable();
    private final int version;

    public LinkTable(String source)
    {
        Properties lines = new Properties();
        try
        {
            lines.load(new StringReader(source));
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e);
        }
        version = Integer.parseInt(lines.getProperty("version", "0").trim());
        lines.remove("version");
        for (String key : lines.stringPropertyNames())
        {
            modules.put(new ModuleKey(key), new ModuleData(lines.getProperty(key)));
        }
    }

    public Object get(Object key)
    {
        return modules.get(key);
    }

    public int getVersion()
    {
        return version;
    }
}
