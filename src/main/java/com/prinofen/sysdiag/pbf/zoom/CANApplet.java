/*
 * Shows a zoomed CANopen module: an LED panel driven by module property changes, and a CANPanel
 * fed by a MonitorCanMaster addressed at the module's rack and slot. init must run before start
 * and stop, since it creates the monitor that they register and deregister. The applet listens to
 * its panel, forwards "Back to rack" and "Bus Explorer" as its own property changes, and turns
 * "Reset counter" into a reset request on the monitor.
 */
package com.prinofen.sysdiag.pbf.zoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.beans.PropertyChangeEvent;

/**
 * CANopen module zoomed applet.
 */
public class CANApplet extends ModuleApplet {
	/**
	 * Led Panel
	 */
	LedPanel ledPanel;
	protected CANPanel canPanel;
	private MonitorCanMaster monitorCanMaster;
	
	public CANApplet() {
		super();
	}
	
	public CANApplet(boolean standalone, CommApplet parent) {
		super(standalone, parent);
		setUseThinlet(true);
	}
	
	public void init() {
		super.setBacklinkToDisplay(false);
		super.init();  
		setLayout (new BorderLayout());
		setSize (1200, 500);
		setBackground(Color.white);
		
		String[] module_image_labels = {localStrings.getString("LED_RUN"), localStrings.getString("LED_ERR"), localStrings.getString("LED_I/O")};
		Color[] module_image_colors = {Color.green, Color.red, Color.red};
		ledPanel = new LedPanel(module_image_labels,module_image_colors, localStrings);
		module.addPropertyChangeListener(ledPanel);
		ledPanel.setLocation(90, 0);
		add (ledPanel);
		
		canPanel = new CANPanel();
		canPanel.setLocation(5, 115);
		add (canPanel);
		canPanel.addPropertyChangeListener(this);
		
		monitorCanMaster = new MonitorCanMaster (getComm());
		monitorCanMaster.setAddress(rack, slot, 2);	
		monitorCanMaster.addPropertyChangeListener(canPanel);
	}

    public void setImage (Image image){
		canPanel.setImage(image);
	}

    public void start() {
		// The monitor is registered before the base start runs, and stop deregisters it only after
		// the base stop.
		monitorCanMaster.register();
		validate();
		repaint();
		super.start();
	}

	public void stop(){
		super.stop();
		monitorCanMaster.deregister();
	}

	// ******************************************************************
	// ******************************************************************
	//                           Reflexivite
	// ******************************************************************
	// ******************************************************************
	
	public void propertyChange (PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		
		// Events are matched by name; any other property name is ignored.
		if (property.equals("Back to rack"))
			firePropertyChange("Back to rack", null, null);
		else if (property.equals("Bus Explorer"))
			firePropertyChange("Bus Explorer", null, null);
		else if (property.equals("Reset counter"))
			monitorCanMaster.setResetCounter(true);
	}
}
