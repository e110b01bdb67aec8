package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.PlcRecord;

import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): the processor's status, the "status."
 * entries of the simulated PLC file.
 */
public class UmasPLCStatus extends PlcRecord
{
    public UmasPLCStatus()
    {
        this(new Properties());
    }

    public UmasPLCStatus(Properties values)
    {
        super(values);
    }

    /** 0 no configuration, 1 idle, 2 stop, 3 run, 4 halt, 5 init, 6 error, 7 loader. */
    public int getPlcState()
    {
        return (int) number("state");
    }

    public int getUcStatus()
    {
        return (int) number("faults");
    }

    public boolean isSdCardDisaled()
    {
        return flag("cardDisabled");
    }

    public boolean isAppDiffRobSDCard()
    {
        return flag("cardAppDiff");
    }

    public boolean isSdCardAcceptsBackup()
    {
        return flag("cardBackup");
    }

    public boolean isEventsDisabled()
    {
        return flag("eventsDisabled");
    }

    public int getNbForcedBits()
    {
        return (int) number("forcedBits");
    }

    public boolean isAnaChForced()
    {
        return flag("analogForced");
    }

    public int getCid()
    {
        return (int) number("cid");
    }

    public int getMid()
    {
        return (int) number("mid");
    }

    public int getAid()
    {
        return (int) number("aid");
    }

    public int getLid()
    {
        return (int) number("lid");
    }

    public int getDid()
    {
        return (int) number("did");
    }
}
