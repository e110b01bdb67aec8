package com.prinofen.sysdiag.pbf.zoom;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base of the diagnostic applets. A standalone applet makes the link to the PLC of its code base;
 * the others share their parent's.
 */
public class CommApplet extends Applet implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    protected boolean standalone = true;
    protected CommApplet parent;
    protected boolean useThinlet;
    private PBFCommBean comm;

    public CommApplet()
    {
    }

    public CommApplet(boolean standalone, CommApplet parent)
    {
        this.standalone = standalone;
        this.parent = parent;
    }

    public void init()
    {
        if (comm == null)
        {
            comm = standalone ? new PBFCommBean(getCodeBase()) : parent.getComm();
        }
    }

    public PBFCommBean getComm()
    {
        return comm;
    }

    public void setUseThinlet(boolean useThinlet)
    {
        this.useThinlet = useThinlet;
    }

    /**
     * Hands the event, as it is, to this applet's property change listeners.
     */
    public void firePropertyChange(PropertyChangeEvent evt)
    {
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].propertyChange(evt);
        }
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
    }
}
