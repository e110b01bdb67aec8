/*
 * Builds the zoom view of an Ethernet module. It holds an LED panel fed by the module, an NOEPanel
 * showing the diagnostics, and a MonitorEthMaster that feeds that panel. The panel sends "Back to
 * rack" and "Reset" events back to the applet, which forwards the first and turns the second into
 * a counter reset. The monitor is created in init and registered in start, so init must run first.
 */
package com.prinofen.sysdiag.pbf.zoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.beans.PropertyChangeEvent;

public class NOEApplet extends ModuleApplet {

  private static final long    serialVersionUID = 1003688548874765162L;
  LedPanel ledPanel;

  MonitorEthMaster            ethMonitor           = null;
  protected NOEPanel               noePanel;

  public NOEApplet() {
  }

  /**
   * Constructor for class NOEApplet.
   * @param standalone running in standalone mode
   * @param parent PLCconfiguration Applet
   */
  public NOEApplet(boolean standalone, CommApplet parent) {
    super(standalone, parent);
    setUseThinlet(true);
  }

  /**
   * Initialization of ModuleApplet
   */
  public void init() {
    super.setBacklinkToDisplay(false);
    super.init();
    setLayout(new BorderLayout());
    setSize(1200, 500);
    setBackground(Color.white);
    Color[] ledColor;
    String[] ledLabels;

    ledLabels = new String[] { localStrings.getString("LED_RUN"), localStrings.getString("LED_ERR") };
    ledColor = new Color[] { Color.green, Color.red };
    ledPanel = new LedPanel(ledLabels, ledColor, localStrings);
    module.addPropertyChangeListener(ledPanel);
    ledPanel.setLocation(90, 0);
    add(ledPanel);

    noePanel = new NOEPanel();
    noePanel.setLocation(5, 115);
    add(noePanel);
    noePanel.addPropertyChangeListener(this);
    
    // Uses the rack, slot and channel held when init runs; setModuleAddress replaces them later.
    ethMonitor = new MonitorEthMaster(getComm());
    ethMonitor.setAddress(rack, slot, channel);
    ethMonitor.addPropertyChangeListener(noePanel);   
  }

  public void setModuleAddress(int r, int s, int c) {
    bus = false;
    rack = r;
    slot = s;
    channel = c;
    module.setAddress(r, s);
    // ethMonitor is created in init, so calling this earlier throws NullPointerException.
    ethMonitor.setAddress(r, s, c);
  }

  /*
   * (non-Javadoc)
   * @see com.prinofen.sysdiag.pbf.zoom.ModuleApplet#setImage(java.awt.Image)
   */
  public void setImage(Image image) {
    noePanel.setImage(image);
  }

  public void start() {
    validate();
    repaint();
    // The monitor starts polling before the base start runs, and stop undoes the steps in reverse
    // order.
    ethMonitor.register();
    super.start();
  }

  public void stop() {
    super.stop();
    ethMonitor.deregister();
  }

  /*
   * (non-Javadoc)
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent pce) {
    String sp = pce.getPropertyName();
    if (sp.equals("Back to rack")) {
      firePropertyChange("Back to rack", null, null);
    } else if(sp.equals("Reset")){
      // This only sets the flag; the reset is written on the monitor's next action call.
      ethMonitor.setResetCounter(true);
    } 
  }
}
