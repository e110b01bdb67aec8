package com.prinofen.sysdiag.pbf;

import com.prinofen.sysdiag.pbf.navi.BusApplet;
import com.prinofen.sysdiag.pbf.navi.RackApplet;
import com.prinofen.sysdiag.pbf.zoom.ANAApplet;
import com.prinofen.sysdiag.pbf.zoom.CANApplet;
import com.prinofen.sysdiag.pbf.zoom.CPUApplet;
import com.prinofen.sysdiag.pbf.zoom.CommApplet;
import com.prinofen.sysdiag.pbf.zoom.ModuleApplet;
import com.prinofen.sysdiag.pbf.zoom.MonitorCanBus;
import com.prinofen.sysdiag.pbf.zoom.NOEApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;

/**
 * The program: shows the rack, opens the zoom view of the module selected on it, and the bus
 * explorer from a zoom view. It makes the link to the PLC of its code base; its views share it.
 */
public class PBFApplet extends CommApplet
{
    private static final long serialVersionUID = 1L;

    protected RackApplet rackApplet;
    protected ModuleApplet moduleApplet;
    protected BusApplet busApplet;
    private final CardLayout views = new CardLayout();

    public void init()
    {
        super.init();
        setLayout(views);
        rackApplet = new RackApplet(false, this);
        rackApplet.addPropertyChangeListener(this);
        show(rackApplet);
        rackApplet.init();
    }

    public void start()
    {
        super.start();
        rackApplet.start();
        // The rack applet adds its panel as it starts.
        validate();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();
        if (property.equals("Selected Module"))
        {
            openModule((String) evt.getNewValue());
        }
        else if (property.equals("Back to rack"))
        {
            moduleApplet.stop();
            remove(moduleApplet);
            show(rackApplet);
            moduleApplet = null;
        }
        else if (property.equals("Bus Explorer"))
        {
            busApplet = new BusApplet(false, this, MonitorCanBus.MAX_CANOPEN_SLAVES_NUMBER);
            busApplet.addPropertyChangeListener(this);
            busApplet.init();
            busApplet.start();
            show(busApplet);
        }
        else if (property.equals("Back to module"))
        {
            busApplet.stop();
            remove(busApplet);
            show(moduleApplet);
            busApplet = null;
        }
    }

    /**
     * Opens the view of "rack-slot-TYPE"; a type that has no view keeps the rack.
     */
    private void openModule(String address)
    {
        String[] parts = address.split("-");
        String type = parts.length > 2 ? parts[2] : "";
        int channel = 0;
        if (type.equals("CPU"))
        {
            moduleApplet = new CPUApplet(false, this);
        }
        else if (type.equals("CANopen"))
        {
            moduleApplet = new CANApplet(false, this);
            channel = 2;
        }
        else if (type.equals("NOE") || type.equals("ETH") || type.equals("Ethernet"))
        {
            moduleApplet = new NOEApplet(false, this);
            channel = type.equals("Ethernet") ? 3 : 0;
        }
        else if (type.equals("ANA"))
        {
            moduleApplet = new ANAApplet(false, this);
        }
        else
        {
            return;
        }
        moduleApplet.addPropertyChangeListener(this);
        show(moduleApplet);
        moduleApplet.init();
        moduleApplet.setModuleAddress(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), channel);
        moduleApplet.start();
        validate();
    }

    /**
     * Shows the view in the place of the others. The rack stays in this applet while hidden:
     * taking it out would make AWT fire its own property changes to the rack applet.
     */
    private void show(Component view)
    {
        String name = view.getClass().getName();
        if (view.getParent() != this)
        {
            add(view, name);
        }
        validate();
        views.show(this, name);
    }

    /**
     * Hosts the program in a window, as an applet host would: args[0] is the PLC's site, a local
     * folder or an http URL.
     */
    public static void main(String[] args) throws Exception
    {
        String site = args[0].endsWith("/") ? args[0] : args[0] + "/";
        final URL codeBase = site.startsWith("http:") ? new URL(site) : new File(site).getAbsoluteFile().toURI().toURL();
        PBFApplet applet = new PBFApplet();
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }

            public URL getDocumentBase()
            {
                return codeBase;
            }

            public URL getCodeBase()
            {
                return codeBase;
            }

            public String getParameter(String name)
            {
                return null;
            }

            public AppletContext getAppletContext()
            {
                return null;
            }

            public void appletResize(int width, int height)
            {
            }
        });
        // Loaded before any window shows: loading it while the toolkit thread handles the first mouse
        // event of a window can deadlock the two.
        Class.forName(MouseEvent.class.getName());
        Frame frame = new Frame("PLC diagnostics");
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        frame.add(applet);
        frame.setSize(1200, 650);
        frame.setVisible(true);
        applet.init();
        applet.start();
    }
}
