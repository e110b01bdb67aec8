package com.prinofen.factorycast.comm.xbf;

import java.util.Objects;

/**
 * Stand-in for the PLC communication library (see README): the status of the module in one slot.
 * The simulated PLC file writes it "valid;present key;configured key;LED bits", with "-" for no
 * module.
 */
public class StatusModule
{
    private short slot;
    private boolean valid;
    private ModuleKey present;
    private ModuleKey configured;
    private int leds;

    public StatusModule()
    {
    }

    public StatusModule(int slot, String status)
    {
        String[] fields = status.split(";");
        this.slot = (short) slot;
        valid = Boolean.valueOf(fields[0].trim()).booleanValue();
        present = fields[1].trim().equals("-") ? null : new ModuleKey(fields[1]);
        configured = fields[2].trim().equals("-") ? null : new ModuleKey(fields[2]);
        leds = Integer.decode(fields[3].trim()).intValue();
    }

    public boolean containsValidData()
    {
        return valid;
    }

    public boolean isPresent()
    {
        return present != null;
    }

    public boolean isConfigured()
    {
        return configured != null;
    }

    public ModuleKey getPresentModuleIdent()
    {
        return present;
    }

    public ModuleKey getConfiguredModuleIdent()
    {
        return configured;
    }

    /** Two bits a LED from the right: run, err, io. */
    public int getLedsStates()
    {
        return leds;
    }

    public short getSlot()
    {
        return slot;
    }

    public void setSlot(short slot)
    {
        this.slot = slot;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof StatusModule))
        {
            return false;
        }
        StatusModule status = (StatusModule) other;
        return slot == status.slot && valid == status.valid && leds == status.leds
                && Objects.equals(present, status.present) && Objects.equals(configured, status.configured);
    }

    public int hashCode()
    {
        return Objects.hash(present, configured) + leds;
    }
}
