/*
 * Shows a CAN bus explorer inside the applet and connects it to a bus monitor built from the
 * applet's communication bean. init creates the monitor and the BusPanel and wires events both
 * ways: the monitor's events go to the panel, and the panel's events come back to this applet.
 * start registers the monitor and stop deregisters it. propertyChange only passes "Back to module"
 * up to this applet's own listeners, so init must run before start, stop or setImage.
 */
package com.prinofen.sysdiag.pbf.navi;

import com.prinofen.sysdiag.pbf.zoom.CommApplet;
import com.prinofen.sysdiag.pbf.zoom.MonitorBus;
import com.prinofen.sysdiag.pbf.zoom.MonitorCanBus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.beans.PropertyChangeEvent;

public class BusApplet extends CommApplet
{
    private static final long serialVersionUID = 1003688548874765162L;

    protected BusPanel    busPanel;
    protected MonitorBus  monitorBus = null;
    protected int         maxNumberOfDevices = 0;

    // ~ CONSTRUCTORS --------------------------------------------------------------------------------------------------------------------------
    public BusApplet(
            boolean  standalone, 
            CommApplet parent,
            int      deviceMax)
    {
        super(standalone, parent);
        setUseThinlet(true);
        // Kept only until init, where it sizes the BusPanel.
        maxNumberOfDevices = deviceMax;
    }

    // APPLET METHODS -------------------------------------------------
    @Override
    public void init()
    {
        super.init();
        setLayout(new BorderLayout());
        setSize(500, 1200);
        setBackground(Color.white);
        
        // monitor bus
        monitorBus = new MonitorCanBus(getComm());
        
        // bus explorer
        busPanel = new BusPanel(monitorBus, maxNumberOfDevices);
        busPanel.setLocation(0, 0);
        add(busPanel);
        busPanel.addPropertyChangeListener(this);
        ((MonitorCanBus) monitorBus).setMasterAddress(0, 0, 2);   
        // Bus events reach the panel only from here on, after it has been built and added.
        monitorBus.addPropertyChangeListener(busPanel);
    }

    public void start()
    {
        validate();
        repaint();
        super.start();
        // Registering the monitor uses the monitorBus created in init.
        monitorBus.register();
    }

    public void stop()
    {
        super.stop();
        monitorBus.deregister();
    }

    public void setImage(Image image)
    {
        busPanel.setImage(image);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("Back to module"))
        {
            // Old and new values are both null because only the event name carries meaning for
            // listeners.
            firePropertyChange("Back to module", null, null);
        }
    }
}
