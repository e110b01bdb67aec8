/*
 * Shows the Ethernet module diagnostics in a Thinlet layout parsed from NOEZoom.xml. Each property
 * event from the monitor is written into the component whose name equals the property name.
 * Booleans are shown through localized "True"/"False" strings, and "Invalid" blanks every field
 * listed in FIELD_NAMES. The panel also keeps its own listener list and fires "Back to rack" and
 * "Reset" events to it.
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

public class NOEPanel extends Thinlet implements PropertyChangeListener {
  private static final long serialVersionUID = 1003688548874765162L;

  /**
   * Listeners for the panel's own events; add ignores null and allows the same listener to be
   * added twice.
   */
  private Vector _changeListeners = new Vector();

  protected final static String[] FIELD_NAMES = {
      // Parameter
      "Param IP address", "Device name", "Param net mask", "Mac address", "Param gateway",
      // Diagnostic
      "P502 msg status", "IO scanner status", "Global data status", "Email status", "FDR server status",
      // fault
      "Generic fault", "Eth interface disabled", "Duplicate IP add", "configuration mismatch", "Eth link disconnected", "Obtaining IP add",
      "Self-test fault", "Application fault",
      // stat
      "Nb P502 connexion", "Nb received Eth msg", "Nb filter Eth msg", "Nb dropped Eth msg",
      "Nb max received Eth msg", "Nb max filter Eth msg", "Nb max dropped Eth msg", "Nb max multicast msg", "Nb max broadcast msg", };

  public NOEPanel() {
    super();
    try {
      initThinletGraphics();
    } catch (Exception ex) {
      System.err.println("Exception" + ex + "/n");
      ex.printStackTrace();
    }
  }

  public void setImage(Image image) {
    Object returnToRack = find("returnToRack");
    setIcon(returnToRack, "icon", image);
    setString(returnToRack, "text", "");
  }

  protected void setValue(String fieldIdentifier, String value) {
    //Look for the field component
    Object field = find(fieldIdentifier);
    // A name with no matching component in the layout is ignored.
    if (null != field) setString(field, "text", value);
  }
  
  public void propertyChange(PropertyChangeEvent event) {
    String fieldName = event.getPropertyName();
    // Checked first because "Invalid" carries a null new value, which the toString branch below
    // would not accept.
    if ("Invalid".equals(fieldName)) {
      resetFields();
    } else {
      if (event.getNewValue() instanceof Boolean) {
        // Booleans are shown through the "True" and "False" keys of the resource bundle, looked up
        // with the configured locale.
        String stateString = (((Boolean) event.getNewValue()).booleanValue() ? "True" : "False");
        stateString = ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale()).getString(stateString);
        setValue(fieldName, stateString);       
      } else setValue(fieldName, event.getNewValue().toString().trim());        
    }
  }

  private void resetFields() {
    Object field = null;
    // Only names in FIELD_NAMES are blanked, so a component not listed there keeps its last value
    // after "Invalid".
    for (int f = 0; f < FIELD_NAMES.length; f++) {
      field = find(FIELD_NAMES[f]);
      if (null != field) setString(field, "text", "*****");
    }
  }

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if (listener == null) {
      return;
    }
    if (_changeListeners == null) {
      _changeListeners = new Vector();
    }
    _changeListeners.addElement(listener);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (_changeListeners == null || listener == null) { return; }
    _changeListeners.removeElement(listener);
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    Vector targets;
    if (_changeListeners == null) {
      return;
    }
    synchronized (this) {
      // The list is copied under the lock, so the loop below sees a fixed set of listeners.
      targets = (Vector) _changeListeners.clone();
    }
    PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
    // Dispatch runs outside the lock on the copy, so a listener may add or remove listeners while
    // it is notified.
    for (int i = 0; i < targets.size(); i++) {
      PropertyChangeListener target = (PropertyChangeListener) targets.elementAt(i);
      target.propertyChange(evt);
    }
  }

  public void throwBackToRack() {
    // NOEApplet passes this event on to its own listeners.
    firePropertyChange("Back to rack", null, null);
  }

  public void throwReset() {
    // NOEApplet turns this event into a one-shot counter reset on its MonitorEthMaster.
    firePropertyChange("Reset", null, null);
  }

  private void initThinletGraphics() {
    try {
      setResourceBundle(ResourceBundle.getBundle("com.prinofen.sysdiag.res.resources", GlobalConfig.getLocale()));
      // Any failure here is only printed, and the panel is left without the layout.
      Object desktop = parse("NOEZoom.xml");
      add(desktop);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  public static void main(String args[]) {
    //    Debug
    NOEPanel noePanel = new NOEPanel();

    // Shows the panel alone in a 700 by 700 frame, with no monitor attached, so the fields are
    // never filled.
    new FrameLauncher("NOE", noePanel, 700, 700);
  }

}
