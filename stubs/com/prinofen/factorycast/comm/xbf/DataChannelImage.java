package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.PlcRecord;

import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): the words of one module channel, the
 * "channel.rack.slot.channel." entries of the simulated PLC file (iw, mw, valid). An image to
 * write holds the words set on it.
 */
public class DataChannelImage extends PlcRecord
{
    public DataChannelImage()
    {
        this(new Properties());
    }

    public DataChannelImage(Properties values)
    {
        super(values);
    }

    public int[] getPercentIW()
    {
        return words("iw");
    }

    public int[] getPercentMWStatus()
    {
        return words("mw");
    }

    public boolean getDataValidity()
    {
        return Boolean.valueOf(values.getProperty("valid")).booleanValue();
    }

    public void setPercentQW(int[] words)
    {
        set("qw", words);
    }

    public void setPercentMWCmd(int[] words)
    {
        set("mwcmd", words);
    }

    private void set(String key, int[] words)
    {
        String text = Arrays.toString(words);
        values.setProperty(key, text.substring(1, text.length() - 1));
    }
}
