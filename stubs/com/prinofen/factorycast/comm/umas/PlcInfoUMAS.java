package com.prinofen.factorycast.comm.umas;

import com.prinofen.factorycast.comm.PlcRecord;

import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): the PLC's identity, the "plc." entries
 * of the simulated PLC file.
 */
public class PlcInfoUMAS extends PlcRecord
{
    public PlcInfoUMAS()
    {
        this(new Properties());
    }

    public PlcInfoUMAS(Properties values)
    {
        super(values);
    }

    public String getReference()
    {
        return text("reference");
    }

    public long getFwVer()
    {
        return number("fwVersion");
    }

    /** The entry holds eight hex digits, two for each of the four bytes. */
    public byte[] getHwID()
    {
        String hex = text("hwId");
        byte[] id = new byte[4];
        for (int i = 0; i < id.length; i++)
        {
            id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return id;
    }

    public boolean getRAMMemoryInfo(long[] size, int[] type)
    {
        return memory("ram", size, type);
    }

    public boolean getSDCardMemoryInfo(long[] size, int[] type)
    {
        return memory("card", size, type);
    }

    /** The entry holds "size, type", or "none" when the PLC has no such memory. */
    private boolean memory(String key, long[] size, int[] type)
    {
        if (text(key).equalsIgnoreCase("none"))
        {
            return false;
        }
        int[] info = words(key);
        size[0] = info[0] & 0xFFFFFFFFL;
        type[0] = info[1];
        return true;
    }
}
