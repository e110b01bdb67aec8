package com.prinofen.factorycast.comm;

import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): one record read from the simulated PLC
 * file, the entries under one prefix with the prefix removed. Two records are equal when they
 * hold the same entries. A getter whose entry the file lacks answers null, or throws when it
 * answers a number or a flag.
 */
public class PlcRecord
{
    protected final Properties values;

    protected PlcRecord(Properties values)
    {
        this.values = values;
    }

    /** The entry, or null when there is none, as in a record that read nothing. */
    protected String text(String key)
    {
        String value = values.getProperty(key);
        return value == null ? null : value.trim();
    }

    private String required(String key)
    {
        String value = text(key);
        if (value == null)
        {
            throw new IllegalStateException("The simulated PLC has no entry " + key);
        }
        return value;
    }

    protected long number(String key)
    {
        return Long.decode(required(key)).longValue();
    }

    protected boolean flag(String key)
    {
        return Boolean.valueOf(required(key)).booleanValue();
    }

    /** A list of words separated by commas, such as "0x0001, 12, 0"; null when there is none. */
    protected int[] words(String key)
    {
        String text = text(key);
        if (text == null)
        {
            return null;
        }
        String[] items = text.split(",");
        int[] words = new int[items.length];
        for (int i = 0; i < items.length; i++)
        {
            words[i] = Long.decode(items[i].trim()).intValue();
        }
        return words;
    }

    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass() && values.equals(((PlcRecord) other).values);
    }

    public int hashCode()
    {
        return values.hashCode();
    }

    public String toString()
    {
        return values.toString();
    }
}
