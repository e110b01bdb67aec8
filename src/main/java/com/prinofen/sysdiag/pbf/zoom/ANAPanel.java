/*
 * Displays the channels of one analog module in two sub panels, channels 0 to 7 and channels 8 and
 * up, with a number label, a value label (%IW row for inputs, %QW row for outputs) and a state
 * label per channel, plus a legend for the E and F marks. ANAApplet calls setModuleType and then
 * setMonitors, which builds the per-channel labels and subscribes the panel to all monitors.
 * propertyChange then routes value events from the channel monitors, the state monitors and the
 * PLC state monitor to the refresh methods. The button and its label swap sub panels through
 * change, while clearPanel and showHideDatas reset or hide the per-channel labels.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.MonitorNumber;
import com.prinofen.sysdiag.SysDiagStrings;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Panel of the analog module
 */
public class ANAPanel extends Panel implements PropertyChangeListener, MouseListener {
	

	private static final long serialVersionUID = 5597809571601458417L;


	// Type of each channel (input or output)
	protected int[] moduleType;
	/**
	 * Values that ANAApplet.setModuleType stores in moduleType, one per channel.
	 */
	public static final int MODULE_TYPE_INPUT  = 1;
	public static final int MODULE_TYPE_OUTPUT = 2;

	/**
	 * Inputs labels
	 */
	protected Label[] iVals;
	/**
	 * Labels %IW
	 */
	protected Label inputTitle   = new Label("%IW", Label.LEFT);
	/**
	 * Labels %QW
	 */
	protected Label[] oVals;
	/**
	 * Labels %QW
	 */
	protected Label outputTitle  = new Label("%QW", Label.LEFT);

	/**
	 *  Static labels numbers which is not visible
	 */
	protected int channelNb = 0;
    /**
     * This panel's channel number labels, shown by setMonitors.
     */
    Label[] numbers;

	/**
	 * Monitors 
	 */
	MonitorVariable[] stateMonitor;
	/**
	 * An output channel's status bit counts as forced only while this monitor's value is above 0.
	 */
	MonitorNumber PLCstateMonitor;
	MonitorAnalogicChannel[] inputs; 
	MonitorAnalogicChannel[] outputs;

	//
	// crochets du panel => etats des voies
	//
	/**
	 * Labels 
	 */
	Label[] states;
	/**
	 * One strip of state labels per sub panel: channels 0 to 7 in the first, 8 and up in the
	 * second.
	 */
	Panel[] statesPanel    = new Panel[2];
	
	/**************************************************************
	 **************************************************************
	                    Fields  
	 **************************************************************
	 **************************************************************/
	Panel[] subpanels      = new Panel[2] ;
	Button button          = new Button("");
	Label[] helps          = new Label[4]; 
	String[] helpContents ;
	Color[] helpColors    = {Color.red, Color.black, Color.blue, Color.black};
	/** 
	 * Panel's Title 
	 */
	Label title = new Label("", Label.CENTER);
	Label buttonLabel ;
	
	/**
	 * Index of the visible sub panel, 0 or 1. change keeps it current and clearPanel reads it.
	 */
	int currentPanel;
	/**
	 * Static, so each constructor overwrites them for every instance; refreshChannelState uses
	 * whatever the last constructed panel set.
	 */
	private static String E_LBL; 
	private static String F_LBL; 
	
	/**
	 * default
	 */
	public ANAPanel(SysDiagStrings labels){
		super();

		E_LBL = labels.getString("TOR_E_LBL"); 
		F_LBL = labels.getString("TOR_F_LBL");
			
		helpContents = new String[]{E_LBL, "="+labels.getString("TOR_ERROR_LBL"), F_LBL, "="+labels.getString("TOR_FORCED_LBL")};
					
		// Layout positions are multiples of E; for example the panel is 6*E+80 = 200 pixels high
		// and each sub panel is 660 by 120.
		int E = 20; //Graphical gap
		int ORI = 250; // origin is set as legend declaration
				
		setSize(760, 6*E+80);
		
		subpanels[0] = new Panel();
		subpanels[1] = new Panel();
		subpanels[0].setLayout(null);
		subpanels[0].setSize(660, 6*E); //660, 120
		subpanels[1].setLayout(null);
		subpanels[1].setSize(660, 6*E);
		
		setLayout(null);

		title.setSize(200, 40);
		title.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.bold14);
		title.setLocation(10, 1);
		add(title);
		
		numbers = new Label[16];

		//
		// creation und anordonnancement
		// des labels de numeros de voies actives
		// ainsi que des 2 sous-panels
		//
		for (int i = 15; i >= 0; i--) {
			numbers[i] = new Label(labels.getString("ANA_CHANNEL_LBL")+' '+i, Label.RIGHT);
			numbers[i].setSize(4*E, 30);
			numbers[i].setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.italic12);
			numbers[i].setVisible(false);

			// Channels 0 to 7 go in the first sub panel at x = i*80, and higher channels go in the
			// second at x = (i-8)*80, so channel 10 sits at x = 160.
			if (i <= 7) {
				numbers[i].setLocation(i*4*E, E);
			 	subpanels[0].add(numbers[i]);
			}
			else {
				numbers[i].setLocation((i-8)*4*E, E);
				subpanels[1].add(numbers[i]);
			}
		}

		Label channelLabel = new Label(labels.getString("ANA_CHANNELS_LBL"), Label.LEFT);

		channelLabel.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.italic14);
		channelLabel.setLocation(10, 3*E+10);
		channelLabel.setSize(3*E+10, 20);
		add(channelLabel);

		statesPanel[0] = new Panel();
		// 32*E = 640 pixels wide, enough for eight 80-pixel state labels.
		statesPanel[0].setSize(32*E, E); //640 
		statesPanel[0].setLocation(0, 4*E);
		statesPanel[0].setLayout(null);

		statesPanel[1] = new Panel();
		statesPanel[1].setSize(32*E, E);
		statesPanel[1].setLocation(0, 4*E);
		statesPanel[1].setLayout(null);

		subpanels[0].add(statesPanel[0]);
		subpanels[1].add(statesPanel[1]);
						
		Label stateLabel = new Label(labels.getString("ANA_STATES_LBL"), Label.LEFT);
		stateLabel.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.italic12);
		stateLabel.setLocation(10, 6*E+5); //125 
		stateLabel.setSize(3*E+10, E);
		add(stateLabel);

		inputTitle.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.bold12);
		inputTitle.setLocation(10, 5*E+5); //105  
		inputTitle.setSize(3*E+10, E);
		add(inputTitle);

		outputTitle.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.bold12);
		outputTitle.setLocation(10, 7*E+5); //145
		outputTitle.setSize(3*E+10, E);
		add(outputTitle);

		button.setSize(15, 15);
		button.setForeground(Color.white);
		button.setBackground(Color.black);
		// At x = 550, with its label at 567; neither is added here, because setMonitors adds them
		// only when there are more than 8 channels.
		button.setLocation(ORI*2+50, 15);
		button.addMouseListener(this);

		buttonLabel = new Label(" +8");
		buttonLabel.setLocation(ORI*2+67, 5);
		buttonLabel.setSize(50, 35);
		buttonLabel.setFont(com.prinofen.sysdiag.pbf.common.DefaultFont.normal14); 
		buttonLabel.addMouseListener(this);

		subpanels[0].setLocation(4*E, E+26);
		subpanels[1].setLocation(4*E, E+26);
		subpanels[0].setVisible(true);
		// Both sub panels share one location, so change only swaps which one is visible.
		subpanels[1].setVisible(false);
		currentPanel = 0;
		add(subpanels[0]);
		add(subpanels[1]);

		int k = 0;
		
		// Even indexes hold the letter in a 30-pixel right-aligned label and odd indexes hold the
		// "=meaning" text in 100 pixels. k grows by 30 then 110, giving x = 250, 280, 390 and 420
		// on the row at y = 178, with E in red and F in blue.
		for (int i = 0; i < helps.length; i++) {
			if (i % 2 != 0) {
				helps[i] = new Label(helpContents[i], Label.LEFT);
				helps[i].setSize(100, 20);
				helps[i].setLocation(ORI+k, this.getSize().height-22);
				helps[i].setForeground(helpColors[i]);
				k+=110;
			}
			else {
				helps[i] = new Label(helpContents[i], Label.RIGHT);
				helps[i].setSize(30, 20);
				helps[i].setLocation(ORI+k, this.getSize().height-22);
				helps[i].setForeground(helpColors[i]);
				k+=30;
			}
			add(helps[i]);
		}
	}

	public void setModuleType(int[] mT) {
		moduleType = mT;
	}
	
	/**
	 * Switches between the channels 0-7 and 8-15 sub panels.
	 * @return index of the visible sub panel
	 */
	public int change() {

		// Shows the other sub panel and flips the button text between " +8" and " -8".
		if (subpanels[0].isVisible()) {
			subpanels[0].setVisible(false);
			subpanels[1].setVisible(true);
			buttonLabel.setText(" -8");
			currentPanel = 1;
		}
		else {
			subpanels[1].setVisible(false);
			subpanels[0].setVisible(true);
			currentPanel = 0;
			buttonLabel.setText(" +8");
		}
		return currentPanel;
	}

	/**
	 * channelNb comes from state_monitors.length, and input_monitors and output_monitors must be
	 * at least that long. output_monitors may hold null for input channels; their oVals label is
	 * created but never added. plc_state_monitor is dereferenced, so it must not be null.
	 */
	public void setMonitors (MonitorAnalogicChannel[] input_monitors, MonitorAnalogicChannel[] output_monitors,
						     MonitorVariable[] state_monitors, MonitorNumber plc_state_monitor) {
		paint (this.getGraphics());
		channelNb = state_monitors.length;

		// We set a label which will monitor the value of each input

		iVals = new Label[channelNb];
		oVals = new Label[channelNb];
		states= new Label[channelNb];

		if (channelNb > 8) { 
			add (buttonLabel);
			add (button);
		} 
	
		for (int i=0;i<channelNb;i++) {
			iVals[i] = new Label("",Label.CENTER);
			// new Color(4*64*17) is RGB 0x004400, a dark green.
			iVals[i].setForeground(new Color(4*64*17));

			//
			// en fonction du nombre de label 
			// (placé par catégorie IO)
			// il faut le positionner sous la bonne numero de voie
			// dans le bon panel
			//
			if (i < 8) {
				iVals[i].setSize(80, 20);
				// The x position comes from the monitor's getIndex rather than from i: index 3
				// gives 10+240 = 250, and index 10 in the second panel gives 10+2*80 = 170.
				iVals[i].setLocation(10+input_monitors[i].getIndex()*80, 60); //w, h
				subpanels[0].add(iVals[i]);
			}
			else {
				iVals[i].setSize(80, 20);
				iVals[i].setLocation(10+(input_monitors[i].getIndex()-8)*80, 60);
				subpanels[1].add(iVals[i]);
			}

			input_monitors[i].addPropertyChangeListener(this);
		}
	
		for (int i=0; i<channelNb; i++) {
			oVals[i] = new Label("", Label.CENTER);
			if (output_monitors[i] != null) {
				oVals[i].setForeground(new Color(4*64*17));
				if (i < 8) {
					oVals[i].setSize(80, 20);
					oVals[i].setLocation(10+output_monitors[i].getIndex()*80, 100); //w, h
					subpanels[0].add(oVals[i]);
				}
				else {
					oVals[i].setSize(80, 20);
					oVals[i].setLocation(10+(output_monitors[i].getIndex()-8)*80, 100);
					subpanels[1].add(oVals[i]);
				}
				output_monitors[i].addPropertyChangeListener(this);
			}
		}
		
		for (int i = 0; i < state_monitors.length; i++) {
			states[i] = new Label("-", Label.CENTER);
			states[i].setForeground(new Color(4*64*17));
			if (i < 8) {
				states[i].setSize(80, 20);
				// State labels are placed by array position i, not by monitor index.
				states[i].setLocation(10+i*80, 0);
				statesPanel[0].add(states[i]);
			}
			else {
				states[i].setSize(80, 20);
				states[i].setLocation(10+(i-8)*80, 0);
				statesPanel[1].add(states[i]);
			}
			state_monitors[i].addPropertyChangeListener(this);
		}
				
		stateMonitor  = state_monitors;
		PLCstateMonitor = plc_state_monitor;
		
		outputs = output_monitors;
		inputs  = input_monitors;

		PLCstateMonitor.addPropertyChangeListener(this) ; 
		
		// Shows number labels for the first channelNb channels and hides the rest.
		for (int i=0;i<numbers.length; i++)
			if (i>= channelNb)
        		numbers[i].setVisible(false);
			else
        		numbers[i].setVisible(true);
	}

	/**************************************************************
	 **************************************************************
	                     Reflexivity 
	 **************************************************************
	 **************************************************************/
	
	public void propertyChange(PropertyChangeEvent evt) {
		// The event source is found by trial casts: first as MonitorAnalogicChannel, then on
		// ClassCastException as MonitorVariable, and on a second failure as the PLC state monitor,
		// which refreshes every channel. "Absent" events show the data when the new value is
		// non-null and hide it when it is null.
		String property = evt.getPropertyName();
				
		if (property.equals("value") || property.equals("values")) {
			try {
				refreshChannel (((MonitorAnalogicChannel)evt.getSource()).getIndex());
			}
			catch (ClassCastException e1) { // SOURCE IS MonitorVariable
				try {
					for (int i=0; i<stateMonitor.length; i++) {
						if ( stateMonitor[i]==(MonitorVariable)evt.getSource()) {
							// A channel is forced when bit 0x0002 of its input monitor's word 1 is
							// set (a status of 6 has it, a status of 4 does not), and for output
							// channels only while the PLC state is above 0.
							boolean forced = 
								( (inputs[i].getValues(1).intValue() & 0x0002 )==0x0002) && 
								( (moduleType[i] != MODULE_TYPE_OUTPUT) || (PLCstateMonitor.getValue().intValue() >0)) ;
							refreshChannelState(i, stateMonitor[i].getValue().intValue(), forced);
						}
					}
				}
				catch (ClassCastException e2) { // SOURCE IS MonitorNumber
					System.out.println ("%S12 = " + PLCstateMonitor.getValue().intValue());
					refreshAllChannels();
				}
			}
		}
		else {
			if (property.equals("Absent")) {
			  boolean show = (evt.getNewValue() == null ? false : true);
				showHideDatas(show);
			}
		}
	}
	
	private void refreshChannelState(int index, int state, boolean forced ) {
		// State 0 and not forced gives a black "-"; a non-zero state is red and a forced zero
		// state is blue, with text F_LBL when forced and E_LBL otherwise. For example, state 2
		// unforced shows a red E, and state 0 forced shows a blue F.
		states[index].setForeground ( ((state==0) && (!forced))? Color.black : ((state!=0)?Color.red:Color.blue));
		states[index].setText ( ((state==0) && (!forced))? "-" : ((forced)?F_LBL:E_LBL) );
	}

	/**
	 * channelNum is the monitor's getIndex and is used directly as the array position. An output
	 * channel shows the input monitor's word 0 while forced, otherwise the output monitor's word
	 * 0.
	 */
	private void refreshChannel(int channelNum) {
		if ( moduleType[channelNum] == MODULE_TYPE_INPUT ) {
			boolean forced = ((inputs[channelNum].getValues(1).intValue() & 0x0002 )==0x0002) ;
			iVals[channelNum].setText ( "" +(inputs[channelNum].getValues(0)).intValue());
								    
			refreshChannelState(channelNum, stateMonitor[channelNum].getValue().intValue(), forced );
		}
		else {
			boolean forced = ((inputs[channelNum].getValues(1).intValue() & 0x0002 ) == 
							 0x0002) && (PLCstateMonitor.getValue().intValue() >0);
			if (forced)
				oVals[channelNum].setText ( "" +(inputs[channelNum].getValues(0)).intValue());
			else
				oVals[channelNum].setText ( "" +(outputs[channelNum].getValues(0)).intValue());

			refreshChannelState(channelNum, stateMonitor[channelNum].getValue().intValue(), forced);
		}
	}
	
	private void refreshAllChannels() {
		for (int i=0; i<channelNb; i++)
			refreshChannel(i);
	}

	/**
	 * Draws a frame around the 46-pixel-high title area and another around the whole panel, then
	 * paints the children on top.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		Dimension size = getSize();
		g.clipRect(0, 0, size.width, size.height);
		g.setColor(getForeground());
		g.drawRect(0, 0, size.width-1, 45);
		g.drawRect(0, 0, size.width-1, size.height-1);
		paintComponents(g);
	}

	public void repaint(Graphics g) {
		this.validate();
	}
	
	/**
	 * update only validates, so it neither clears the background nor repaints; drawing happens
	 * through paint.
	 */
	public void update(Graphics g) {
		this.validate();
	}
	
	/**********************************************************
	 **********************************************************
	                Mouse Listener		 
	 **********************************************************
	 **********************************************************/
	public void mouseClicked(MouseEvent e){
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e){
		// Releasing the mouse on either the button or its label swaps the sub panels.
		if ((e.getSource() == button) || (e.getSource() == buttonLabel)) {
			change();
		}
	}
	
	public void mouseEntered(MouseEvent e){
		
	}

	public void mouseExited(MouseEvent e) {
	}
	
	/******************************************************************
	 ******************************************************************
	                   Public services
 	 ******************************************************************	
	 ******************************************************************/

	public void clearPanel() {
	    // Steps run in order: remove the button, hide and clear the input and output labels,
	    // return to sub panel 0, then clear the state labels. Any exception ends the sequence
	    // silently, so if states is null the earlier steps are still done.
	    try {
			this.remove(buttonLabel);
			this.remove(button);
			if (iVals != null)
				for (int i=0; i<iVals.length; i++) {
					iVals[i].setVisible(false);
					iVals[i].setText("");
				}
			iVals = null;
			if (oVals != null)
				 for (int i=0; i<oVals.length; i++) {
 				   oVals[i].setVisible(false);
   				   oVals[i].setText("");
 				 }
			oVals = null;
			// Returning to channels 0 to 7 means the next load starts on the first sub panel with
			// the " +8" text.
			if (currentPanel == 1)
		  	    change();
			for (int i=0; i<states.length; i++) {
				states[i].setVisible(false);
				states[i].setText("");
			}
			states = null;
	    }
		catch (Exception e) {
		}
	}

	/**
	 * The per-channel labels exist only after setMonitors; until then states is null, and the
	 * empty handler absorbs the resulting exception.
	 */
	public void showHideDatas(boolean visible) {
	  try {
	  	if (iVals != null)
		  for (int i=0; i<iVals.length; i++) {
			iVals[i].setVisible(visible);
		  }
		if (oVals != null)
		  for (int i=0; i<oVals.length; i++) {
			oVals[i].setVisible(visible);
		  }
		for (int i=0; i<states.length; i++) {
			states[i].setVisible(visible);
		}
	  }	
      catch (Exception e) {
      }
    }


}
