package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;
import com.prinofen.factorycast.comm.xbf.StatusModule;

/**
 * Monitors the status of the module in one slot. Fires "Leds states" with the module's LED bits
 * (two bits a LED from the right: run, err, io) and "Absent" when its presence changes, with a
 * null new value when the module is absent.
 */
public class MonitorModule extends MonitorConf
{
    private int rack;
    private int slot;
    private StatusModule status;
    private Integer oldLeds;
    private Boolean oldPresent;

    public MonitorModule(PBFCommBean bean)
    {
        super(bean);
    }

    public void setAddress(int rack, int slot)
    {
        this.rack = rack;
        this.slot = slot;
    }

    public boolean action()
    {
        try
        {
            PremiumIOInterface piface = (PremiumIOInterface) server.getExtension(PremiumIOInterface.class);
            status = piface.getStatusModule(rack, slot);
        }
        catch (Exception e)
        {
            // A status that can't be read shows the module absent, its LEDs off.
            status = null;
        }
        return true;
    }

    public boolean callback()
    {
        boolean present = status != null && status.containsValidData() && status.isPresent();
        Integer leds = new Integer(present ? status.getLedsStates() : 0);
        if (!leds.equals(oldLeds))
        {
            oldLeds = leds;
            firePropertyChange("Leds states", null, leds);
        }
        if (oldPresent == null || oldPresent.booleanValue() != present)
        {
            oldPresent = Boolean.valueOf(present);
            firePropertyChange("Absent", null, present ? status : null);
        }
        return true;
    }

    public void stop()
    {
        oldLeds = null;
        oldPresent = null;
        firePropertyChange("Leds states", null, new Integer(0));
    }
}
