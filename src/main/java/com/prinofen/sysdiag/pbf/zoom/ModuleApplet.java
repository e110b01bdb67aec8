/*
 * Base of the module zoom views. init takes the shared PLC link, loads the texts, creates a
 * MonitorModule and, if the back link is on, a button firing "Back to rack". setModuleAddress must
 * follow init, since it points that monitor at the rack and slot. start then registers the monitor
 * for polling, and stop deregisters it.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.sysdiag.SysDiagStrings;

import java.awt.Button;
import java.awt.Image;

/**
 * Base of the module zoom views: the module's address, its texts and the monitor of its status.
 * Unless told otherwise, init() adds a back button that fires "Back to rack".
 */
public class ModuleApplet extends CommApplet
{
    private static final long serialVersionUID = 1L;

    protected int rack;
    protected int slot;
    protected int channel;
    protected boolean bus;
    protected SysDiagStrings localStrings;
    protected MonitorModule module;
    /**
     * Takes effect only when set through setBacklinkToDisplay before init.
     */
    private boolean backlinkToDisplay = true;
    private Button backButton;

    public ModuleApplet()
    {
    }

    public ModuleApplet(boolean standalone, CommApplet parent)
    {
        super(standalone, parent);
    }

    public void init()
    {
        super.init();
        localStrings = new SysDiagStrings();
        module = new MonitorModule(getComm());
        if (backlinkToDisplay)
        {
            backButton = new Button(localStrings.getString("BACK_LBL"));
            backButton.setBounds(5, 5, 80, 25);
            // The event goes to this applet's listeners, such as PBFApplet, which then removes
            // this view.
            backButton.addActionListener(e -> firePropertyChange("Back to rack", null, null));
            add(backButton);
        }
    }

    public void setModuleAddress(int rack, int slot, int channel)
    {
        this.rack = rack;
        this.slot = slot;
        this.channel = channel;
        module.setAddress(rack, slot);
    }

    public void setImage(Image image)
    {
    }

    public void setBacklinkToDisplay(boolean backlinkToDisplay)
    {
        this.backlinkToDisplay = backlinkToDisplay;
    }

    /**
     * Needs init to have run with the back link on, since only then does the button exist.
     */
    public void disableBackButton()
    {
        backButton.setEnabled(false);
    }

    public void enableBackButton()
    {
        backButton.setEnabled(true);
    }

    public void start()
    {
        super.start();
        module.register();
    }

    public void stop()
    {
        // Deregistering waits out the polling cycle under way, so no status event reaches the view
        // after it stops.
        module.deregister();
        super.stop();
    }
}
