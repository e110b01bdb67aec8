package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.PlcRecord;

import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): an Ethernet master channel, the
 * "eth.rack.slot.channel." entries of the simulated PLC file.
 */
public class DataEthMasterImage extends PlcRecord
{
    public DataEthMasterImage()
    {
        this(new Properties());
    }

    public DataEthMasterImage(Properties values)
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
