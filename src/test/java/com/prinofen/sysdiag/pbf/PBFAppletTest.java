/*
 * Runs the whole program on a fresh copy of the example PLC site, going from the rack to the
 * processor's zoom view, to the bus explorer and back, by firing the same property changes the
 * panels fire. shown() and part() find where the program is at each step. The test ends by
 * restarting the rack applet and checking that its scan still follows the PLC file.
 */
package com.prinofen.sysdiag.pbf;

import static com.prinofen.sysdiag.PlcSite.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinofen.sysdiag.PlcSite;
import com.prinofen.sysdiag.pbf.navi.BusApplet;
import com.prinofen.sysdiag.pbf.navi.BusPanel;
import com.prinofen.sysdiag.pbf.navi.RackPanel;
import com.prinofen.sysdiag.pbf.zoom.CPUApplet;
import com.prinofen.sysdiag.pbf.zoom.CPUPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.URL;

import org.junit.Test;

/**
 * The program: from the rack to a zoom view, to the bus explorer and back.
 */
public class PBFAppletTest
{
    /** The view shown, among the program's views. */
    private static Component shown(Container applet)
    {
        // CardLayout keeps every view added in the applet and makes only the current one visible,
        // so the first visible child is the view shown; null if none is.
        for (Component view : applet.getComponents())
        {
            if (view.isVisible())
            {
                return view;
            }
        }
        return null;
    }

    /**
     * Only the view's direct children are searched; null when none is of that kind.
     */
    private static Component part(Component view, Class kind)
    {
        for (Component part : ((Container) view).getComponents())
        {
            if (kind.isInstance(part))
            {
                return part;
            }
        }
        return null;
    }

    @Test
    public void programOpensTheViewsAndComesBack() throws Exception
    {
        PlcSite plc = new PlcSite();
        final URL site = plc.url();
        // CommApplet.init() makes a standalone link from getCodeBase(), so overriding it points
        // the program at the test's site without an applet stub.
        PBFApplet applet = new PBFApplet()
        {
            public URL getCodeBase()
            {
                return site;
            }
        };
        Frame frame = PlcSite.show(applet);
        applet.init();
        applet.start();
        RackPanel rack = (RackPanel) part(applet.rackApplet, RackPanel.class);
        // The rack is filled by its scan on another thread, so the test waits for both slots
        // before selecting them.
        await("the processor", () -> rack.find(rack.find("slot1"), "ref") != null
                && rack.find(rack.find("slot2"), "ref") != null);

        // A digital module has no view: the rack stays.
        rack.select(rack.find(rack.find("slot2"), "ref"));
        assertSame(applet.rackApplet, shown(applet));

        rack.select(rack.find(rack.find("slot1"), "ref"));
        assertTrue(shown(applet) instanceof CPUApplet);
        Component cpu = shown(applet);

        ((CPUPanel) part(cpu, CPUPanel.class)).throwOpenBus();
        assertTrue(shown(applet) instanceof BusApplet);
        ((BusPanel) part(shown(applet), BusPanel.class)).throwBackToModule();
        assertSame(cpu, shown(applet));
        // "Back to module" drops the bus view, so a later "Bus Explorer" builds a new one.
        assertNull(applet.busApplet);

        ((CPUPanel) part(cpu, CPUPanel.class)).throwBackToRack();
        assertSame(applet.rackApplet, shown(applet));
        // The zoom view is removed from the applet, while the rack stays in it hidden.
        assertNull(cpu.getParent());

        // A restart resumes the same rack and its scan.
        applet.rackApplet.stop();
        applet.rackApplet.start();
        // The rack applet adds its panel as it starts; one component after the restart shows that
        // it did not add a second.
        assertEquals(1, applet.rackApplet.getComponentCount());
        plc.remove("module.0.1");
        await("the empty slot", () -> rack.find(rack.find("slot2"), "ref") == null);

        // Stopping the rack applet keeps its scan from running past the test.
        applet.rackApplet.stop();
        frame.dispose();
    }
}
