/*
 * Tests the rack view by itself, without an applet, on rack 0 of a fresh PlcSite copy. start()
 * gives each test its own link to the site, shows the panel and starts the scan. tearDown stops
 * the scan and destroys the panel, so its thread ends. Each slot is a zone named "slot" plus its
 * position, and the helpers find named items inside it, such as "ref", "picture" or a LED. The
 * scan runs on its own thread, so every change to the PLC file is followed by an await.
 */
package com.prinofen.sysdiag.pbf.navi;

import static com.prinofen.sysdiag.PlcSite.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.prinofen.sysdiag.PlcSite;
import com.prinofen.sysdiag.pbf.zoom.PBFCommBean;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rack view: RackPanel with its RackAnalyser on the simulated PLC.
 */
public class RackPanelTest
{
    private PlcSite site;
    private RackPanel rack;
    private Frame frame;

    @Before
    public void setUp() throws Exception
    {
        site = new PlcSite();
    }

    @After
    public void tearDown()
    {
        rack.stopAnalyse();
        rack.destroy();
        frame.dispose();
    }

    private void start() throws Exception
    {
        // Each test makes its own link on the site's URL, so no state is shared between tests.
        rack = new RackPanel((short) 0, (short) 0, (short) 3, new PBFCommBean(site.url()));
        frame = PlcSite.show(rack);
        rack.startAnalyse();
    }

    private Object in(int position, String name)
    {
        return rack.find(rack.find("slot" + position), name);
    }

    private String text(int position, String name)
    {
        return rack.getString(in(position, name), "text");
    }

    /** Null while the module is laid out again. */
    private Color led(int position, String name)
    {
        Object light = in(position, name);
        // Colours tell the LED states: green for a lit run LED, red for a lit err or io LED, light
        // grey for one that is off.
        return light == null ? null : rack.getColor(light, "background");
    }

    @Test
    public void rackShowsTheModulesTheirLedsAndEmptySlots() throws Exception
    {
        start();
        // Slots 1 and 6 are awaited, which covers the modules in between on this site.
        await("the modules", () -> in(6, "0") != null && in(1, "0") != null);
        assertEquals("PRX CPU", text(1, "0"));
        assertEquals("DDI 1602", text(2, "ref"));
        assertEquals("ETH 0100", text(3, "0"));
        assertEquals(Color.green, led(1, "run"));
        assertEquals(Color.lightGray, led(1, "err"));
        assertEquals(Color.red, led(4, "io"));
        // Configured but absent, present but not configured: the not-configured picture.
        assertNotNull(rack.getIcon(in(5, "picture"), "icon"));
        assertNotNull(rack.getIcon(in(6, "picture"), "icon"));
        assertNull(rack.getIcon(in(1, "picture"), "icon"));

        // Removing module.0.1 from the PLC file empties slot 2, so position counts from one and
        // the PLC's slot from zero.
        site.remove("module.0.1");
        await("the empty slot", () -> in(2, "0") == null);
        // An empty slot keeps only its position as text.
        assertEquals("2", rack.getString(rack.getItem(rack.find("slot2"), 0), "text"));
    }

    @Test
    public void ledPairsAreReadFromTheRight() throws Exception
    {
        start();
        // io "10" red, err "01" red blinking, run "10" green
        site.set("module.0.0", "true;7.48.3;7.48.3;0x26");
        await("io red", () -> Color.red.equals(led(1, "io")) && Color.green.equals(led(1, "run")));
        // A blinking LED is checked by waiting for one colour, then the other; a steady LED would
        // fail the second wait.
        await("err lit", () -> Color.red.equals(led(1, "err")));
        await("err off", () -> Color.lightGray.equals(led(1, "err")));
        // "10": a short value sets run alone
        site.set("module.0.0", "true;7.48.3;7.48.3;0x02");
        await("io as laid out", () -> Color.lightGray.equals(led(1, "io")) && Color.green.equals(led(1, "run")));
        // "100": the err pair is "01", red blinking, and run "00" off
        site.set("module.0.0", "true;7.48.3;7.48.3;0x04");
        await("run off", () -> Color.lightGray.equals(led(1, "run")) && Color.red.equals(led(1, "err")));
        await("err blinks", () -> Color.lightGray.equals(led(1, "err")));
        // run "01" green blinking, the others "11" unchanged
        site.set("module.0.0", "true;7.48.3;7.48.3;0x3D");
        await("run off", () -> Color.lightGray.equals(led(1, "run")));
        await("run lit", () -> Color.green.equals(led(1, "run")));
        site.set("module.0.0", "true;7.48.3;7.48.3;0x00");
        await("all off", () -> Color.lightGray.equals(led(1, "run")));
        // Still off 600 ms later, so the run LED has stopped blinking.
        Thread.sleep(600);
        assertEquals(Color.lightGray, led(1, "run"));
    }

    @Test
    public void namesAreSplitAsTheModulesTableSays() throws Exception
    {
        // Version 0: the processor codes (range 5, business 48, type 1) make the first two words.
        Files.write(new File(site.folder, "modules.txt").toPath(), Arrays.asList("version=0", "5.48.1=AB CD EF;1;false",
                "7.33.2=PRX ETH 0100;1;false", "7.0.1=DIGITAL IN 16 CHANNELS;1;false"));
        site.set("module.0.0", "true;5.48.1;5.48.1;0x02");
        // A processor missing from the table: its key is its one word.
        site.set("module.0.6", "true;5.48.2;5.48.2;0x02");
        start();
        await("the modules", () -> in(4, "0") != null && in(1, "0") != null && in(2, "0") != null && in(3, "0") != null);
        await("the processor of slot 6", () -> in(7, "0") != null);
        // The processor of slot 6, missing from the table, shows its codes as text.
        assertEquals("5.48.2", text(7, "0"));
        assertEquals("AB CD", text(1, "0"));
        assertEquals("DIGITAL IN 16 CHANNELS", text(2, "0"));
        assertEquals("ETH 0100", text(3, "0"));
        // The module of slot 4 is not in this table either, so it shows its codes "7.16.4".
        assertEquals("7.16.4", text(4, "0"));
    }

    @Test
    public void destroyEndsTheSuspendedScan() throws Exception
    {
        // Threads that exist before start() are left out, since a thread from another test may
        // have the same name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start();
        Thread scan = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("RackAnalyzer") && !before.contains(thread)).findFirst().get();
        rack.stopAnalyse();
        // stopAnalyse() only suspends the scan thread, leaving it waiting; the test then checks
        // that destroy() ends it within two seconds.
        await("the scan suspended", () -> scan.getState() == Thread.State.WAITING);
        rack.destroy();
        scan.join(2000);
        assertFalse(scan.isAlive());
    }

    @Test
    public void previousAndNextStayWithinTheRacks() throws Exception
    {
        start();
        // previousRack() stays at 0 on the first rack, and nextRack() stays at 3 and disables
        // "next" on the last.
        assertEquals(0, rack.previousRack());
        assertEquals(1, rack.nextRack());
        assertEquals(2, rack.nextRack());
        assertEquals(3, rack.nextRack());
        assertEquals(3, rack.nextRack());
        assertFalse(rack.getBoolean(rack.find("next"), "enabled"));
        assertEquals("Rack 3", rack.getString(rack.find("rackNumber"), "text"));
        // Rack 3 has no module in slot 1 on this site.
        assertNull(in(1, "0"));

        rack.previousRack();
        rack.previousRack();
        assertEquals(0, rack.previousRack());
        // The modules of rack 0 are read again after the move back, so the test waits for them.
        await("rack 0 again", () -> in(1, "0") != null && "PRX CPU".equals(text(1, "0")));
    }

    @Test
    public void zonesFireTheSelectionOfTheirSlot() throws Exception
    {
        start();
        await("the modules", () -> in(6, "0") != null && in(1, "0") != null && in(4, "0") != null && in(2, "0") != null);
        List<String> events = new ArrayList<String>();
        // Each event is recorded as its property name followed by its new value.
        rack.addPropertyChangeListener(evt -> events.add(evt.getPropertyName() + " " + evt.getNewValue()));
        for (String zone : new String[] {"ref", "CANopen", "Ethernet", "ETH", "Card", "Terminal"})
        {
            rack.select(in(1, zone));
        }
        rack.select(in(2, "ref"));
        rack.select(in(3, "ref"));
        rack.select(in(4, "ref"));
        rack.select(in(6, "ref"));
        // Module addresses are rack-slot-type; Card and Terminal fire "Selected Comm" instead.
        // Slot 6 fires no event: its selection only sets the message.
        assertEquals(Arrays.asList("Selected Module 0-0-CPU", "Selected Module 0-0-CANopen", "Selected Module 0-0-Ethernet",
                "Selected Module 0-0-ETH", "Selected Comm 0-0-1", "Selected Comm 0-0-0-Ter-", "Selected Module 0-1-TOR",
                "Selected Module 0-2-NOE", "Selected Module 0-3-ANA"), events);
        assertEquals("The module in slot 6 is not configured", rack.getString(rack.find("message"), "text"));
    }
}
