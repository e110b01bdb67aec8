package com.prinofen.sysdiag;

import static org.junit.Assert.fail;

import com.prinofen.sysdiag.pbf.zoom.CommApplet;
import com.prinofen.sysdiag.pbf.zoom.PBFCommBean;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * A PLC site for the tests: a copy of the example site of stubs/ in a folder of its own, whose
 * simulated PLC file the test changes.
 */
public class PlcSite
{
    public final File folder;
    private final Properties plc = new Properties();
    private PrintStream console;
    private ByteArrayOutputStream output;

    public PlcSite() throws IOException
    {
        folder = Files.createTempDirectory("plc-site").toFile();
        for (String file : new String[] {"modules.txt", "canopen.txt", "ioisland.png"})
        {
            Files.copy(new File("stubs/site", file).toPath(), new File(folder, file).toPath());
        }
        try (InputStream in = Files.newInputStream(new File("stubs/site/plc.properties").toPath()))
        {
            plc.load(in);
        }
        write();
    }

    public URL url() throws IOException
    {
        return folder.toURI().toURL();
    }

    /** A parent applet holding the link to this site's PLC. */
    public CommApplet host() throws IOException
    {
        final PBFCommBean comm = new PBFCommBean(url());
        return new CommApplet()
        {
            public PBFCommBean getComm()
            {
                return comm;
            }
        };
    }

    public void set(String key, String value) throws IOException
    {
        plc.setProperty(key, value);
        write();
    }

    public void remove(String key) throws IOException
    {
        plc.remove(key);
        write();
    }

    /** The PLC stops answering. */
    public void stopPlc()
    {
        new File(folder, "plc.properties").delete();
    }

    /** Writes the whole file at once, so the PLC never answers half of it. */
    public void write() throws IOException
    {
        File next = new File(folder, "plc.next");
        try (OutputStream out = new FileOutputStream(next))
        {
            plc.store(out, null);
        }
        Files.move(next.toPath(), new File(folder, "plc.properties").toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    /** Keeps what is printed, until close(). */
    public void captureOutput()
    {
        console = System.out;
        output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
    }

    public String output()
    {
        return output.toString();
    }

    public void close()
    {
        if (console != null)
        {
            System.setOut(console);
        }
    }

    /** Loaded before any window shows, as PBFApplet.main() does. */
    public static Frame show(Component component) throws ClassNotFoundException
    {
        Class.forName(MouseEvent.class.getName());
        Frame frame = new Frame();
        frame.add(component);
        frame.setSize(1200, 650);
        frame.setVisible(true);
        return frame;
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            if (condition.getAsBoolean())
            {
                return;
            }
            Thread.sleep(100);
        }
        fail("Waited in vain for " + what);
    }
}
