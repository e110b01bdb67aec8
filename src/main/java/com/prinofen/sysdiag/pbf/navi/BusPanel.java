/*
 * Shows bus devices and updates itself from the monitor's property events. "Slave present"
 * rebuilds the device list from a Boolean array indexed by address, and "Slave status" sets each
 * node's state. "Present ref" shows a device identification, while "Bus disabled" and "Invalid"
 * clear every slave. The panel keeps its own listener Vector instead of the component's.
 * firePropertyChange copies that Vector under the panel's lock and calls the listeners after
 * releasing it, which is how "Back to module" reaches BusApplet.
 */
package com.prinofen.sysdiag.pbf.navi;

import com.prinofen.sysdiag.pbf.zoom.DeviceIdentification;
import com.prinofen.sysdiag.pbf.zoom.MonitorBus;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import rack.BusExplorer;

public class BusPanel extends BusExplorer implements PropertyChangeListener
{
    private static final long serialVersionUID = 1003688548874765162L;
    
    private Vector _changeListeners = new Vector();

    public BusPanel(
            MonitorBus   monitor, 
            int        deviceMax)
    {
        super(monitor, deviceMax);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();
        
        if ("Slave present".equals(name))
        {
            // Clearing first means a device missing from the new array disappears instead of
            // lingering from the previous event.
            removeAllSlave();
            Boolean[] newSlavePresence = (Boolean[]) evt.getNewValue();

            // Index 0 is never read, and each array index is used directly as the device address;
            // for [x, true, false, true] only devices 1 and 3 are added.
            for (int address = 1; address < newSlavePresence.length; address++)
            {
                // Each element is unboxed here, so a null entry would throw NullPointerException.
                if (newSlavePresence[address])
                {
                	addNewDevice(address);
                }
            }

            // The page is refreshed once after all devices are added, not once per device.
            updateCurrentPage();
        }
        
        else if ("Slave status".equals(name))
        {
            Boolean[] newSlaveStatus = (Boolean[]) evt.getNewValue();

            for (int address = 1; address < newSlaveStatus.length; address++)
            {
                // Every address from 1 up gets a state, true or false, in the same order as the
                // array.
                changeNodeState(address, newSlaveStatus[address]);
            }
        }
        
        else if ("Present ref".equals(name))
        {
        	DeviceIdentification id = (DeviceIdentification) evt.getNewValue();
        	setDeviceIdentification(id);
        }
        
        else if ("Bus disabled".equals(name))
        {
        	removeAllSlave(); 
        }
        
        else if ("Invalid".equals(name))
        {
        	removeAllSlave();
        }
        
        else
        {
         	// Unrecognised event names are only logged; the panel stays unchanged.
         	System.err.println("Unknown event type");
        }
    }

    public void setImage(Image image)
    {
    	Object button = find("returnToMaster");
        setIcon(button, "icon", image);
        // Clearing the text leaves the image as the button's only content.
        setString(button, "text", "");
    }

    public void throwBackToModule(){
    	firePropertyChange("Back to module", null, null);
    }
    
    public synchronized void addPropertyChangeListener(PropertyChangeListener l)
    {
        if (l == null) {
            return;
        }
        // Listeners can be added even when the list is null; a new Vector is created first.
        if (_changeListeners == null) {
            _changeListeners = new Vector();
        }
        _changeListeners.addElement(l);
    }
    
    public synchronized void removePropertyChangeListener(PropertyChangeListener l)
    {
        if (_changeListeners == null || l == null) {
            return;
        }
        _changeListeners.removeElement(l);
    }
    
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        if (_changeListeners == null) {
        return;
        }
        Vector v;
        synchronized(this) {
            // The snapshot lets listeners add or remove themselves during dispatch without
            // affecting this loop, and none of them is called while the panel's lock is held.
            v = (Vector)_changeListeners.clone();
        }
        PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (int i=0; i<v.size(); i++) {
            PropertyChangeListener client = (PropertyChangeListener)v.elementAt(i);
            client.propertyChange(evt);
        }
    }
}
