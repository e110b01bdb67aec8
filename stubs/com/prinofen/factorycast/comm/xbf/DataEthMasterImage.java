package com.prinofen.factorycast.comm.xbf;

import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): an Ethernet master channel, the
 * "eth.rack.slot.channel." entries of the simulated PLC file: the words of a channel image, and
 * the port's settings.
 */
public class DataEthMasterImage extends DataChannelImage
{
    public DataEthMasterImage()
    {
        this(new Properties());
    }

    public DataEthMasterImage(Properties values)
    {
        super(values);
    }

    public String getIpAddress()
    {
        return text("ip");
    }

    public String getNetMask()
    {
        return text("mask");
    }

    public String getDefaultGateway()
    {
        return text("gateway");
    }

    public String getDeviceName()
    {
        return text("name");
    }

    public String getMacAddress()
    {
        return text("mac");
    }
}
