package com.prinofen.factorycast.comm.xbf;

/**
 * Stand-in for the PLC communication library (see README): asks a CANopen slave who it is.
 */
public interface CANopenHandlerInterface
{
    /** Returns the slave's vendor code, product number and version code. */
    String[] readCanSlaveIdentification(int address);
}
