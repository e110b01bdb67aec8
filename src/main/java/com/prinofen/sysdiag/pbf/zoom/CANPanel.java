/*
 * Shows CAN bus diagnostics in a Thinlet form loaded from CANZoom.xml and keeps it current from
 * property-change events. propertyChange picks a formatting by the event name and writes the text
 * into the form component of the same name, so the XML component names must match the event names.
 * The panel also keeps its own listener list and fires "Back to rack", "Reset counter" and "Bus
 * Explorer" events to it, each with null old and new values.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.misc.GlobalConfig;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.Vector;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class CANPanel extends Thinlet
implements PropertyChangeListener {
	private static final long serialVersionUID = 1003688548874765162L;

	// Listeners
	private Vector _changeListeners  = new Vector();


	public CANPanel() {
		try {
			// initThinletGraphics catches its own exceptions, so a missing bundle or XML leaves an
			// empty panel rather than reaching this handler.
			initThinletGraphics();
		} catch (Exception ex) {
			System.err.println("Exception" + ex + "/n");
			ex.printStackTrace();
		}
	}

	public void setImage(Image image) {
		// The image goes on the returnToRack component and its text is cleared so only the icon
		// shows.
		Object componentsImg = find("returnToRack");
		setIcon(componentsImg,"icon", image);
		setString(componentsImg,"text", "");
	}

	protected void setValue(String fieldId, String fieldContent) {
		// Unknown ids are ignored, so an event for a property with no matching component changes
		// nothing.
		Object field = find(fieldId);
		if (null != field)
			setString(field,"text", fieldContent);
	}

	public void propertyChange(PropertyChangeEvent evt ) {
		String property = evt.getPropertyName();

		if ("Invalid".equals(property))	{
			resetFields();
		}
		else if ("Master state".equals(property) ||
				"Com status".equals(property) ||
				"Event status".equals(property)) {
			// Add 0 to have 4 characters
			String str = Integer.toHexString(((Integer) evt.getNewValue()).intValue());
			// Pads the hex to four digits: a new value of 31 gives 1f, then 001f, shown as 0x001f.
			// Values above 0xFFFF or negative ones give more digits and get no padding.
			while (4 > str.length()) {
				str = "0" + str;
			}

			setValue(property, "0x" + str);

			//Activate tooltips
			Object field = find(property);
			// Tool tip gives binary info
			String tooltipsInfo = Integer.toBinaryString(((Integer) evt.getNewValue()).intValue());
			// Pads the binary tooltip to 16 digits, so 31 shows as 0000000000011111.
			while (16 > tooltipsInfo.length()) {
				tooltipsInfo = "0" + tooltipsInfo;
			}

			setString(field,"tooltip", tooltipsInfo);
		} else
		{
			if ("Bus enabled".equals(property)) {
				// Bus enabled drives the busButton enabled state instead of a text field; its new
				// value must be a Boolean.
				setBoolean(find("busButton"),"enabled", ((Boolean)evt.getNewValue()).booleanValue());
			} else {
				if (evt.getNewValue() instanceof Boolean) {
					// Booleans are shown through the localized True and False resource strings.
					ResourceBundle lang =ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale());
					Boolean bool = (Boolean)evt.getNewValue();
					String valueStr = lang.getString(bool.booleanValue() == true ? "True" : "False");
					setValue(property, valueStr);
				} else {
					// Any other value is shown with toString, so a null new value here throws
					// NullPointerException.
					setValue(property, evt.getNewValue().toString());
				}
			}
		}
	}

	private void resetFields() {
		// Each name is looked up and passed to setString without a null check, so every listed
		// name must exist in CANZoom.xml.
		final String[] fieldNames ={ "Master state", "Generic error", "Com status",
				"Hardware error", "Event status",  "Software error", "Operational", "Com error", "Slave error",
				"Protocol error", "External error", "Device-specific", "Min cycle",  "Current cycle", "Max cycle"};

		for (int it = 0; it < fieldNames.length; it++)
			setString(find(fieldNames[it]),"text", "*****");
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (l == null) {
			return;
		}
		if (_changeListeners == null) {
			_changeListeners = new Vector();
		}
		_changeListeners.addElement(l);
	}



	/**
	 * Remove ChangeListener
	 * @param l
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		if (_changeListeners == null || l == null) {
			return;
		}
		_changeListeners.removeElement(l);
	}



	/**
	 * Fire event to listener
	 * @param name : Event name
	 * @param oldValue : Old value
	 * @param newValue : New value
	 */
	public void firePropertyChange(String name,
			Object oldValue,
			Object newValue) {

		// Nothing to do if no listeners.
		if (_changeListeners == null) {
			return;
		}

		Vector targets = null;
		// Clone vector to insure objects integrity
		synchronized (this) {
			// The copy lets a listener add or remove listeners during dispatch without changing
			// the loop in progress, and the lock is held only for the copy so listeners run
			// outside it.
			targets = (Vector) _changeListeners.clone();
		}

		PropertyChangeEvent evt = new PropertyChangeEvent(this, name,
				oldValue, newValue);
		// Call listeners
		for (int i = 0; i < targets.size(); i++) {
			((PropertyChangeListener)targets.elementAt(i)).propertyChange(evt);
		}
	}

	/**
	 * Send back to rack event
	 */
	public void throwBackToRack()	{
		// All three events carry null old and new values; listeners tell them apart only by name.
		this.firePropertyChange( "Back to rack", null, null);
	}

	/**
	 * Send reset counter event
	 */
	public void throwResetCounter()	{
		this.firePropertyChange( "Reset counter", null, null);
	}

	/**
	 * Send open bus event
	 */
	public void throwOpenBus()	{
		this.firePropertyChange( "Bus Explorer", null, null);
	}

	private void initThinletGraphics(){
		try {
			// The XML labels are localized from this bundle with the configured locale, so it must
			// be set before parse.
			ResourceBundle rb  = ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale());

			setResourceBundle(rb);
			add(parse("CANZoom.xml"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		CANPanel panel = new CANPanel();
		// Shows the panel alone in a 700 by 700 frame.
		new FrameLauncher("CAN", panel, 700, 700);
	}
}
