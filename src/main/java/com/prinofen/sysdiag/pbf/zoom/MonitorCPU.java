/*
 * Polls a PLC through server extensions for three images (application info, run state and PLC
 * hardware info) and turns their differences into named property-change events. action() gathers
 * new images and returns true only when all three arrived; callback() then compares each with its
 * saved copy, fires only the groups that differ and keeps the new images as the old ones. The two
 * static images are re-read only when missing or after callback() saw the run state change, which
 * it signals through animateStaticData. Failed reads, stop() and deregister() go through
 * fireError(), which clears images and fires "Invalid".
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.comm.umas.PlcInfoInterface;
import com.prinofen.factorycast.comm.umas.PlcInfoUMAS;
import com.prinofen.factorycast.comm.xbf.UmasAppInfoAndFlags;
import com.prinofen.factorycast.comm.xbf.UmasPLCInterface;
import com.prinofen.factorycast.comm.xbf.UmasPLCStatus;

import java.io.Serializable;
import java.text.DateFormat;

public class MonitorCPU extends MonitorConf implements Serializable {
	
    private static final long serialVersionUID = 84201217789225226L;
    //
	// data objects
	//
	private UmasAppInfoAndFlags oldImageAppInfo, newImageAppInfo;
	private UmasPLCStatus oldImagePLCState, newImagePLCState;
	private PlcInfoUMAS oldImagePLCInfo, newImagePLCInfo;

	/**
	 * Set by callback() when the run state differs from the saved one, so the next action()
	 * re-reads PLC info and application info; action() clears it only after all reads succeed.
	 */
	boolean animateStaticData = false;
	
	public MonitorCPU(PBFCommBean bean) {
		super(bean);
		// The old images start as empty objects rather than null, so a failing first action()
		// still fires "Invalid".
		oldImageAppInfo = new UmasAppInfoAndFlags();
		oldImagePLCState = new UmasPLCStatus();
		oldImagePLCInfo = new PlcInfoUMAS();
	}
	
	//
	// Monitorable implementation
	//
    public boolean action() {
    	try {
	    	UmasPLCInterface umasPLCImage = (UmasPLCInterface) server.getExtension(UmasPLCInterface.class);
	    	PlcInfoInterface plcInfoImage = (PlcInfoInterface) server.getExtension(PlcInfoInterface.class);
	    	// Static data is fetched on the first poll, after fireError() cleared it, or when
	    	// flagged; otherwise the earlier image is reused.
	    	if (newImagePLCInfo==null || animateStaticData) {
	    		newImagePLCInfo = plcInfoImage.getPlcInfo();
	    	}
	    	if (newImageAppInfo==null || animateStaticData) {
	    		newImageAppInfo = umasPLCImage.getAppInfoAndFlags();
	    	}
	    	newImagePLCState = umasPLCImage.getPLCStatus();
	    	animateStaticData = false;
    	}
    	catch (Exception e) {
    		newImageAppInfo = null;
    		newImagePLCState = null;
    		newImagePLCInfo = null;
    	}	
		// A missing image fires "Invalid" only once: fireError() nulls the old images, so later
		// failures just return false.
		if (newImageAppInfo == null) {
            if (oldImageAppInfo != null) {
                fireError();
            }
            return false;
        }
		if (newImagePLCState == null) {
            if (oldImagePLCState != null) {
                fireError();
            }
            return false;
        }
        if (newImagePLCInfo == null) {
            if (oldImagePLCInfo != null) 
                fireError();
            return false;
        }
		return true;
    }
	
	//
	// com.prinofen.sysdiag.pbf.zoom.Monitorable implementation
	//
	public boolean callback() {
		// Groups are fired only when all three images are present; a partial set fires "Invalid"
		// only if the previous cycle had a full set.
		if (newImageAppInfo != null && newImagePLCState != null && newImagePLCInfo != null) {
			if (oldImageAppInfo == null) {
			    fireAppInfoProperties();
			}
			else {
				if (!newImageAppInfo.equals(oldImageAppInfo)) {
			        fireAppInfoProperties();
			    }
			}
			if (oldImagePLCState == null) {
		        firePlcStateProperties();
		    }
		    else {
		    	if (!newImagePLCState.equals(oldImagePLCState)) {
		    		animateStaticData = true;
			        firePlcStateProperties();
			    }
		    }
			if (oldImagePLCInfo == null) {
			    firePlcInfoProperties();
			}
			else {
				if (!newImagePLCInfo.equals(oldImagePLCInfo)) {
			        firePlcInfoProperties();
			    }
			}
		}
		else {
			if (oldImageAppInfo != null && oldImagePLCState != null && oldImagePLCInfo != null)
				fireError();
		}
		// The new images become the old ones by reference; after a failure they are null, so the
		// next full poll fires every group as if first seen.
		oldImageAppInfo = newImageAppInfo;
		oldImagePLCState = newImagePLCState;
		oldImagePLCInfo = newImagePLCInfo;
		return true;
	}

	public void stop() {
		fireError();
	}

    private void firePlcInfoProperties() {
        // One-element arrays are passed so the memory-info getters can fill size[0] and type[0];
        // the boolean result decides whether the matching properties fire, and the same arrays
        // serve RAM, then card.
        int[] type = new int[1];
        long[] size=new long[1];
        if (newImagePLCInfo.getRAMMemoryInfo(size, type)) {
          firePropertyChange("Proc RAM Size", null, new Integer((int)size[0]));
        }
        firePropertyChange("Proc Internal Fw Version", null, 
          new Long(newImagePLCInfo.getFwVer()).toString());
        firePropertyChange("Proc Hard ID", null, newImagePLCInfo.getHwID());
        if (newImagePLCInfo.getSDCardMemoryInfo(size, type)) {
          firePropertyChange("Card Size", null, new Integer((int)size[0]));
          // Only bit 0 of the card type is tested: type 3 gives 3 & 1 = 1, so protected; type 2
          // gives 0, so not protected.
          firePropertyChange("Card Protected", null, 
              new Boolean((type[0] & 1)==1) );
        }
    }

    private void firePlcStateProperties() {
        firePropertyChange("Proc State", null, new Integer(newImagePLCState.getPlcState()));
        firePropertyChange("Proc Faults", null, new Integer(newImagePLCState.getUcStatus()));
        // Difference and backup flags fire only while the card is enabled; "Card Disabled" fires
        // in every case.
        if (!newImagePLCState.isSdCardDisaled()) {
          firePropertyChange("Card App diff", null, new Boolean(
            newImagePLCState.isAppDiffRobSDCard()));
          firePropertyChange("Card backup", null, new Boolean(
            newImagePLCState.isSdCardAcceptsBackup()));
        }
        firePropertyChange("Card Disabled", null, 
          new Boolean(newImagePLCState.isSdCardDisaled()));
        
        firePropertyChange("App Evt Disabled",null,
          new Boolean(newImagePLCState.isEventsDisabled()));
        firePropertyChange("App Nb forced bit", null, 
          new Integer(newImagePLCState.getNbForcedBits()));
        firePropertyChange("App Ana Ch Forced",null,
          new Boolean(newImagePLCState.isAnaChForced()));
        
        firePropertyChange("Signature CID", null, 
          new Integer(newImagePLCState.getCid()).toString());
        firePropertyChange("Signature MID", null,
          new Integer(newImagePLCState.getMid()).toString());
        firePropertyChange("Signature AID", null,
          new Integer(newImagePLCState.getAid()).toString());
        firePropertyChange("Signature LID", null, 
          new Integer(newImagePLCState.getLid()).toString());
        firePropertyChange("Signature DID", null, 
          new Integer(newImagePLCState.getDid()).toString());
    }

    private void fireAppInfoProperties() {
        // Each date is formatted with its own Calendar set on the formatter, so each follows that
        // Calendar's time zone, as a long date with a medium time.
        DateFormat iDateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        iDateFormat.setCalendar(newImageAppInfo.getCreateDate());
        String strCreateDate = iDateFormat.format(newImageAppInfo.getCreateDate().getTime());
        iDateFormat.setCalendar(newImageAppInfo.getModifDate());
        String strModifDate = iDateFormat.format(newImageAppInfo.getModifDate().getTime());
        firePropertyChange("App Name", null, newImageAppInfo.getAppName());
        firePropertyChange("App Version",null,new Long(newImageAppInfo.getUsrVersion()).toString());
        firePropertyChange("App Creation", null, newImageAppInfo.getVersionOfCreatingProduct()+" - "+strCreateDate);
        firePropertyChange("App Modification", null, newImageAppInfo.getVersionOfModificatingProduct()+" - "+strModifDate);
        firePropertyChange("App Autorun", null, new Boolean(newImageAppInfo.isAutorun()));
        
        firePropertyChange("App RAZ MW", null, new Boolean(newImageAppInfo.isRazMW()));
        // The upload property is the inverse of the "not upload" flag.
        firePropertyChange("App Upload", null, new Boolean(!newImageAppInfo.isAppliNotUpload()));
        firePropertyChange("App Section Protected", null, new Boolean(newImageAppInfo.isSectionProtected()));
        firePropertyChange("App Diagnostic", null, new Boolean(newImageAppInfo.isDiagnostic()));
    }
	
	//
	// private methods
	//
	
	private void fireError() {
	    // Clearing the old images makes the next complete poll fire every group; clearing the
	    // static new images forces action() to read them again.
	    oldImageAppInfo = null;
	    oldImagePLCState = null;
	    oldImagePLCInfo = null;
	    newImageAppInfo = null;
	    newImagePLCInfo = null;
	    firePropertyChange("Invalid", null, null);
    }

    public void deregister() {
		super.deregister();
		fireError();
	}

	}
