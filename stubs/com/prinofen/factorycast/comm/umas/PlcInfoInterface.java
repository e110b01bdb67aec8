package com.prinofen.factorycast.comm.umas;

/**
 * Stand-in for the PLC communication library (see README): reads the PLC's identity.
 */
public interface PlcInfoInterface
{
    PlcInfoUMAS getPlcInfo();
}
