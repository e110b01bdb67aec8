/*
 * Shows CPU module properties in a Thinlet form loaded from CPUZoom.xml and updates each field
 * from property-change events, which CPUApplet sends from its clock monitor and its MonitorCPU.
 * propertyChange chooses a conversion by the event name and writes the result into the form
 * component of the same name. A values event carries no date itself: extractDate reads two BCD
 * words from the clock monitor given to the constructor. The panel also fires Back to rack and Bus
 * Explorer events to its own listeners, which CPUApplet passes on.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.MonitorNumber;
import com.prinofen.misc.GlobalConfig;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * Panel for displaying the properties of the CPU module in the Zoom view.
 * The decorator sets the value of each module property in the thinlet file
 * by using its name.
 *
 */
public class CPUPanel extends Thinlet
implements PropertyChangeListener {
	private static final long serialVersionUID = 1003688548874765162L;

	protected MonitorNumber monitorClock = null;

	//Listener interface
	private Vector _changeListeners = new Vector();

	/**
	 * Resource keys indexed by the processor state code, so only codes 0 to 7 convert; any other
	 * code throws ArrayIndexOutOfBoundsException.
	 */
	protected static final String[] RESOURCE_KEY = {"ProcStateNoConf",
		"ProcStateIdle",
		"ProcStateStop",
		"ProcStateRun",
		"ProcStateHalt",
		"ProcStateInit",
		"ProcStateError",
		"ProcStateLoader"};
	
	/**
	 * Every field blanked by an Invalid event; each name must exist in CPUZoom.xml, because
	 * resetFields passes the find result to setString without a check.
	 */
	protected static final String[] FIELD_NAMES = { "Proc RAM Size", "Proc Internal Fw Version", "Proc Hard ID", "Proc State", "Proc Faults",	"values",
					"Card Size", "Card Protected", "Card App diff", "Card Disabled", "Card backup", 
					"Signature CID", "Signature MID", "Signature AID", "Signature LID", "Signature DID",
					"App Name", "App Version", "App Creation", "App Modification", "App Autorun", "App RAZ MW",	"App Upload","App Section Protected",
					"App Diagnostic", "App Evt Disabled", "App Nb forced bit", "App Ana Ch Forced" };


	public CPUPanel(MonitorNumber monitorClock) {
		try {
			initThinletGraphics();
		} catch (Exception ex) {
			System.err.println("Exception" + ex + "/n");
			ex.printStackTrace();
		}

		// Stored after the form is built and first read when a values event arrives.
		this.monitorClock = monitorClock;
	}

	public void setImage(Image image) {
		Object componentsImg = find("returnToRack");
		setIcon(componentsImg,"icon", image);
		setString(componentsImg,"text", "");
	}
	
	protected void setValue(String fieldId, String fieldContent){
		Object field = find(fieldId);
		if (null != field) {
			setString(field,"text", fieldContent);
		}	
	}


	public void propertyChange(PropertyChangeEvent evt){
		String property = evt.getPropertyName();

		if ("Invalid".equals(property))	{
			resetFields();
		}
		else if ("Proc Faults".equals(property)) {
			// Add 0 to have 4 characters
			String str = Integer.toHexString(((Integer) evt.getNewValue()).intValue());
			// Same four-digit padding as the hex text: 42 gives 0x002a. The binary tooltip is not
			// padded, so 42 shows as 101010.
			while (4 > str.length()) {
				str = "0" + str;
			}

			setValue(property, "0x" + str);

			//Activate tooltips
			Object field = find(property);
			// Tool tip gives binary info
			setString(field,"tooltip", Integer.toBinaryString(((Integer) evt.getNewValue()).intValue()));
		}
		else if ("Proc Internal Fw Version".equals(property)) {
			// The new value is a decimal string shown in hex, so 255 becomes ff; a non-numeric
			// string throws NumberFormatException.
			setValue(property, Integer.toHexString(new Integer((String) evt.getNewValue()).intValue()));
		}		
		else if ("Proc Hard ID".equals(property)) {
			byte bytes[] = (byte[])evt.getNewValue();
			System.out.println("HW Id : " + bytes[0] + bytes[1] + bytes[2] + bytes[3]);
			
			
			// Writes each nibble of the four bytes as the character 0x30 plus its value, with a
			// dash (0x2D) after the second byte: bytes 0x12, 0x34, 0x56, 0x78 give 1234-5678.
			// Nibbles above 9 become the ASCII characters that follow 9, not hex letters. The
			// array must hold at least four bytes.
			byte id[] = new byte[9];
			id[0] = (byte) (((bytes[0] >> 4) & 0xf) + 0x30);
			id[1] = (byte) ((bytes[0] & 0xf) + 0x30);
			id[2] = (byte) (((bytes[1] >> 4) & 0xf) + 0x30);
			id[3] = (byte) ((bytes[1] & 0xf) + 0x30);
			id[4] = 0x2D;
			id[5] = (byte) (((bytes[2] >> 4) & 0xf) + 0x30);
			id[6] = (byte) ((bytes[2] & 0xf) + 0x30);
			id[7] = (byte) (((bytes[3] >> 4) & 0xf) + 0x30);
			id[8] = (byte) ((bytes[3] & 0xf) + 0x30);
	
			setValue(property, new String(id));
		}
		else if ("Proc State".equals(property)) {
			setValue(property, convertProcState(((Integer) evt.getNewValue()).intValue()));	
		}
		else if ("values".equals(property)) {
			extractDate(property);	
		}
		else {
			if (evt.getNewValue() instanceof Boolean) {
				ResourceBundle lang =ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale());
				Boolean b = (Boolean)evt.getNewValue();
				String valueStr = lang.getString(b.booleanValue() == true ? "True" : "False");
				setValue(property, valueStr);
				
				// When the card is disabled, its size, protection, difference and backup fields
				// are blanked as well.
				if ("Card Disabled".equals(property) && ((Boolean)evt.getNewValue()).booleanValue()) {
					setValue("Card App diff", "*****");
					setValue("Card backup", "*****");
					setValue("Card Size", "*****");
					setValue("Card Protected", "*****");
					
				}
			}
			else {
				// Other values are shown trimmed through toString; a null new value throws
				// NullPointerException.
				setValue(property, evt.getNewValue().toString().trim());
			}			
		}
	}

	protected String convertProcState(int index) {
		ResourceBundle lang =ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale());

		return lang.getString(RESOURCE_KEY[index]);
	}	
	private void resetFields() {
		for (int it = 0; it < FIELD_NAMES.length; it++)
			setString(find(FIELD_NAMES[it]),"text", "*****");
	}

	private void extractDate(String property ){

		Number[] dates = null;

		// Clock values are BCD coded: first word holds the time, second word the date
		long timeWord = 0;
		long dateWord = 0;

		// Needs a non-null monitor whose values hold at least two numbers, time word first.
		dates = monitorClock.getValues();

		timeWord = dates[0].longValue();
		dateWord = dates[1].longValue();


		// Each group of four bits is one decimal digit: the top four digits of the date word are
		// the year, then come month and day. The month is reduced by 1 because GregorianCalendar
		// months start at 0, so month digits 12 give 11.
		int year = (int)((dateWord &0xf0000000)>>28)*1000 + (int)((dateWord &0xf000000)>>24)*100 + (int)((dateWord &0xf00000)>>20)*10 + (int)((dateWord &0xf0000)>>16);
		int month = (int) ((dateWord &0xf000)>>12)*10 + (int)((dateWord &0xf00)>>8) - 1;
		int date = (int)((dateWord &0xf0 )>>4)*10 +(int) (dateWord &0xf);

		// The time word holds hour, minute and second digits in its upper 24 bits, and its lowest
		// byte is ignored: 0x14305900 gives 14, 30 and 59.
		int hour = (int)((timeWord &0xf0000000)>>28)*10 +(int) ((timeWord &0xf000000)>>24);
		int minute = (int)((timeWord &0xf00000)>>20)*10+ (int)((timeWord &0xf0000)>>16);
		int second = (int) ((timeWord &0xf000)>>12)*10 + (int)((timeWord &0xf00)>>8);

		// The calendar is lenient, so digits out of range roll over into the next field instead of
		// failing.
		GregorianCalendar gc = new GregorianCalendar(year, month, date, hour, minute, second);
		// Long date and medium time in the JVM default locale, not the configured one.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		format.setCalendar(gc);

		setValue(property, format.format(gc.getTime()));
	}


	/***************************************************************************
	 * Procedures for listener management
	 **************************************************************************/
	/**
	 * Add a ChangeListener
	 * @param l
	 */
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
			// Copying under the lock lets listeners run outside it and lets them change the list
			// during dispatch.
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
		// CPUApplet forwards this event and Bus Explorer to its own listeners.
		this.firePropertyChange( "Back to rack", null, null);
	}

	/**
	 * Send open bus event
	 */
	public void throwOpenBus()	{
		this.firePropertyChange( "Bus Explorer", null, null);
	}

	private void initThinletGraphics(){
		try {
			// The bundle must be set before parse so the XML labels are localized.
			ResourceBundle rb  = ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale());

			setResourceBundle(rb);
			add(parse("CPUZoom.xml"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// Shows the panel alone in a 700 by 700 frame, with no clock monitor.
		CPUPanel panel = new CPUPanel(null);
		new FrameLauncher("BusExplorer", panel, 700, 700);
	}
}
