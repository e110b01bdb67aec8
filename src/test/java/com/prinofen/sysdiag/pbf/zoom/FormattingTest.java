package com.prinofen.sysdiag.pbf.zoom;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;

import org.junit.Test;

import thinlet.Thinlet;

/**
 * How the Thinlet zoom views write the values they are sent.
 */
public class FormattingTest
{
    private static String show(Thinlet panel, String property, Object value, String attribute)
    {
        ((java.beans.PropertyChangeListener) panel).propertyChange(new PropertyChangeEvent(panel, property, null, value));
        return panel.getString(panel.find(property), attribute);
    }

    @Test
    public void hexBinaryAndHardwareIdFormatting()
    {
        CANPanel can = new CANPanel();
        assertEquals("0x001a", show(can, "Master state", new Integer(26), "text"));
        assertEquals("0000000000011010", can.getString(can.find("Master state"), "tooltip"));
        assertEquals("0x12345", show(can, "Com status", new Integer(0x12345), "text"));
        assertEquals("No", show(can, "Operational", Boolean.FALSE, "text"));

        CPUPanel cpu = new CPUPanel(null);
        assertEquals("0x0005", show(cpu, "Proc Faults", new Integer(5), "text"));
        assertEquals("101", cpu.getString(cpu.find("Proc Faults"), "tooltip"));
        assertEquals("102", show(cpu, "Proc Internal Fw Version", "258", "text"));
        assertEquals("1234-5678", show(cpu, "Proc Hard ID", new byte[] {0x12, 0x34, 0x56, 0x78}, "text"));
        assertEquals("Loader", show(cpu, "Proc State", new Integer(7), "text"));
        assertEquals("PUMP", show(cpu, "App Name", " PUMP ", "text"));

        show(cpu, "Card Size", new Integer(1024), "text");
        show(cpu, "Card Disabled", Boolean.TRUE, "text");
        assertEquals("*****", cpu.getString(cpu.find("Card Size"), "text"));
    }
}
