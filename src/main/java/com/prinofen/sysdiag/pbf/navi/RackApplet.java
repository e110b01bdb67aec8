/*
 * Shows a rack panel whose analyser tracks modules and passes module selection out of the applet.
 * start creates the RackPanel on first call, choosing 1 slot when the PLC reference equals "BMX
 * P34 1000", ignoring case, and 3 otherwise. Later starts only resume that panel's analysis. stop
 * suspends it and destroy releases it. Panel events whose names begin with "Selected" are
 * forwarded to the applet's listeners, and any other event is treated as a slot to navigate to.
 */
package com.prinofen.sysdiag.pbf.navi;

import com.prinofen.factorycast.comm.umas.ClientHandler;
import com.prinofen.sysdiag.pbf.zoom.CommApplet;
import com.prinofen.sysdiag.pbf.zoom.PBFCommBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;

public class RackApplet extends CommApplet
{

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until the first start, because building it needs the PLC reference from the
     * communication bean.
     */
    protected RackPanel    rackPanel;

    // ~ CONSTRUCTORS --------------------------------------------------------------------------------------------------------------------------
    public RackApplet()
    {
    }

    public RackApplet(boolean standalone, CommApplet parent)
    {
        super(standalone, parent);
    }

    // ~ METHODS -------------------------------------------------------------------------------------------------------------------------------
    // APPLET METHODS -------------------------------------------------
    @Override
    public void init()
    {
        super.init();
        setLayout(new BorderLayout());
        setSize(1200, 500);
        setBackground(Color.white);
    }

    @Override
    public void start()
    {
        System.out.println("RackApplet : start");
        validate();
        repaint();
        super.start();
        // A restart resumes the panel of the first start and its analyser.
        if (rackPanel != null)
        {
            rackPanel.startAnalyse();
            return;
        }

        PBFCommBean app = getComm();
        
        // Check if the PLC reference is BMX P34 1000
        int slotMaxNb = 0;
        // The server must be a ClientHandler or this cast throws ClassCastException.
        if(((ClientHandler)app.getServer()).getPlcInfoUMAS().getReference().equalsIgnoreCase("BMX P34 1000")) {
        	slotMaxNb = 1;
        } else {
        	slotMaxNb = 3;
        }
        rackPanel = new RackPanel((short) 0, (short) 0, (short)slotMaxNb, app);
        rackPanel.setLocation(0, 80);
        add(rackPanel, BorderLayout.CENTER);
        // The applet hears the panel's events only once the panel is fully built and added.
        rackPanel.addPropertyChangeListener(this);
        rackPanel.startAnalyse();
    }

    @Override
    public void stop()
    {
        // rackPanel is only assigned in start, so stop expects start to have run first.
        rackPanel.stopAnalyse();
        super.stop();
    }
    
    @Override
    public void destroy() 
    {
    	if (rackPanel != null) {rackPanel.destroy();}
		super.destroy();
    }

    // EVENTS MANAGEMENT ---------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The superclass sees every event before the name is checked.
        super.propertyChange(evt);
        
        String property = evt.getPropertyName();
        if (property.startsWith("Selected"))                                                                                    // from any list when a node is selected
        {
        	firePropertyChange(evt);
        }
        else                                                                                                                    // from any list when a node has been left
        {
            // Every event whose name does not start with "Selected" must carry a Number;
            // shortValue keeps the low 16 bits, so 70000 becomes 4464.
            Number rackSlot = (Number) evt.getNewValue();
            rackPanel.go(rackSlot.shortValue());
        }
    }

    public void test()
    {
        // The fixed selection event goes straight to this applet's listeners without passing
        // through propertyChange.
        firePropertyChange(new PropertyChangeEvent(this, "Selected Module", null, "0-5-ETY410"));
    }
}
