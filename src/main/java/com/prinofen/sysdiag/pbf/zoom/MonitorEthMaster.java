/*
 * Polls the diagnostic image of one Ethernet master channel and publishes its status bits, fault
 * bits, message counters and network parameters as named property-change events. It follows the
 * cycle of MonitorCanMaster. action fetches a DataEthMasterImage and may write a one-shot reset
 * image. callback compares the new image with the previous one, and fireProperties fires only the
 * values that differ, or all of them once data becomes valid again. Failures, stop and
 * deregistration fire "Invalid", which NOEPanel uses to blank its fields.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.comm.xbf.DataChannelImage;
import com.prinofen.factorycast.comm.xbf.DataEthMasterImage;
import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;

import java.io.Serializable;

public class MonitorEthMaster extends MonitorConf implements Serializable {

  /**
   * Previous image used for change detection; when it is null, every property is fired on the next
   * valid image.
   */
  DataEthMasterImage         oldImage;
  DataEthMasterImage         newImage;

  short                      rack;
  short                      module;
  short                      channel;

  private boolean            resetCounter         = false;
  /**
   * Shared by every instance and built on the first request. It is a DataChannelImage carrying a
   * percentMWCmd array, written through the generic channel write.
   */
  private static DataChannelImage resetImage;

  /**
   * Constructor for class MonitorEthMaster.
   * @param bean device server bean
   */
  protected MonitorEthMaster(PBFCommBean bean) {
    super(bean);
    // A non-null start makes a failed first poll fire "Invalid" at once.
    oldImage = new DataEthMasterImage();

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
      newImage = piface.getEthernetMasterDataImage(rack, module, channel);
      // If we have to, reset diagnostic counters
      if (resetCounter) {
        // Cleared before the write, so each request is attempted once, even if the write throws.
        resetCounter = false;
        if (resetImage == null) {
          int percentMW[] = { 6 };
          resetImage = new DataChannelImage();
          resetImage.setPercentMWCmd(percentMW);
        }
        System.out.println("Reset Counter");
        // The write comes after the read, so this cycle's image still holds the values from before
        // the reset.
        piface.setChannelDataImage(rack, module, channel, resetImage);
      }
    } catch (Exception e) {
      newImage = null;
    }
    if (newImage == null) { // timeout
      if (oldImage != null) {
        // Only the first failure after data was held fires "Invalid", because fireError nulls
        // oldImage.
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
    // Kept even when null or invalid, which routes the next valid image through the full-publish
    // branch.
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
      if (oldPercentIW == null || (percentIW[0] & 1) != (oldPercentIW[0] & 1)) {
        firePropertyChange("P502 msg status", null, new Boolean((percentIW[0] & 1) == 0));
      }
      if (oldPercentIW == null || (percentIW[0] & 2) != (oldPercentIW[0] & 2)) {
        firePropertyChange("IO scanner status", null, new Boolean((percentIW[0] & 2) == 0));
      }
      if (oldPercentIW == null || (percentIW[0] & 4) != (oldPercentIW[0] & 4)) {
        firePropertyChange("Global data status", null, new Boolean((percentIW[0] & 4) == 0));
      }
      if (oldPercentIW == null || (percentIW[0] & 8) != (oldPercentIW[0] & 8)) {
        firePropertyChange("Email status", null, new Boolean((percentIW[0] & 8) == 0));
      }
      if (oldPercentIW == null || (percentIW[0] & 16) != (oldPercentIW[0] & 16)) {
        firePropertyChange("FDR server status", null, new Boolean((percentIW[0] & 16) == 0));
      }
      // Fault bits in percentMW are published the other way round: true when the bit is set.
      if (oldPercentMW == null || (percentMW[0] & 8) != (oldPercentMW[0] & 8)) {
        firePropertyChange("Self-test fault", null, new Boolean((percentMW[0] & 8) == 8));
      }
      if (oldPercentMW == null || (percentMW[0] & 64) != (oldPercentMW[0] & 64)) {
        firePropertyChange("Application fault", null, new Boolean((percentMW[0] & 64) == 64));
      }
      if (oldPercentMW == null || (percentMW[1] & 1) != (oldPercentMW[1] & 1)) {
        firePropertyChange("Generic fault", null, new Boolean((percentMW[1] & 1) == 1));
      }
      if (oldPercentMW == null || (percentMW[1] & 2) != (oldPercentMW[1] & 2)) {
        firePropertyChange("Eth interface disabled", null, new Boolean((percentMW[1] & 2) == 2));
      }
      if (oldPercentMW == null || (percentMW[1] & 4) != (oldPercentMW[1] & 4)) {
        firePropertyChange("Duplicate IP add", null, new Boolean((percentMW[1] & 4) == 4));
      }
      if (oldPercentMW == null || (percentMW[1] & 8) != (oldPercentMW[1] & 8)) {
        firePropertyChange("configuration mismatch", null, new Boolean((percentMW[1] & 8) == 8));
      }
      if (oldPercentMW == null || (percentMW[1] & 16) != (oldPercentMW[1] & 16)) {
        firePropertyChange("Eth link disconnected", null, new Boolean((percentMW[1] & 16) == 16));
      }
      if (oldPercentMW == null || (percentMW[1] & 32) != (oldPercentMW[1] & 32)) {
        firePropertyChange("Obtaining IP add", null, new Boolean((percentMW[1] & 32) == 32));
      }

      // Strings are compared with equals; a null string from the new image throws, and the pass
      // ends as "Invalid".
      if (oldImage == null || !newImage.getIpAddress().equals(oldImage.getIpAddress())) {
        firePropertyChange("Param IP address", null, newImage.getIpAddress());
      }

      // percentMW[4] to percentMW[12] are published as Integers, exactly as read.
      if (oldPercentMW == null || percentMW[4] != oldPercentMW[4]) {
        firePropertyChange("Nb P502 connexion", null, new Integer(percentMW[4]));
      }
      if (oldPercentMW == null || percentMW[5] != oldPercentMW[5]) {
        firePropertyChange("Nb received Eth msg", null, new Integer(percentMW[5]));
      }
      if (oldPercentMW == null || percentMW[6] != oldPercentMW[6]) {
        firePropertyChange("Nb filter Eth msg", null, new Integer(percentMW[6]));
      }
      if (oldPercentMW == null || percentMW[7] != oldPercentMW[7]) {
        firePropertyChange("Nb dropped Eth msg", null, new Integer(percentMW[7]));
      }
      if (oldPercentMW == null || percentMW[8] != oldPercentMW[8]) {
        firePropertyChange("Nb max received Eth msg", null, new Integer(percentMW[8]));
      }
      if (oldPercentMW == null || percentMW[9] != oldPercentMW[9]) {
        firePropertyChange("Nb max filter Eth msg", null, new Integer(percentMW[9]));
      }
      if (oldPercentMW == null || percentMW[10] != oldPercentMW[10]) {
        firePropertyChange("Nb max dropped Eth msg", null, new Integer(percentMW[10]));
      }
      if (oldPercentMW == null || percentMW[11] != oldPercentMW[11]) {
        firePropertyChange("Nb max multicast msg", null, new Integer(percentMW[11]));
      }
      if (oldPercentMW == null || percentMW[12] != oldPercentMW[12]) {
        firePropertyChange("Nb max broadcast msg", null, new Integer(percentMW[12]));
      }

      if (oldImage == null || !newImage.getNetMask().equals(oldImage.getNetMask())) {
        firePropertyChange("Param net mask", null, newImage.getNetMask());
      }
      if (oldImage == null || !newImage.getDefaultGateway().equals(oldImage.getDefaultGateway())) {
        firePropertyChange("Param gateway", null, newImage.getDefaultGateway());
      }
      if (oldImage == null || !newImage.getDeviceName().equals(oldImage.getDeviceName())) {
        firePropertyChange("Device name", null, newImage.getDeviceName());
      }
      if (oldImage == null || !newImage.getMacAddress().equals(oldImage.getMacAddress())) {
        firePropertyChange("Mac address", null, newImage.getMacAddress());
      }

    } catch (Exception e) {
      e.printStackTrace();
      // Any exception is reported as "Invalid", but the values fired before it in this pass stay
      // on the listeners.
      firePropertyChange("Invalid", null, null);
    }
  }

  public void deregister() {
    super.deregister();
    // Without a register override, this deregister only clears the published state after the base
    // class deregisters.
    fireError();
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
    // Read by the next action call, which clears it when it writes the reset image.
    this.resetCounter = resetCounter;
  }

}
