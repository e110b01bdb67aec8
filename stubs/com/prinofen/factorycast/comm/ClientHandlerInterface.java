package com.prinofen.factorycast.comm;

/**
 * Stand-in for the PLC communication library (see README): the link to one PLC, which hands out
 * the object serving each of its interfaces.
 */
public interface ClientHandlerInterface
{
    /**
     * Returns the object implementing the requested interface, or throws when the link has none.
     */
    Object getExtension(Class extension);
}
