package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.umas.ClientHandler;

/**
 * Stand-in for the PLC communication library (see README): reads a PLC variable once. The
 * simulated PLC holds plain numbers, so the data type changes nothing here.
 */
public class GetNumber
{
    private final ClientHandlerInterface server;
    private String address;
    private int quantity = 1;

    public GetNumber(ClientHandlerInterface server)
    {
        this.server = server;
    }

    public void setDatatype(short datatype)
    {
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setQuantity(short quantity)
    {
        this.quantity = quantity;
    }

    /** Throws when the PLC has no such variable or does not answer. */
    public Number[] readValues() throws Exception
    {
        return ((ClientHandler) server).readVariable(address, quantity);
    }
}
