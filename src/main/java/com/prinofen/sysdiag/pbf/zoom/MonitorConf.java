package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the monitors of the zoom views. While registered, a background thread calls action() a
 * few times a second, then callback() when action() returned true. A monitor that throws is
 * stopped for that cycle, so its listeners are told the data is gone.
 */
public abstract class MonitorConf implements Monitorable, Runnable
{
    private static final long CYCLE_MILLIS = 250;

    protected ClientHandlerInterface server;
    private final PBFCommBean comm;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private volatile Thread engine;

    public MonitorConf(PBFCommBean bean)
    {
        comm = bean;
        server = bean.getServer();
    }

    public PBFCommBean getComm()
    {
        return comm;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    public synchronized void register()
    {
        if (engine == null)
        {
            engine = new Thread(this, getClass().getName());
            engine.setDaemon(true);
            engine.start();
        }
    }

    /**
     * Stops the polling and waits for the cycle under way, so nothing is fired after this returns.
     */
    public void deregister()
    {
        Thread polling;
        synchronized (this)
        {
            polling = engine;
            engine = null;
        }
        if (polling != null && polling != Thread.currentThread())
        {
            try
            {
                polling.join(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void run()
    {
        Thread polling = Thread.currentThread();
        while (engine == polling)
        {
            try
            {
                if (action() && engine == polling)
                {
                    callback();
                }
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                stop();
            }
            try
            {
                Thread.sleep(CYCLE_MILLIS);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
