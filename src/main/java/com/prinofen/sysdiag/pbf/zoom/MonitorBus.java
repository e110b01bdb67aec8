package com.prinofen.sysdiag.pbf.zoom;

/**
 * Monitor Zoom Bus classes
 * 
 */

public abstract class MonitorBus extends MonitorConf {
    
    /**
     * Arguments for fireIdentProperties: FIRE_ALL sends every known identification, FIRE_CHANGE
     * only the new or changed ones.
     */
    private static final boolean IDENT_FIRE_ALL = false;
    private static final boolean IDENT_FIRE_CHANGE = true;
    /**
     * Spreads a long identification list over several polling cycles so one action never queries
     * every slave.
     */
    private static final int NB_IDENT_ON_ACTION = 5; // max identification per action
	//
	// data objects
	//
	protected Boolean[] newSlavesConfigured;
	protected Boolean[] oldSlavesConfigured;
	protected Boolean[] newSlavesStatus;
	protected Boolean[] oldSlavesStatus;
	protected DeviceIdentification[] newDeviceIdent;
	protected DeviceIdentification[] oldDeviceIdent;
	protected int[] slavesToIdentify = null;	// send a property change when slave identification (int : slave index)
	protected Boolean newBusInError;
	protected Boolean oldBusInError;
	// position in the slavesToIdentify buffer
	private int currentSlaveToIdent = 0;

	protected MonitorBus(PBFCommBean bean) {
		super(bean);
	}

	public int[] getSlavesToIdentify() {
		return slavesToIdentify;
	}

	public void setSlavesToIdentify(int[] slavesToIdentify) {
		this.slavesToIdentify = slavesToIdentify;
		// A new list is identified from its start.
		currentSlaveToIdent = 0;
	}


	//
	// Monitorable implementation
	//
    public boolean action() 
    {
    	try {
			getBusStatus();
            // A null bus state makes this unboxing throw, so the catch below clears all new data
            // for the cycle.
            if (newBusInError == false) {
                getSlavesStatus();
            }
    	}
    	catch (Exception e) {
    		newBusInError = null;
    		newSlavesConfigured = newSlavesStatus = null;
    	}	
    	try {
            // Identification only runs while the bus state is known and not in error.
            if ((newBusInError != null && newBusInError == false) && slavesToIdentify != null) {
                // the loop bounds are taken from the position at the start of this action
                int start = currentSlaveToIdent;
                // Clipped at the end of the list so one action never wraps, e.g. 12 entries, start
                // 10: length = min(5, 2) = 2, slaves at 10 and 11, position becomes 0.
                int length = Math.min(NB_IDENT_ON_ACTION, slavesToIdentify.length - start);
                for (int i = start; i < start+length; i++) {
                    // Wraps to 0 after the last entry so the next action restarts the list.
                    currentSlaveToIdent = (currentSlaveToIdent+1)%slavesToIdentify.length;
                    if(newSlavesConfigured[slavesToIdentify[i]].booleanValue()) {
                        getSlaveIdentification(slavesToIdentify[i]);
                    }
                }
            }
    	} catch (Exception e) {
            e.printStackTrace();
    		newDeviceIdent = null;
    	}
		// Each missing image fails the action; Invalid is fired only if the matching previous
		// image existed.
		if (newBusInError == null) {
            if (oldBusInError != null) {
                fireError();
            }
            return false;
        }
		if (newSlavesConfigured == null) {
            if (oldSlavesConfigured != null) {
                fireError();
            }
            return false;
        }
		if (newSlavesStatus == null) {
            if (oldSlavesStatus != null) {
                fireError();
            }
            return false;
        }
		return true;
    }

	/////
	///// abstract methods to be implemented by the subclass
	/////
	
	protected abstract void getSlaveIdentification(int slaveIndex); // Ident
	protected abstract void getBusStatus(); // BusInError
	protected abstract void getSlavesStatus(); // Configured & Status
	

    /**
     * Old images are set to FALSE rather than null, so the next comparison sees every configured
     * or OK slave as a change; the round-robin position restarts at 0. Images not saved yet stay
     * null.
     */
    protected void fireError() {
        for (int i=0; oldSlavesStatus != null && oldSlavesConfigured != null && i<oldSlavesStatus.length; i++) {
            oldSlavesStatus[i]=Boolean.FALSE;
            oldSlavesConfigured[i]=Boolean.FALSE;
        }
        currentSlaveToIdent = 0;
        firePropertyChange("Invalid", null, null);
    }
	
	/**
	 * Fires what differs between the new and saved images, then saves the new ones as old.
	 */
	public boolean callback() {
		//New bus state is null ==> FIRE ERROR and RETURN.
		if (newBusInError==null) {
		    fireError();
		    return true;
		}
		//Check old datas with new datas.
		//Manage and fire all errors(else manage and fire only new datas errors)
		if (newBusInError.booleanValue()==false) {
			if (newSlavesConfigured==null || newSlavesStatus==null) {
			    if(oldSlavesConfigured!=null&&oldSlavesStatus!=null)
			    {
			        fireError();
			    }
			}
			else {
				fireProperties();
				// Change-only identification needs all three previous images; otherwise every
				// known identification is sent.
				if(oldSlavesConfigured!=null && oldSlavesStatus!=null && oldDeviceIdent!=null)
					fireIdentProperties(IDENT_FIRE_CHANGE);
				else {
					fireIdentProperties(IDENT_FIRE_ALL);
				}
			}
		}
		else {
			// With the bus in error, fireProperties reports only the bus state transition.
			fireProperties();
		}
		//Save new datas.
		oldBusInError = newBusInError;
		if (newSlavesConfigured!=null) {
			if (oldSlavesConfigured==null) {
				oldSlavesConfigured = new Boolean[newSlavesConfigured.length];
			}
			// Copied element by element because the new arrays are refilled in place each action;
			// slot 0 is unused, slaves start at 1.
			for (int i=1;i<newSlavesConfigured.length;i++) {
				oldSlavesConfigured[i] = newSlavesConfigured[i];
			}
		}
		if (newSlavesStatus!=null) {
			if (oldSlavesStatus == null) {
				oldSlavesStatus = new Boolean[newSlavesStatus.length];
			}
			for (int i=1;i<newSlavesStatus.length;i++) {
				oldSlavesStatus[i] = newSlavesStatus[i];
			}
		}
		if (newDeviceIdent!=null) {
			if (oldDeviceIdent==null) {
				oldDeviceIdent = new DeviceIdentification[newDeviceIdent.length];
			}
			// Identification is copied from index 0, unlike the slave tables.
			for (int i=0;i<newDeviceIdent.length;i++) {
				oldDeviceIdent[i] = newDeviceIdent[i];
			}
		}
		return true;
	}

	public void stop() {
		fireError();
	}
	
	//Fire new datas only.
	private void fireProperties() {
		boolean busHasChanged = false;
		boolean configHasChanged = false, statusHasChanged = false;
		if (newBusInError.booleanValue()==false) {
			//If change of busInError, force the status & config fire that follows
			if (oldBusInError==null || oldBusInError.booleanValue()) {
				busHasChanged = true;
				firePropertyChange("Bus disabled", null, newBusInError);
			}
		} else {
			//If change of busInError, fire it
			if (oldBusInError==null || !oldBusInError.booleanValue()) {
				firePropertyChange("Bus disabled", null, newBusInError);
			}
			return;
		}
		// With no previous image or just after the bus recovered, the full configured table is
		// fired.
		if(oldSlavesConfigured!=null && !busHasChanged)
		{
		    if(!statusHasChanged)
	        {
	            for (int i=1;i<newSlavesConfigured.length;i++) {
	                if (!newSlavesConfigured[i].equals(oldSlavesConfigured[i]))
	                {
	                    configHasChanged=true;
	                }
	            }
	        }
		} else {
			configHasChanged = true;
		}
		if (configHasChanged) {
		    firePropertyChange("Slave present",null,newSlavesConfigured);
		}
		if(oldSlavesStatus!=null && !busHasChanged)
		{
		    if(!busHasChanged)
	        {
		        for (int i=1;i<newSlavesStatus.length;i++) {
		            if (!newSlavesStatus[i].equals(oldSlavesStatus[i]))
		            {
		                statusHasChanged=true;
		            }
		        }
	        }
		} else {
			statusHasChanged = true;
		}
		if (statusHasChanged) {
		    firePropertyChange("Slave status",null,newSlavesStatus);
		}
	}
	
    /**
     * With fireChange, oldDeviceIdent must be at least as long as newDeviceIdent.
     */
    private void fireIdentProperties(boolean fireChange)
    {
        if (newDeviceIdent==null) {
            return;
        }
        if(!fireChange) {
            for (int i=0;i<newDeviceIdent.length;i++) {
                if (newDeviceIdent[i]!=null) {
                    firePropertyChange("Present ref", null, newDeviceIdent[i]);
                }
            }
        } else {
            for (int i=0;i<newDeviceIdent.length;i++)
            {
                if(newDeviceIdent[i]!=null) {
                    if(oldDeviceIdent[i]==null || !newDeviceIdent[i].equals(oldDeviceIdent[i])) {
                        firePropertyChange("Present ref", null, newDeviceIdent[i]);
                    }
                }
            }
        }
    }
	
	/**
	 * Nulling the old images after Invalid makes the next callback treat all data as first data
	 * and fire everything.
	 */
	public void deregister() {
		super.deregister();
		fireError();
		oldBusInError = null;
		oldDeviceIdent = null;
		oldSlavesConfigured = null;
		oldSlavesStatus = null;
	}
}
