/*
 * Shows the bus explorer on the simulated PLC's CANopen bus and follows it as the test changes the
 * PLC file. The BusApplet is not standalone, so the host applet of PlcSite gives it the link it
 * shares. rows() turns the slaves table into one string that the tests compare with ROWS, waiting
 * each time because the table is filled from the bus monitor.
 */
package com.prinofen.sysdiag.pbf.navi;

import static com.prinofen.sysdiag.PlcSite.await;
import static org.junit.Assert.assertEquals;

import com.prinofen.sysdiag.PlcSite;

import java.awt.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bus explorer on the simulated PLC's CANopen bus.
 */
public class BusAppletTest
{
    /**
     * One row a slave, its cells joined by spaces: address, name, state. Address 5 has an empty
     * name cell, hence the two spaces.
     */
    private static final String ROWS = "1 IO island 16DI OK|2 IO island 8DO OK|3 Motor drive 2kW Error|5  OK";

    private PlcSite site;
    private BusApplet bus;
    private Frame frame;

    @Before
    public void setUp() throws Exception
    {
        site = new PlcSite();
    }

    @After
    public void tearDown()
    {
        // Each test must have called open(), or bus and frame are still null here.
        bus.stop();
        frame.dispose();
    }

    private void open() throws Exception
    {
        bus = new BusApplet(false, site.host(), 64);
        frame = PlcSite.show(bus);
        bus.init();
        bus.start();
        // The bus panel is added as the applet starts, so the frame is laid out again.
        frame.validate();
    }

    /** The rows shown, their cells separated by spaces. */
    private String rows()
    {
        BusPanel panel = bus.busPanel;
        StringBuilder rows = new StringBuilder();
        for (Object row : panel.getItems(panel.find("slaves")))
        {
            // The separator goes before each row but the first.
            rows.append(rows.length() == 0 ? "" : "|");
            for (Object cell : panel.getItems(row))
            {
                rows.append(panel.getString(cell, "text")).append(' ');
            }
            // Drops the space after the last cell: cells "1", "IO island 16DI" and "OK" give "1 IO
            // island 16DI OK".
            rows.setLength(rows.length() - 1);
        }
        return rows.toString();
    }

    @Test
    public void busExplorerListsTheSlavesUntilTheBusStops() throws Exception
    {
        open();
        await("the slaves", () -> ROWS.equals(rows()));

        // With the first value of the channel's mw set to 1, the explorer must list no slave.
        site.set("channel.0.0.2.mw", "1, 0, 0, 0, 1, 0, 0, 0");
        await("the bus disabled", () -> rows().isEmpty());
        site.set("channel.0.0.2.mw", "0, 0, 0, 0, 1, 0, 0, 0");
        await("the slaves again", () -> ROWS.equals(rows()));
        // Deleting the PLC file makes the PLC stop answering, which must also empty the list.
        site.stopPlc();
        await("the PLC gone", () -> rows().isEmpty());
    }

    @Test
    public void busExplorerShowsAPageAtATime() throws Exception
    {
        StringBuilder iw = new StringBuilder("0, 0, 0, 0x03FF");
        for (int i = 4; i < 72; i++)
        {
            iw.append(", 0");
        }
        // The channel's iw list gets 72 values: the fourth is set, all the others are zero.
        site.set("channel.0.0.2.iw", iw.toString());
        // Slaves 6 to 10 get the same identification values, so all of them show as "IO island
        // 16DI".
        for (int address = 6; address <= 10; address++)
        {
            site.set("canopen." + address, "0000005A, 00000101, 00010000");
        }
        open();
        BusPanel panel = bus.busPanel;
        await("page 1", () -> rows().startsWith("1 IO island 16DI OK|") && rows().endsWith("|8 IO island 16DI OK"));
        // Ten slaves in pages of eight: (10 + 7) / 8 gives 2 pages, and page 2 holds only 9 and
        // 10.
        assertEquals("1 / 2", panel.getString(panel.find("page"), "text"));

        // The monitor identifies five slaves a cycle: page 2 comes while it is within page 1.
        Thread.sleep(300);
        panel.nextPage();
        await("page 2", () -> "9 IO island 16DI OK|10 IO island 16DI OK".equals(rows()));
        panel.previousPage();
        await("page 1 again", () -> rows().startsWith("1 IO island 16DI OK|"));
    }
}
