/*
 * Checks each zoom view (processor, CANopen, Ethernet, analog and module LEDs) against the
 * simulated PLC that PlcSite runs. setUp makes a fresh site, and open shows a view in a frame and
 * starts it for one rack, slot and channel address. The view reads the PLC in the background, so
 * each test awaits its panel fields and only then asserts on the rest. Some tests change PLC
 * entries, stop the PLC or capture printed writes, then await the view's answer. tearDown stops
 * the view, disposes its frame and closes the site, so every test must call open.
 */
package com.prinofen.sysdiag.pbf.zoom;

import static com.prinofen.sysdiag.PlcSite.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinofen.sysdiag.PlcSite;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import thinlet.Thinlet;

/**
 * The zoom views, each joined to the simulated PLC as the program joins it.
 */
public class ZoomViewsTest
{
    private PlcSite site;
    private Frame frame;
    /**
     * Set by open and released by tearDown.
     */
    private ModuleApplet view;

    @Before
    public void setUp() throws Exception
    {
        site = new PlcSite();
    }

    @After
    public void tearDown()
    {
        view.stop();
        frame.dispose();
        site.close();
    }

    /**
     * Init runs before the module address is set and before start, in that order, so the view
     * knows which channel it shows before it begins reading.
     */
    private void open(ModuleApplet applet, int rack, int slot, int channel) throws Exception
    {
        view = applet;
        frame = PlcSite.show(view);
        view.init();
        view.setModuleAddress(rack, slot, channel);
        view.start();
        frame.validate();
    }

    /**
     * The "text" property of the panel component with the given name.
     */
    private static String text(Thinlet panel, String field)
    {
        return panel.getString(panel.find(field), "text");
    }

    @Test
    public void cpuViewShowsTheProcessorUntilThePlcStopsAnswering() throws Exception
    {
        // The hardware id is expected to appear on the panel as two groups of four digits joined
        // by a dash, "9815-4311".
        site.set("plc.hwId", "98154311");
        CPUApplet cpu = new CPUApplet(false, site.host());
        open(cpu, 0, 0, 0);
        CPUPanel panel = cpu.cpuPanel;
        // Formatted with the default locale's long date and medium time, so the expected clock
        // text matches the locale the test runs under.
        String clock = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)
                .format(new GregorianCalendar(2026, 11, 17, 14, 30, 25).getTime());
        // Several fields are awaited together because the panel fills them as the background reads
        // arrive.
        await("the processor", () -> "Run".equals(text(panel, "Proc State")) && clock.equals(text(panel, "values"))
                && "Yes".equals(text(panel, "Card backup")) && "4".equals(text(panel, "Signature DID"))
                && "Yes".equals(text(panel, "Card Protected")));
        assertEquals("0x001a", text(panel, "Proc Faults"));
        assertEquals("230", text(panel, "Proc Internal Fw Version"));
        assertEquals("9815-4311", text(panel, "Proc Hard ID"));
        assertEquals("8388608", text(panel, "Card Size"));
        assertEquals("PUMPING_STATION", text(panel, "App Name"));
        assertEquals("No", text(panel, "App RAZ MW"));
        assertEquals("Yes", text(panel, "App Upload"));

        // Once the PLC stops answering, the view shows "*****" in place of each value.
        site.stopPlc();
        await("the stars", () -> "*****".equals(text(panel, "Proc State")));
        assertEquals("*****", text(panel, "App Name"));
        assertEquals("*****", text(panel, "values"));
    }

    @Test
    public void canopenViewShowsTheMasterAndWritesTheReset() throws Exception
    {
        CANApplet can = new CANApplet(false, site.host());
        // Channel 2 of rack 0, slot 0, which the expected write address 0.0.2 repeats.
        open(can, 0, 0, 2);
        CANPanel panel = can.canPanel;
        await("the master", () -> "0x0005".equals(text(panel, "Master state")) && "2".equals(text(panel, "Slave error"))
                && "143417".equals(text(panel, "Number Frames")) && "40".equals(text(panel, "Max bus load")));
        assertEquals("Yes", text(panel, "Operational"));
        assertEquals("1", text(panel, "Com error"));
        assertEquals("10", text(panel, "Current cycle"));
        assertEquals("3", text(panel, "Number error frames"));
        assertTrue(panel.getBoolean(panel.find("busButton"), "enabled"));

        // Capture starts before the reset, so the printed write is in site.output().
        site.captureOutput();
        panel.throwResetCounter();
        // The reset must reach the PLC as the qw word 14 on this view's channel.
        await("the reset", () -> site.output().contains("PLC write to channel 0.0.2: {qw=14}"));
    }

    @Test
    public void ethernetViewShowsTheSettingsAndWritesTheReset() throws Exception
    {
        NOEApplet noe = new NOEApplet(false, site.host());
        open(noe, 0, 0, 3);
        NOEPanel panel = noe.noePanel;
        await("the port", () -> "192.0.2.10".equals(text(panel, "Param IP address"))
                && "02-00-00-00-00-10".equals(text(panel, "Mac address")));
        assertEquals("255.255.255.0", text(panel, "Param net mask"));
        assertEquals("STATION_CPU", text(panel, "Device name"));
        assertEquals("Yes", text(panel, "P502 msg status"));
        assertEquals("No", text(panel, "Email status"));
        assertEquals("No", text(panel, "Eth link disconnected"));
        assertEquals("15230", text(panel, "Nb received Eth msg"));

        site.captureOutput();
        panel.throwReset();
        // The Ethernet reset is written as the command word 6 on channel 0.0.3.
        await("the reset", () -> site.output().contains("PLC write to channel 0.0.3: {mwcmd=6}"));
    }

    @Test
    public void analogViewFindsTheChannelsAndShowsValuesStatesAndForcing() throws Exception
    {
        ANAApplet ana = new ANAApplet(false, site.host());
        open(ana, 0, 3, 0);
        // The channel arrays exist only after the view has found its channels, so they are checked
        // for null before they are indexed.
        await("the channels", () -> ana.anaPanel.states != null && ana.anaPanel.states[7] != null
                && "F".equals(ana.anaPanel.states[7].getText())
                && "640".equals(ana.anaPanel.oVals[7].getText()) && "E".equals(ana.anaPanel.states[2].getText()));
        ANAPanel panel = ana.anaPanel;
        assertEquals(10, ana.nbChannels);
        // Expected as six channels of type 1 followed by four of type 2.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 2, 2, 2, 2}, ana.moduleType);
        assertEquals("1250", panel.iVals[0].getText());
        assertEquals("-120", panel.iVals[4].getText());
        assertEquals("4000", panel.oVals[9].getText());
        assertEquals("F", panel.states[1].getText());
        assertEquals("-", panel.states[0].getText());
        // A second panel keeps its own titles and channel numbers.
        new ANAPanel(ana.localStrings);
        assertSame(panel, panel.inputTitle.getParent());

        // Outputs count as forced only while %S12 is above 0: channel 7 then shows its %QW.
        site.set("%S12", "0");
        // With %S12 at 0, channel 7 is no longer forced, so it shows its own output value of 700
        // and the "-" state.
        await("the output", () -> "700".equals(panel.oVals[7].getText()) && "-".equals(panel.states[7].getText()));

        // Ten channels need two pages, so the page button sits in the panel; change() shows the
        // second page and relabels the button " -8".
        assertSame(panel, panel.button.getParent());
        assertTrue(panel.subpanels[0].isVisible());
        panel.change();
        assertTrue(panel.subpanels[1].isVisible());
        assertEquals(" -8", panel.buttonLabel.getText());

        // With 8 channels there is no second page.
        ana.stop();
        // The view is stopped before the entry is removed and started again afterwards, so it
        // finds its channels anew and expects eight.
        site.remove("%MW0.3.8.2");
        ana.start();
        await("8 channels", () -> ana.nbChannels == 8
                && ana.localStrings.getString("ANA_PNLTITLE_LBL").equals(panel.title.getText()));
        // With one page the button is removed, and channel 8 (index 7) is shown on the first page.
        assertNull(panel.button.getParent());
        assertSame(panel.subpanels[0], panel.numbers[7].getParent());
        assertTrue(panel.numbers[7].isVisible());
    }

    @Test
    public void analogViewStopsBeforeItHasLoaded() throws Exception
    {
        // The PLC is stopped before the view opens, so it never connects.
        site.stopPlc();
        ANAApplet ana = new ANAApplet(false, site.host());
        open(ana, 0, 3, 0);
        // Not connected: no monitor was built, and stopping must not fail.
        ana.stop();
    }

    @Test
    public void moduleLedsFollowThePlc() throws Exception
    {
        NOEApplet noe = new NOEApplet(false, site.host());
        open(noe, 0, 2, 0);
        Label[] leds = noe.ledPanel.leds;
        // run "10" lit, err "01" blinking
        await("run lit", () -> Color.green.equals(leds[0].getBackground()));
        await("err lit", () -> Color.red.equals(leds[1].getBackground()));
        // A blinking LED alternates, so both red and light gray must be seen.
        await("err off", () -> Color.lightGray.equals(leds[1].getBackground()));

        // run "00" off, err "10" lit
        site.set("module.0.2", "true;7.33.2;7.33.2;0x08");
        await("err steady", () -> Color.lightGray.equals(leds[0].getBackground()) && Color.red.equals(leds[1].getBackground()));
        // A steady LED must still be red after this pause, where a blinking one would have gone
        // off.
        Thread.sleep(600);
        assertEquals(Color.red, leds[1].getBackground());

        // Without the module entry the slot's status can't be read, and the LEDs are expected to
        // go off.
        site.remove("module.0.2");
        await("all off", () -> Color.lightGray.equals(leds[1].getBackground()));
    }
}
