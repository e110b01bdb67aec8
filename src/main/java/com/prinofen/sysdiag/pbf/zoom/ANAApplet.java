/*
 * Shows a zoomed view of one analog module. init builds an LED panel and an ANAPanel, both fed by
 * module property changes. start runs a daemon Launch thread that probes the module, builds
 * monitors for each channel, hands them to the panel and registers them; stop deregisters them
 * again. Probing must go in order: setNumberChannel fixes nbChannels, setModuleType sizes
 * moduleType from that count, and Launch sizes every monitor array from the same count. The fields
 * inputValues, outputValues, states and plcState are filled by the Launch thread and released by
 * stop.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.GetNumber;
import com.prinofen.factorycast.MonitorNumber;
import com.prinofen.sysdiag.SysDiagStrings;

import java.awt.Color;

/**
 * Analog module zoomed applet.
 */
public class ANAApplet extends ModuleApplet {
	
	/**
	 * Unique ID
	 */
	private static final long serialVersionUID = 850881886926271371L;
	/**
	 * Led Panel
	 */
	LedPanel ledPanel;
	/**
	 * Common Panel
	 */
	CommonPanel commonPanel;
	/**
	 * Analogic Panel
	 */
	ANAPanel anaPanel;
	/**
	 * Inputs monitors
	 */
	MonitorAnalogicChannel[] inputValues;
	/**
	 * Outputs monitors
	 */
	MonitorAnalogicChannel[] outputValues;
	/**
	 * states monitors
	 */
	MonitorVariable[] states;
	/**
	 * PLC State
	 */
	MonitorNumber plcState;
	
    /**
     * One entry per channel, set by setModuleType to ANAPanel.MODULE_TYPE_INPUT or
     * MODULE_TYPE_OUTPUT.
     */
    int[] moduleType ;
    /**
     * Count of consecutive readable channels found by setNumberChannel, from 0 to 32. It sizes
     * moduleType and each monitor array built in Launch.
     */
    short nbChannels = 0;
    
    /**
     * Default constructor
     */
    public ANAApplet() {
    	super();
    }
    
    /**
     * Short constructor
     */
    public ANAApplet(boolean standalone, CommApplet parent) {
    super(standalone, parent);
    }
    
	public void init() {
		super.init();
		setLayout(null);
		setBackground(Color.white);
		setForeground(Color.black);

		String[] module_image_labels = {localStrings.getString("LED_RUN"), localStrings.getString("LED_ERR"), localStrings.getString("LED_I/O")};
		Color[] module_image_colors = {Color.green, Color.red, Color.red};
		ledPanel = new LedPanel(module_image_labels,module_image_colors, localStrings);

		module.addPropertyChangeListener(ledPanel);		
		ledPanel.setLocation(90, 0);
		add(ledPanel);

		anaPanel = new ANAPanel(localStrings);
		module.addPropertyChangeListener(anaPanel);
		anaPanel.setLocation(5, 120);
		add(anaPanel);
		
		getComm().addPropertyChangeListener(this);
	}


    public void start() {
		super.start();


		// Loading runs on its own daemon thread, so start returns while the channel reads go to
		// the server, and the thread does not keep the JVM alive.
		Launch init = new Launch(this, localStrings);
		init.setDaemon(true);
		init.start();
		paint(getGraphics());

    }

    /**
     * The first loop uses states.length as the count for inputValues and outputValues too; all
     * three are built with nbChannels entries, so their lengths match. Before a connected load has
     * built them, states, its entries and plcState may still be null.
     */
    public void stop(){
		anaPanel.clearPanel();
		// inputValues[i] is used without a null check because Launch fills every entry.
		// outputValues holds null for input channels, hence the check.
		for (int i=0; states != null && i<states.length; i++) {
			inputValues[i].deregister();
			if(outputValues[i] != null) {
				outputValues[i].deregister();
			}
		}
	    for (int i=0; states != null && i<states.length; i++){
			if (states[i] != null) states[i].deregister();
	    }
	    // Forgotten once deregistered: a next load builds its input and output arrays before states.
	    states = null;
	    // plcState stays null until a connected load has built it.
	    if (plcState != null) plcState.deregister();
	    super.stop();
	}

	
    /**
     * Reads the status word %IW<rack>.<slot>.<channel>.3 once per channel; rack 0, slot 3, channel
     * 2 gives %IW0.3.2.3. nbChannels must already be set by setNumberChannel, since it sizes
     * moduleType.
     */
    public void setModuleType(int theRack, int theSlot) {

      GetNumber get = new GetNumber(getComm().getServer());
      get.setDatatype((short)4);

      moduleType = new int[nbChannels];
	
      for (int i=0; i<nbChannels; i++)  {

	  get.setAddress("%IW"+theRack+"."+theSlot+"."+i+".3");
	  get.setQuantity((short)1);

		// a channel with a readable %IW status word is an input, otherwise an output
		try {
		  get.readValues();
		  System.out.println("Channel #" + i + " is Input");
		  moduleType[i] = ANAPanel.MODULE_TYPE_INPUT;
		}
		catch (Exception e) {
	    	System.out.println("Channel #" + i + " is Output");
		  moduleType[i] = ANAPanel.MODULE_TYPE_OUTPUT;
		}
      }
    }
    
    
    /**
     * Reads %MW<rack>.<slot>.<channel>.2 for channel 0, 1, 2 and so on, and stops at the first
     * read that throws. For example, if channels 0 to 3 answer and channel 4 fails, nbChannels
     * becomes 4; the loop caps the count at 32.
     */
    public void setNumberChannel(int theRack, int theSlot, String mapping) {

      GetNumber get = new GetNumber(getComm().getServer());
      get.setDatatype((short)4);
      short channel = 0;
      
      // count channels until a read fails
      while (channel < 32) {
		  get.setAddress("%MW"+theRack+"."+theSlot+"."+channel+".2");
		  get.setQuantity((short)1);
	
		try {
		  get.readValues();
		  channel++;
		}
		catch (Exception e) {
		  break;
		}
      }
      nbChannels = channel;
    }
    
	/*
	 * Async load of datas
	 */
	static class Launch extends Thread {
		private final ANAApplet applet;
		SysDiagStrings labels; 

		Launch(ANAApplet caller, SysDiagStrings lbls) {
			applet = caller;
			labels=lbls;
		}
		/**
		 * Puts up the red wait title and disables the back button. Only when the connection is up
		 * does it count channels, type them, build and hand over the monitors, register them, and
		 * then restore the black title and the back button. When not connected, the wait title and
		 * disabled button stay as they are.
		 */
		public void run() {
		    applet.disableBackButton();
		    applet.anaPanel.title.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.bold12);
			applet.anaPanel.title.setForeground(Color.red);
			applet.anaPanel.title.setText(labels.getString("ANA_PNLWAIT_LBL"));

			if (applet.getComm().isConnected()) {
				// Reset before counting, so a count from an earlier load cannot leak into this
				// one.
				applet.nbChannels = 0; 
				applet.setNumberChannel(applet.rack, applet.slot, "");
				applet.setModuleType(applet.rack, applet.slot);
				
				// instanciate each monitor of IO
				applet.inputValues = new MonitorAnalogicChannel[applet.nbChannels];
				for (int i=0; i<applet.nbChannels;i++) {
					applet.inputValues [i] = new MonitorAnalogicChannel(applet.getComm());
					applet.inputValues [i].setBaseIndex(true, applet.rack, applet.slot, ""+i);
					// Input monitors read two words per channel: ANAPanel shows word 0 as the
					// value and tests bit 0x0002 of word 1 as the forced flag, which it also does
					// for output channels.
					applet.inputValues [i].setQuantity((short)2,true);
					
					applet.inputValues [i].setDatatype((short)4);
				}
										
				applet.outputValues = new MonitorAnalogicChannel[applet.nbChannels];
				for (int i=0; i<applet.nbChannels; i++) {
					// Only output channels get an output monitor. Input channels keep a null
					// entry, which stop and ANAPanel both check for.
					if (applet.moduleType[i] == ANAPanel.MODULE_TYPE_OUTPUT ) {
						applet.outputValues [i] = new MonitorAnalogicChannel(applet.getComm());
						applet.outputValues [i].setBaseIndex(false, applet.rack, applet.slot, ""+i);
						applet.outputValues [i].setQuantity((short)1);
						applet.outputValues [i].setDatatype((short)4);	
					}
					else {
						applet.outputValues [i] = null;
					}
				}

			    
				applet.states = new MonitorVariable[applet.nbChannels];
				for (int i=0; i<applet.states.length; i++){
					applet.states[i] = new MonitorVariable(applet.getComm());
					// The state monitor's base index is "<channel>.2", the same suffix that
					// setNumberChannel probes.
					applet.states[i].setBaseIndex(applet.rack, applet.slot, i+".2");
					applet.states[i].setQuantity((short)1);
				}
				
				applet.plcState = new MonitorNumber(applet.getComm().getAdaptor());
				applet.plcState.setDatatype((short)1);
				applet.plcState.setQuantity((short)1);
				// Read as the PLC state; ANAPanel counts an output channel as forced only while
				// this value is above 0.
				applet.plcState.setAddress("%S12");
				
				// The module types go in before setMonitors, because the refresh methods that the
				// monitors trigger look up moduleType.
				applet.anaPanel.setModuleType(applet.moduleType);
				applet.anaPanel.setMonitors(applet.inputValues, applet.outputValues, applet.states, applet.plcState);
				
				// launch monitoring
				for (int i=0; i<applet.nbChannels; i++) {
					// Registration comes after setMonitors has added the panel as a listener on
					// every monitor.
					applet.inputValues[i].register(); 
					if (applet.outputValues[i] !=  null) 
						applet.outputValues[i].register();
					applet.states[i].register();
				}
				applet.plcState.register();

				applet.anaPanel.title.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.bold14);
				applet.anaPanel.title.setForeground(Color.black);
				applet.anaPanel.title.setText(labels.getString("ANA_PNLTITLE_LBL"));
				applet.enableBackButton();
			}
		}
	}

}
