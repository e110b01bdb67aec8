/*
 * Watches one memory word of a module through the shared adaptor. For example, rack 0, slot 3 and
 * suffix "10" give %MW0.3.10.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.MonitorNumber;

/**
 * Monitors a word %MWrack.slot.suffix of a module.
 */
public class MonitorVariable extends MonitorNumber
{
    public MonitorVariable(PBFCommBean bean)
    {
        super(bean.getAdaptor());
    }

    public void setBaseIndex(int rack, int slot, String suffix)
    {
        setAddress("%MW" + rack + "." + slot + "." + suffix);
    }
}
