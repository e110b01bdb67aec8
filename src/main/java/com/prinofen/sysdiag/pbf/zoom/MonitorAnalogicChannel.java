package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.MonitorNumber;

/**
 * Monitors one channel of an analog module: %IWrack.slot.channel for an input, %QW for an output.
 */
public class MonitorAnalogicChannel extends MonitorNumber
{
    private int index;

    public MonitorAnalogicChannel(PBFCommBean bean)
    {
        super(bean.getAdaptor());
    }

    public void setBaseIndex(boolean input, int rack, int slot, String channel)
    {
        index = Integer.parseInt(channel);
        setAddress((input ? "%IW" : "%QW") + rack + "." + slot + "." + channel);
    }

    /** The channel number. */
    public int getIndex()
    {
        return index;
    }

    public Number getValues(int i)
    {
        return getValues()[i];
    }
}
