package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.ClientHandlerInterface;

import java.util.Vector;

/**
 * Stand-in for the PLC communication library (see README): polls the registered monitors of one
 * PLC a few times a second on one background thread. Each cycle reads every monitor first, then
 * lets each fire what changed, so a listener sees the values of the whole cycle.
 */
public class Adaptor implements Runnable
{
    private static final long CYCLE_MILLIS = 250;

    final ClientHandlerInterface server;
    private final Vector monitors = new Vector();
    private Thread engine;

    public Adaptor(ClientHandlerInterface server)
    {
        this.server = server;
    }

    synchronized void register(MonitorNumber monitor)
    {
        if (!monitors.contains(monitor))
        {
            monitors.addElement(monitor);
        }
        if (engine == null)
        {
            engine = new Thread(this, "Adaptor");
            engine.setDaemon(true);
            engine.start();
        }
    }

    synchronized void deregister(MonitorNumber monitor)
    {
        monitors.removeElement(monitor);
    }

    synchronized boolean isRegistered(MonitorNumber monitor)
    {
        return monitors.contains(monitor);
    }

    public void run()
    {
        while (true)
        {
            MonitorNumber[] cycle;
            synchronized (this)
            {
                if (monitors.isEmpty())
                {
                    engine = null;
                    return;
                }
                cycle = (MonitorNumber[]) monitors.toArray(new MonitorNumber[0]);
            }
            for (int i = 0; i < cycle.length; i++)
            {
                cycle[i].read();
            }
            for (int i = 0; i < cycle.length; i++)
            {
                try
                {
                    cycle[i].fire();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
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
