/*
 * Polls the diagnostic image of one CAN master channel and turns it into named property-change
 * events: master state, error codes, cycle times, a count of slaves in error and bus counters.
 * action reads the channel image, and writes a reset image when one was requested. callback then
 * compares the new image with the previous one and fires only the values that changed, or
 * "Invalid" when data is lost. A second monitor, busAnalysis, delivers five bus counters through
 * propertyChange, which republishes them under their own names. action must run before callback,
 * because callback works on the newImage that action leaves behind.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.MonitorNumber;
import com.prinofen.factorycast.comm.xbf.DataChannelImage;
import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * Class to monitor a canMaster diagnostic messages.
 */
public class MonitorCanMaster extends MonitorConf implements PropertyChangeListener, Serializable {

  private static final long  serialVersionUID = 1356769835790373622L;
  /**
   * Previous image used for change detection; when it is null, the next valid image is published
   * in full.
   */
  DataChannelImage           oldImage;
  DataChannelImage           newImage;

  short                      rack;
  short                      module;
  short                      channel;
  /**
   * Last published slave-error count; -1 forces the next pass to fire "Slave error" even when the
   * count is 0.
   */
  int                        oldNbSlavesInError = -1;

  /** Monitor Object that holds the bus counters and bus diagnostic. */
  private MonitorNumber      busAnalysis;

  /** Flag indicating this monitor shall reset its internal diagnostic. */
  private boolean            resetCounter       = false;
  /**
   * Shared by every instance and built on the first reset request; it holds only a one-element
   * percentQW array.
   */
  private static DataChannelImage resetImage;

  /**
   * Constructor for class MonitorCanMaster.
   * @param bean device server bean
   */
  protected MonitorCanMaster(PBFCommBean bean) {
    super(bean);
    // Starting with a non-null image makes a failed first poll fire "Invalid" at once.
    oldImage = new DataChannelImage();

    busAnalysis = new MonitorNumber(bean.getAdaptor());
    busAnalysis.setDatatype((short) 4);
    busAnalysis.setQuantity((short) 5, true);
    busAnalysis.setAddress("%SW155");
    // The bus counters arrive through propertyChange on their own schedule, not through action and
    // callback.
    busAnalysis.addPropertyChangeListener(this);
  }

  /**
   * Method for module address configuration (direct events)
   * @param rack rack position
   * @param module slot position
   * @param channel channel number
   */
  public void setAddress(int rack, int module, int channel) {
    this.rack = (short) rack;
    this.module = (short) module;
    this.channel = (short) channel;
  }

  public boolean action() {
    try {
      PremiumIOInterface piface = (PremiumIOInterface) server.getExtension(PremiumIOInterface.class);
      newImage = piface.getChannelDataImage(rack, module, channel, (short) 72,false /*bitmap*/);
      // If we have to, reset diagnostic
      if (resetCounter) {
        // The flag is cleared before the write, so each request leads to one attempt only, even if
        // setChannelDataImage throws.
        resetCounter = false;
        if(resetImage==null) {
          int percentQW[] ={14} ;
          resetImage = new DataChannelImage();
          resetImage.setPercentQW(percentQW);
        }
        // The write follows the read, so the image fetched in this same call still shows the
        // values from before the reset.
        piface.setChannelDataImage(rack, module, channel, resetImage);
      }
    } catch (Exception e) {
      // Any failure, including a null or wrongly typed extension, is handled like a timeout.
      newImage = null;
    }
    if (newImage == null) { // timeout
      // Only the first failure after data was held fires "Invalid"; fireError nulls oldImage, so
      // repeated timeouts stay silent.
      if (oldImage != null) {
        fireError();
      }
      return false;
    }
    return true;
  }

  /**
   * If errors, clear all properties
   */
  private void fireError() {
    oldNbSlavesInError = -1;
    oldImage = null;
    firePropertyChange("Invalid", null, null);
  }

  /**
   * Method for async path: retrieve data fill the interface
   */
  public boolean callback() {
    if (newImage == null || !newImage.getDataValidity()) { // error, timeout, server
      // down, etc
      if (oldImage != null && oldImage.getDataValidity()) { // reactive update if old
        // data available
        fireError();
      }
    } else if (oldImage == null || !oldImage.getDataValidity()) { // invalid
      // -> valid: an invalid old image is dropped, so every property is published again
      oldImage = null;
      fireProperties();
    } else if (!newImage.equals(oldImage)) { // last data modified
      fireProperties();
    }
    // Stored even when null or invalid, so the next valid image takes the invalid-to-valid branch
    // and is published in full.
    oldImage = newImage;
    return true;
  }

  public void stop() {
    fireError();
  }

  /**
   * Processes data image and fires corresponding properties change.
   */
  private void fireProperties() {
    try {
      // Get DataImage values
      int percentIW[] = newImage.getPercentIW();
      int percentMW[] = newImage.getPercentMWStatus();
      int oldPercentIW[], oldPercentMW[];
      if (oldImage == null) {
        oldPercentIW = null;
        oldPercentMW = null;
      } else {
        oldPercentIW = oldImage.getPercentIW();
        oldPercentMW = oldImage.getPercentMWStatus();
      }
      // Fire corresponding properties change
      if (oldPercentIW == null || percentIW[1] != oldPercentIW[1]) {
        firePropertyChange("Master state", null, new Integer(percentIW[1]));
      }
      if (oldPercentIW == null || percentIW[0] != oldPercentIW[0]) {
        firePropertyChange("Com status", null, new Integer(percentIW[0]));
      }
      if (oldPercentIW == null || percentIW[2] != oldPercentIW[2]) {
        firePropertyChange("Event status", null, new Integer(percentIW[2]));
      }
      if (oldPercentIW == null || percentIW[59] != oldPercentIW[59]) {
        firePropertyChange("Min cycle", null, new Integer(percentIW[59]));
      }
      if (oldPercentIW == null || percentIW[60] != oldPercentIW[60]) {
        firePropertyChange("Current cycle", null, new Integer(percentIW[60]));
      }
      if (oldPercentIW == null || percentIW[61] != oldPercentIW[61]) {
        firePropertyChange("Max cycle", null, new Integer(percentIW[61]));
      }
      if (oldPercentMW == null || percentMW[1] != oldPercentMW[1]) {
        firePropertyChange("Generic error", null, new Integer(percentMW[1]));
      }
      if (oldPercentMW == null || percentMW[2] != oldPercentMW[2]) {
        firePropertyChange("Hardware error", null, new Integer(percentMW[2]));
      }
      if (oldPercentMW == null || percentMW[3] != oldPercentMW[3]) {
        firePropertyChange("Software error", null, new Integer(percentMW[3]));
      }
      if (oldPercentMW == null || percentMW[4] != oldPercentMW[4]) {
        firePropertyChange("Com error", null, new Integer(percentMW[4]));
      }
      if (oldPercentMW == null || percentMW[5] != oldPercentMW[5]) {
        firePropertyChange("Protocol error", null, new Integer(percentMW[5]));
      }
      if (oldPercentMW == null || percentMW[6] != oldPercentMW[6]) {
        firePropertyChange("External error", null, new Integer(percentMW[6]));
      }
      if (oldPercentMW == null || percentMW[7] != oldPercentMW[7]) {
        firePropertyChange("Device-specific", null, new Integer(percentMW[7]));
      }
      // "Operational" is true when bit 0 of percentMW[0] is clear. "Bus enabled" also needs bit 2
      // (value 4) of percentIW[0] clear, so it is fired here and again below when either input
      // changes; both may fire in one pass.
      if (oldPercentMW == null || (percentMW[0] & 1) != (oldPercentMW[0] & 1)) {
        firePropertyChange("Operational", null, new Boolean((percentMW[0] & 1) == 0));
        firePropertyChange("Bus enabled", null, new Boolean((percentMW[0] & 1) == 0 && (percentIW[0] & 4) == 0));
      }
      // count slaves in error
      int nbSlaves = 0;
      // Walks 8 words of 16 bits, that is 128 positions (i*16+j), and skips position 0, so 127 are
      // checked. A position counts when its bit is 1 in words 3 to 10 and 0 in words 35 to 42.
      for (int i = 0; i < 8; i++) { // 8 addresses
        for (int j = 0; j < 16; j++) { // 16 bits
          if (i == 0 && j == 0) { // ignore address 0
            continue;
          }
          // Example: percentIW[3] = 0x0006 and percentIW[35] = 0x0004 give one slave (bit 1); bit
          // 2 is excluded because word 35 has it set.
          if (((percentIW[i + 35] >>> j) & 1) == 0 && ((percentIW[i + 3] >>> j) & 1) == 1) {
            nbSlaves++;
          }
        }
      }
      if (nbSlaves != oldNbSlavesInError) {
        oldNbSlavesInError = nbSlaves;
        firePropertyChange("Slave error", null, new Integer(nbSlaves));
      }
      if (oldPercentIW == null || (percentIW[0] & 4) != (oldPercentIW[0] & 4)) {
        firePropertyChange("Bus enabled", null, new Boolean((percentMW[0] & 1) == 0 && (percentIW[0] & 4) == 0));
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The old image is still replaced afterwards by callback, so a failed pass is not retried on
      // the same data.
      firePropertyChange("Invalid", null, null);
    }
  }

  public void register() {
    // The counter monitor is registered before this monitor and deregistered after it; deregister
    // then fires "Invalid" to clear the listeners.
    busAnalysis.register();
    super.register();
  }

  public void deregister() {
    super.deregister();
    busAnalysis.deregister();
    fireError();
  }

  /*
   * (non-Javadoc)
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent pce) {
    // Process bus analysis data (values)
    if (pce.getPropertyName().equals("values")) {
      Number newCount[] = (Number[]) pce.getNewValue();
      Number oldCount[] = (Number[]) pce.getOldValue();
      // The error-frame count is masked to 16 bits, so a value of -1 is shown as 65535.
      if (oldCount == null || newCount[0].intValue() != oldCount[0].intValue()) {
        firePropertyChange("Number error frames", null, new Integer(newCount[0].intValue() & 0xFFFF));
      }
      if (oldCount == null || newCount[1].intValue() != oldCount[1].intValue() || newCount[2].intValue() != oldCount[2].intValue()) {
        // Two 16-bit words form one count, with newCount[2] as the high half. Example: newCount[1]
        // = 16 and newCount[2] = 1 give 65536 + 16 = 65552.
        firePropertyChange("Number Frames", null, new Long((newCount[1].intValue() & 0xFFFFL) + ((newCount[2].intValue() & 0xFFFFL) << 16)));
      }
      if (oldCount == null || newCount[3].intValue() != oldCount[3].intValue()) {
        // The bus loads are passed through without a mask.
        firePropertyChange("Current bus load", null, new Integer(newCount[3].intValue()));
      }
      if (oldCount == null || newCount[4].intValue() != oldCount[4].intValue()) {
        firePropertyChange("Max bus load", null, new Integer(newCount[4].intValue()));
      }
    }
  }

  /**
   * @return Returns the resetCounter.
   */
  public boolean isResetCounter() {
    return resetCounter;
  }

  /**
   * @param resetCounter The resetCounter to set.
   */
  public void setResetCounter(boolean resetCounter) {
    this.resetCounter = resetCounter;
  }

}
