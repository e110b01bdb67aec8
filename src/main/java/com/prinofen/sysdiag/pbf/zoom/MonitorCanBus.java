/*
 * Reads a CANopen master channel's data image to fill the bus-error flag and the per-slave
 * configured and status arrays that MonitorBus compares and fires. Slaves are numbered 1 to 64, so
 * each array has 65 entries with index 0 unused, matching MonitorBus loops that start at 1.
 * getBusStatus() caches the channel image that getSlavesStatus() decodes, so it must run first, as
 * MonitorBus.action() does.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.comm.xbf.CANopenHandlerInterface;
import com.prinofen.factorycast.comm.xbf.DataChannelImage;
import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;

import java.io.Serializable;

/**
 * Monitor CAN bus
 * 
 */
public class MonitorCanBus extends MonitorBus  implements Serializable {
	
    private static final long serialVersionUID = -2395627169395641368L;
    public static final int MAX_CANOPEN_SLAVES_NUMBER = 64;

	//
	// instance variables
	//
	// The provided devices table
	private CANopenCatalog canopenTable;
	// Topological address of master
	short rack, module, channel;
	// last data image of the master channel
    private DataChannelImage masterImage = null;

	public MonitorCanBus(PBFCommBean bean) {
		super(bean);
		// specific size for CAN BUS (64)
		oldSlavesConfigured = new Boolean[MAX_CANOPEN_SLAVES_NUMBER+1];
		oldSlavesStatus = new Boolean[MAX_CANOPEN_SLAVES_NUMBER+1];
		oldDeviceIdent = new DeviceIdentification[MAX_CANOPEN_SLAVES_NUMBER+1];
		canopenTable = bean.getTables().getCANopenTable();
	}

	public void setMasterAddress (int rack, int module, int channel) {
		this.rack = (short) rack;
		this.module = (short) module;
		this.channel = (short) channel;
	}

	@Override
    protected void getSlaveIdentification(int index) {
   	   // Allocated on first use; entries for slaves never identified stay null and are skipped
   	   // when firing.
   	   if (newDeviceIdent==null) {
           // specific size for CAN BUS (64)
           newDeviceIdent = new DeviceIdentification[MAX_CANOPEN_SLAVES_NUMBER+1];
       }
   	   try {
   	       CANopenHandlerInterface handler = (CANopenHandlerInterface) server.
   	           getExtension(CANopenHandlerInterface.class);
           String[] ref = handler.readCanSlaveIdentification(index);
           // A reference must have exactly three parts for the catalog lookup; a malformed
           // reference, no catalog match or any exception gives an identity with empty names, so
           // every requested index gets an entry.
           if(ref!=null && ref.length==3)
           {
               CANopenCatalog.CANopenCatalogElement desc=canopenTable.getData(ref[0],ref[1],ref[2]);
               if(desc==null)
               {
                   newDeviceIdent[index] = new DeviceIdentification(index, "", "");
               }
               else
               {
                   newDeviceIdent[index] = new DeviceIdentification
                       (index, desc.moduleName, desc.imageName);
               }
           }
           else
           {
               newDeviceIdent[index] = new DeviceIdentification(index, "", "");
           }
       } catch (Exception e) {
           e.printStackTrace();
           newDeviceIdent[index]=new DeviceIdentification(index, "", "");
       }   
    }

    @Override
    protected void getBusStatus() {
        int _3xSize = 0x48; // image size
        PremiumIOInterface premiumIOImage;
        try
        {
           premiumIOImage = (PremiumIOInterface) server.getExtension(
                       PremiumIOInterface.class);
           // 0x48 is 72 words, enough to cover input words 35 to 38 read by getSlavesStatus().
           masterImage = premiumIOImage.getChannelDataImage(rack, module, channel, (short) _3xSize, false);
        }
       catch (Exception e) {
           // no information available about master
           masterImage = null;
           newBusInError = null;
           newSlavesStatus = newSlavesConfigured = null;
           return;
       }
       int[] tab3x = masterImage.getPercentIW();
       int[] tab4x = masterImage.getPercentMWStatus();
       try {
    	   // Error when bit 0 of the first status word or bit 2 of the first input word is set,
    	   // e.g. input word 0x0004 gives true; an empty array throws and leaves the flag null.
    	   boolean value = ((tab4x[0] & 1) == 1) || ((tab3x[0] & 0x4) == 0x4);
    	   newBusInError = new Boolean(value);
       } catch (Exception e) {
    	   newBusInError = null;
       }
    }
	
	
   @Override
   protected void getSlavesStatus() {

	   // Without a cached image from getBusStatus() the arrays keep their previous contents.
	   if (masterImage == null) return;
       int[] tab3xStatus = masterImage.getPercentIW();
       if (newSlavesConfigured==null) {
           // specific size for CAN BUS (64)
           newSlavesConfigured = new Boolean[MAX_CANOPEN_SLAVES_NUMBER+1];
       }
       if (newSlavesStatus==null) {
           // specific size for CAN BUS (64)
           newSlavesStatus = new Boolean[MAX_CANOPEN_SLAVES_NUMBER+1];
       }

       // specific to CAN BUS
       // 64 configured bits in input words 3 to 6
       int i = 3;
       for (int j = i; j<i+4; j++) {
           for (int k = 0; k<16; k++) {
               if (((tab3xStatus[j] >> k)&1)==1) {
           	    // Word j bit k maps to slave k + (j-3)*16 + 1, so word 3 bit 0 is slave 1 and word
           	    // 4 bit 5 is slave 22.
           	    newSlavesConfigured[k + (j-i)*16+1] = new Boolean (true);
               }
               else {
           	    newSlavesConfigured[k + (j-i)*16+1] = new Boolean (false);
               }
           }
       }
       // 64 status bits in input words 35 to 38
       i = 35;
       for (int j = i; j<i+4; j++) {
           for (int k = 0; k<16; k++) {
               // status error bit is ZERO when OK and ONE when there is an error
               if (((tab3xStatus[j] >> k)&1)==1) {
           	    // Inverted so the array holds true for a slave without error; the same
           	    // bit-to-slave mapping applies from word 35.
           	    newSlavesStatus[k + (j-i)*16 +1] = new Boolean (false);
               }
               else {
           	    newSlavesStatus[k + (j-i)*16 +1] = new Boolean (true);
               }
           }
       }
   }
}
