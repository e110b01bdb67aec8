package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.MonitorNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.beans.PropertyChangeEvent;

/**
 * This is the CPU zoom view applet class.
 *
 */
public class CPUApplet extends ModuleApplet {
    private static final long serialVersionUID = 1003688548874765162L;
    LedPanel ledPanel;

    MonitorNumber monitorClock = null;
    MonitorCPU monitorCPU = null;

    protected CPUPanel cpuPanel;

    /**
     * Constructor of the class
     */
    public CPUApplet () {
    }

    /**
     * Constructor
     * @param standalone running in standalone mode
     * @param parent
     */
    public CPUApplet (boolean standalone, CommApplet parent) {
        // The standalone flag and parent go to ModuleApplet; this view renders with Thinlet.
        super (standalone, parent);
        setUseThinlet(true);
    }

    public void init () {
        // Set before super.init() so it is in effect during base initialisation.
        super.setBacklinkToDisplay(false);
        super.init();

        setLayout (new BorderLayout ());

        this.setSize(1200, 500);
        this.setBackground(Color.white);

        String []leds = {localStrings.getString("LED_RUN"),
                localStrings.getString("LED_ERR"),
                localStrings.getString("LED_I/O")};

        Color [] colors = {Color.green, Color.red, Color.red};

        ledPanel = new LedPanel (leds, colors, localStrings);

        // The LED panel follows the module's property changes.
        module.addPropertyChangeListener(ledPanel);

        ledPanel.setLocation(90,0);
        add(ledPanel);

        //initialise monitor pour la date
        monitorClock = new MonitorNumber(this.getComm().getAdaptor());
        // Reads two values starting at %SD50; CPUPanel.extractDate takes the first as the time
        // word and the second as the date word.
        monitorClock.setDatatype((short)6);
        monitorClock.setQuantity((short)2);
        monitorClock.setAddress("%SD50");

        //initialise monitor systemBits
        monitorCPU = new MonitorCPU(this.getComm());

        // Panneau des proprietes du module
        cpuPanel = new CPUPanel(monitorClock);
        cpuPanel.setLocation(5,115);
        add(cpuPanel);
        // Listener
        cpuPanel.addPropertyChangeListener(this);

        // register listeners
        monitorClock.addPropertyChangeListener(cpuPanel);
        // Both monitors push values to cpuPanel, but they only begin once start() registers them.
        monitorCPU.addPropertyChangeListener(cpuPanel);
    }

    public void setImage (Image image)
    {
        cpuPanel.setImage(image);
    }

    /**
     * Start the applet, register the listener
     */
    public void start () {

        validate();
        repaint();
        
        // Monitors are registered only in start and dropped in stop, so nothing is polled while
        // the applet is stopped.
        monitorClock.register();
        monitorCPU.register();
        super.start();
    }

    /**
     * Stop the applet, remove the listeners
     */
    public void stop () {
        super.stop();
        if (monitorClock.isRegistered()) {
            monitorClock.deregister();
        }
        monitorCPU.deregister();
    }

    /**
     * Listener interface definition
     */
    public void propertyChange ( PropertyChangeEvent evt ) {
        // Only these two panel requests are passed on to the applet's own listeners, without
        // values; other events are ignored.
        String property = evt.getPropertyName();

        if (property.equals("Back to rack")) {
            this.firePropertyChange("Back to rack", null, null);
        } else if (property.equals("Bus Explorer")) {
            this.firePropertyChange("Bus Explorer", null, null);
        }
    }
}
