/*
 * Keeps a rack display in step with a RackAnalyser for one rack number and turns slot selections
 * into events for other listeners. The constructor stores the rack bounds, number and comm bean,
 * then creates the analyser and registers this panel as its listener. "Update Module" events from
 * the analyser are matched against the comm bean's module table, which is loaded on first use, and
 * then place, label and colour a module or clear the slot. Other analyser events are re-fired to
 * this panel's own listeners. go() stops the analyser, moves to another rack and restarts the
 * analyser if it had been running.
 */
package com.prinofen.sysdiag.pbf.navi;

import com.prinofen.factorycast.comm.xbf.LinkTable;
import com.prinofen.factorycast.comm.xbf.ModuleData;
import com.prinofen.factorycast.comm.xbf.ModuleKey;
import com.prinofen.factorycast.comm.xbf.StatusModule;
import com.prinofen.sysdiag.pbf.zoom.PBFCommBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;
import java.util.Vector;

import rack.Rack;

public class RackPanel extends Rack implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Slot count given both to the Rack base constructor and to the analyser, so both cover the
	 * same number of positions.
	 */
	public static final int NBRMAXMODULE = 12;
    private static final short ATS20 = 5;
    /**
     * Business type checked by zoom() and by the isUc() fallback.
     */
    private static final short PROCESSOR = 48;
    private static final short TSX = 1;
    private static final short TSX2 = 2;
    private static final short PMX = 64;
    private static final short PCX = 80;
	private static final short DIGITAL=0;
	private static final short ANALOG = 16;

    private PBFCommBean _comm;
    private RackAnalyser _rackAnalyzer;
    /**
     * Listener list used by the add, remove and fire methods below, kept apart from any listeners
     * inside Rack.
     */
    private Vector _changeListeners = new Vector();
    /**
     * Null until the first "Update Module" event; isUc() reads it and is reached only after
     * propertyChange has filled it.
     */
    private LinkTable moduleTable;
    
    public RackPanel(short rackNumber, short minRackIdx, short maxRackIdx, PBFCommBean bean)
    {
        super("generic.xml", NBRMAXMODULE);
		
		System.out.println("in Rack Panel constructor");
        _minRackIdx = minRackIdx;
        _maxRackIdx = maxRackIdx;
        _rackNumber = rackNumber;
        _comm = bean;
		refreshButtons();
        _initAnalyser();
    }
    
    private void _initAnalyser()
    {
        // Detaches the previous analyser so it stops notifying this panel before it is replaced.
        if (_rackAnalyzer != null)
        {
            _rackAnalyzer.removePropertyChangeListener(this);
        }
        try
        {
            _rackAnalyzer = new RackAnalyser(_comm.getServer(), _rackNumber, NBRMAXMODULE);
        }
        catch (Exception e)
        {
            // When creation fails, the method returns without registering a listener, so the field
            // keeps its old value, which is null during construction.
            e.printStackTrace();
            return;
        }
        _rackAnalyzer.addPropertyChangeListener(this);
    }
    
    public short nextRack()
    {
        // When the flag is off, the current rack number is returned and the analyser is left
        // alone.
        if(isNextEnabled)
        	return go(1);
        else
        	return _rackNumber;
    }
    
    public short previousRack()
    {
        if(isPreviousEnabled)
        	return go(-1);
        else
        	return _rackNumber;
    }
    
	public void zoom()
	{
		// Panel slots are one-based and analyser indices zero-based, which is why one is
		// subtracted here and in every event string below.
		ModuleKey moduleIdent = _rackAnalyzer.getModuleIdent(getSelectedSlot() - 1);
		// An empty slot with no identity fires no event.
		if (moduleIdent != null)
		{
			if(moduleIdent.getBusinessType() == PROCESSOR)
			{
				// The subset picks the suffix, with "" meaning CPU. Any other subset fires
				// nothing. For rack 0, selected slot 3 and subset "Ethernet", the value is
				// "0-2-Ethernet".
				if(getSelectedSubset().equals(""))
					firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-CPU");
				else if(getSelectedSubset().equals("CANopen"))
					firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-CANopen");
				else if(getSelectedSubset().equals("Ethernet"))
					firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-Ethernet");	
			}
			else if(moduleIdent.getBusinessType() == DIGITAL)
				firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-TOR");
			else if(moduleIdent.getBusinessType() == 0x21)
			{
				// For business type 0x21, product type 0x61 gives the "-EIA" suffix and any other
				// product type gives "-NOE".
				if(moduleIdent.getProductType() == 0x61)
					firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-EIA");
				else
					firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-NOE");
			}
			else if(moduleIdent.getBusinessType() == ANALOG)
				firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-ANA");
			else
				firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1));	
		}
	}
	
	public void pcmcia()
    {
		// Sends index 1 after rack and slot. With rack 1 and selected slot 2 the value is "1-1-1".
		firePropertyChange("Selected Comm", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+'-'+1);
    }
	
	public void ter()
    {
		// Sends index 0 plus "-Ter-". With rack 1 and selected slot 2 the value is "1-1-0-Ter-".
		firePropertyChange("Selected Comm", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+'-'+0+"-Ter-");
    }
	
	public void ethernet()
	{
		firePropertyChange("Selected Module", null, "" + getRackNumber() +'-'+ (getSelectedSlot()-1)+"-ETH");	
	}
    
    public void startAnalyse()
    {
    	System.out.println("RackPanel : startAnalyse");
    	// This blocks the caller, checking once per second, until the bean is connected. An
    	// interrupt ends the wait and the analysis is not started.
    	while (!_comm.isConnected())
    	{
    		try
			{
				System.out.println("Waiting.....");
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
    	}
        _rackAnalyzer.startAnalyse();
    }
    
    public void stopAnalyse()
    {
        _rackAnalyzer.stopAnalyse();
    }
    
    /**
     * Returns true in every case. The null check covers an analyser that could not be created.
     */
    public boolean destroy()
    {
        if (_rackAnalyzer != null)
            _rackAnalyzer.destroy();
        return true;
    }

	public void propertyChange(PropertyChangeEvent pcEvent)
	{
         if(pcEvent.getPropertyName().equals("Update Module"))
		 {
		 	
		 	if(moduleTable == null)
		 	{
			 	try
			 	{
			 		// On failure an empty table is stored instead, so the load is not tried again
			 		// on later events.
			 		moduleTable = _comm.getTables().getModulesTable();
			 	}
			 	catch(Exception e)
			 	{
			 		e.printStackTrace();
			 		moduleTable = new LinkTable("");
			 	}
		 	}

			ModuleData moduleData = null;
			// Stays 0 when the module has no entry in the table.
			int slotsToRemove=0;
			StatusModule newModuleStatus = (StatusModule)pcEvent.getNewValue();
			if (newModuleStatus != null)
			{
				if (newModuleStatus.containsValidData())
				{
					if(newModuleStatus.isPresent())
					{
						String msgText;
						
						ModuleKey presentModule = newModuleStatus.getPresentModuleIdent();
						moduleData = (ModuleData)moduleTable.get(presentModule);
						if(moduleData == null)
						{							
							// With no table entry, the key's own text is used as the displayed
							// name.
							msgText = presentModule.toString();
						}
						else
						{
							msgText = moduleData.getProductName();
							slotsToRemove = moduleData.getUsedSlotsNumber();
						}
						if (newModuleStatus.isConfigured())
						{
							// Both branches pass isConfigured as true, so a mismatch between the
							// present and configured identities looks the same on screen.
							if (presentModule.equals(newModuleStatus.getConfiguredModuleIdent()))
							{
								setModule(newModuleStatus, msgText, true, slotsToRemove);
							}
							else
							{
								//le cas ou le module present n'est pas celui qui 
								//est declare, je ne sais pas si on doit faire qque chose
								setModule(newModuleStatus, msgText, true, slotsToRemove);
							}
						}
						else
						{
							System.out.println("Module present but not configured");
							setModule(newModuleStatus, msgText, false, slotsToRemove);
						}
					}
					else
					{
						if (newModuleStatus.isConfigured())
						{
							ModuleKey configuredModule = newModuleStatus.getConfiguredModuleIdent();
							moduleData = (ModuleData)moduleTable.get(configuredModule);
							if(moduleData!=null){
							System.out.println("Module configured but not present");
							setModule(newModuleStatus, moduleData.getProductName(), false,moduleData.getUsedSlotsNumber());
							} else {
								// With no table entry, a fixed placeholder name is shown and the
								// slot number is passed in the slot-count position.
								setModule(newModuleStatus,"Absent&No Data",false,newModuleStatus.getSlot());
							}
						}
						else
						{
							System.out.println("Module not present and not configured");
							// A slot that is neither present nor configured is cleared rather than
							// drawn.
							setEmptyModule(newModuleStatus);
						}
					}
				}
			  else
				{
				 //if module status data invalid -> Display a blank why?
					System.out.println("Module no valid data");
					setEmptyModule(newModuleStatus);
				}
			}
			else
			{	//why would the new status be null? Should we still display something?
				setEmptyModule(newModuleStatus);	
			}
		 }
		 else
		 {
			  // Passes on every other analyser event with the same name and values. This panel
			  // becomes the new event source.
			  firePropertyChange(pcEvent.getPropertyName(), pcEvent.getOldValue(), pcEvent.getNewValue());
		 }
	}


	
    protected short go(int direction)
    {
        boolean analyseStart = false;
        // The analyser is stopped before the rack changes so it does not report on the old rack
        // while being moved.
        if (_rackAnalyzer.isRunning())
        {
            _rackAnalyzer.stopAnalyse();
            analyseStart = true;
        }
        if(direction == -1)
            _rackNumber=super._previousRack();
        else if(direction == 1)
            _rackNumber=super._nextRack();
        _rackAnalyzer.setRack(_rackNumber);
        if (analyseStart)
        {
            // Restarting goes through startAnalyse(), so this call can block until the bean is
            // connected.
            startAnalyse();
        }
        return _rackNumber;
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l)
	{
		// Null listeners are ignored. Duplicates are kept, so a listener added twice is notified
		// twice.
		if (l == null)
		{
			return;
		}
		if (_changeListeners == null)
		{
			_changeListeners = new Vector();
		}
		_changeListeners.addElement(l);
	}
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener l)
	{
		if (_changeListeners == null || l == null)
		{
			return;
		}
		// Vector.removeElement removes only the first match, so one call undoes one add.
		_changeListeners.removeElement(l);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		if (_changeListeners == null)
		{
			return;
		}
		Vector targets;
		synchronized (this)
		{
			// The copy is taken under the lock, and listeners are then called outside it. A
			// listener that adds or removes listeners during dispatch does not change the loop
			// already running.
			targets = (Vector) _changeListeners.clone();
		}
		PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		for (int i = 0; i < targets.size(); i++)
		{
			PropertyChangeListener target = (PropertyChangeListener) targets.elementAt(i);
			target.propertyChange(evt);
		}
	}
	
	private void setModule(StatusModule moduleStatus, String moduleName, boolean isConfigured, int connectedSlots)
	{
		
		// Formatting...
		Vector listName = new Vector();
		// The product name is split on whitespace. Uc modules with at least two tokens take the
		// first two. Other modules need exactly three, and the first is dropped: "A B C" becomes
		// name "B" and variant "C", and any other count shows the whole name.
		StringTokenizer st = new StringTokenizer(moduleName);
		while (st.hasMoreTokens())
		{
			listName.addElement(st.nextToken());
		}
		
		// Uc modules keep their first two tokens even when there are more than two.
		if (isUc(moduleStatus) && listName.size() > 1)
		{
			setModule(moduleStatus, (String) listName.elementAt(0), (String) listName.elementAt(1), isConfigured, connectedSlots);
		}
		else
		{
			if (listName.size() == 3)
			{
				setModule(moduleStatus, (String) listName.elementAt(1), (String) listName.elementAt(2), isConfigured, connectedSlots);
			}
			else
			{
				setModule(moduleStatus, moduleName, null, isConfigured, connectedSlots);
			}
		}
	}
	
	private void setModule(StatusModule moduleStatus, String moduleName, String variant, boolean isConfigured, int slotsToRemove)
	{
		// The status slot is zero-based, and every display call uses slot + 1.
		short slot = moduleStatus.getSlot();
		if (variant == null)
		{
			// Without a variant the generic layout is used and the name is shown in upper case.
			addModule(slot + 1, "generic.xml", moduleName);
			setText(slot + 1, "0",moduleName.toUpperCase());
			setRef(slot + 1,moduleName.toUpperCase());
		}
		else
		{
			// keep only the part before the first '.'
			int index = variant.indexOf('.');
			if (index != -1) {
				variant = variant.substring(0, index);
			}
			// Example: name "Abc" with variant "def.1" becomes variant "def", display "ABC DEF"
			// and layout file "abcdef.xml".
			String moduleDisplayName = ((moduleName.toUpperCase()) + " " + variant.toUpperCase());
			String fileName = moduleName.toLowerCase() + variant.toLowerCase() + ".xml";
			addModule(slot + 1, fileName, moduleDisplayName);
			setText(slot + 1, "0",moduleDisplayName);
			setRef(slot + 1,moduleDisplayName);
		}		
		
		
			// Integer.toBinaryString gives no leading zeros, which is why the string lengths below
			// decide which indicators get updated.
			String ledsStates = Integer.toBinaryString(moduleStatus.getLedsStates());
			
			// On change l'image si non configure
			if (!isConfigured) {
				setPicture(slot + 1, "noconf.jpg");
				setErrorAction(slot + 1);
			}
			if (ledsStates.equals("0"))
			{
				// Les voyants peuvent etre etients pour une raison differente de la non configuration
				// ==> Ce n'est pas grave de les voir eteints
				setState(slot + 1, "err", 4);
				setState(slot + 1, "run", 4);
				setState(slot + 1, "io", 4);
			}
			else
			{
				// Short strings skip the higher pairs. For example, a value of 2 gives "10", so
				// only "run" is set and "err" and "io" keep their previous state. An odd length
				// lost the zero that starts its highest pair: 4 gives "100", read as "0100".
				if (ledsStates.length() % 2 != 0)
					ledsStates = "0" + ledsStates;
				if(ledsStates.length() >= 2) {
					// The lowest two bits drive "run". Taking 0b100110 as an example, "10" here
					// sets run to 1, the middle "01" sets err to 6 and the top "10" sets io to 2.
					// A pair of "11" changes nothing.
					String comp = ledsStates.substring(ledsStates.length() - 2);
					if(comp.equals("10"))
						setState(slot + 1, "run", 1);		// valid
					else if(comp.equals("01"))
						setState(slot + 1, "run", 5);		// error
					else if(comp.equals("00"))
						setState(slot + 1, "run", 4);		// off
				}
				if(ledsStates.length() >= 6) {
					// Bits 5 and 4 drive "io". Digits above the sixth are never read.
					String comp = ledsStates.substring(ledsStates.length() - 6, ledsStates.length()-4);
					if(comp.equals("00"))
						setState(slot + 1, "io", 4);		// not used
					else if(comp.equals("01"))
						setState(slot + 1, "io", 6);		// fault
					else if(comp.equals("10"))
						setState(slot + 1, "io", 2);		// valid 
				}
				if(ledsStates.length() >= 4) {
					// Bits 3 and 2 drive "err".
					String comp = ledsStates.substring(ledsStates.length() - 4, ledsStates.length()-2);
					if(comp.equals("00"))
						setState(slot + 1, "err", 4);		// running
					else if(comp.equals("01"))
						setState(slot + 1, "err", 6);		// FW
					else if(comp.equals("10"))
						setState(slot + 1, "err", 2);		// HW
				}
			}
		
	}
	
	private void setEmptyModule(StatusModule moduleStatus)
	{
		// Removes the module shown at the display position, which is one above the status slot.
		removeModule(moduleStatus.getSlot() + 1);
	}
	
	private boolean isUc(StatusModule moduleStatus)
	{
		boolean b = false;
		ModuleData data = null;
		
		ModuleKey module;
		if (moduleStatus.isPresent())
		{
			module = moduleStatus.getPresentModuleIdent();
		}
		else
		{
			module = moduleStatus.getConfiguredModuleIdent();
		}
		// With a versioned table the stored isUc flag decides, and a module missing from the table
		// counts as not Uc. Otherwise the fixed range, business type and product type checks below
		// are used.
		if (moduleTable.getVersion() > 0)
		{						
			data = (ModuleData)moduleTable.get(module);
			if (data != null)
			{
				b = data.isUc();
			}
		}
		else
		{
			if (module.getProductRange() == ATS20
					&& module.getBusinessType() == PROCESSOR
					&& (module.getProductType() == TSX
						|| module.getProductType() == TSX2
						|| module.getProductType() == PCX
						|| module.getProductType() == PMX))
			{
				b = true;
			}
		}
		return b;
	}
}
