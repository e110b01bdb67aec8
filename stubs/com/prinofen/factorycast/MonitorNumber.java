package com.prinofen.factorycast;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * Stand-in for the PLC communication library (see README): a PLC variable read by its adaptor a
 * few times a second while registered. When what it reads changes it fires "value" (one Number),
 * or "values" (Number[]) when it reads several or was asked for an array; the old value is null
 * the first time and after the PLC stopped answering.
 */
public class MonitorNumber
{
    private final Adaptor adaptor;
    private final GetNumber reader;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private boolean array;
    private Number[] values;
    private Number[] previous;

    public MonitorNumber(Adaptor adaptor)
    {
        this.adaptor = adaptor;
        reader = new GetNumber(adaptor.server);
    }

    public void setDatatype(short datatype)
    {
        reader.setDatatype(datatype);
    }

    public void setAddress(String address)
    {
        reader.setAddress(address);
    }

    public void setQuantity(short quantity)
    {
        setQuantity(quantity, quantity > 1);
    }

    public void setQuantity(short quantity, boolean array)
    {
        reader.setQuantity(quantity);
        this.array = array;
    }

    public void register()
    {
        adaptor.register(this);
    }

    public void deregister()
    {
        adaptor.deregister(this);
    }

    public boolean isRegistered()
    {
        return adaptor.isRegistered(this);
    }

    public Number getValue()
    {
        Number[] read = values;
        return read == null ? null : read[0];
    }

    public Number[] getValues()
    {
        return values;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    void read()
    {
        previous = values;
        try
        {
            values = reader.readValues();
        }
        catch (Exception e)
        {
            values = null;
        }
    }

    void fire()
    {
        Number[] read = values;
        if (read == null || Arrays.equals(previous, read))
        {
            return;
        }
        if (array)
        {
            support.firePropertyChange("values", previous, read);
        }
        else
        {
            support.firePropertyChange("value", previous == null ? null : previous[0], read[0]);
        }
    }
}
