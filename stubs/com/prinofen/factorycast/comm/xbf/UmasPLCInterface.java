package com.prinofen.factorycast.comm.xbf;

/**
 * Stand-in for the PLC communication library (see README): the processor's application and status.
 */
public interface UmasPLCInterface
{
    UmasAppInfoAndFlags getAppInfoAndFlags();

    UmasPLCStatus getPLCStatus();
}
