package rack;

import com.prinofen.sysdiag.pbf.zoom.DeviceIdentification;
import com.prinofen.sysdiag.pbf.zoom.MonitorBus;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import thinlet.Thinlet;

/**
 * The slaves of a field bus, one page at a time: address, name and picture from the slave's
 * identification, and its state. The addresses of the page shown are handed to the bus monitor,
 * which identifies them.
 */
public class BusExplorer extends Thinlet
{
    private static final long serialVersionUID = 1L;
    private static final int PAGE_SIZE = 8;

    private final MonitorBus monitor;
    private final int deviceMax;
    /** The listed addresses, as Integers, in the order added. */
    private final Vector devices = new Vector();
    /** Address to Boolean, true when the slave is OK. */
    private final Hashtable states = new Hashtable();
    /** Address to DeviceIdentification. */
    private final Hashtable idents = new Hashtable();
    /** Picture file name to Image. */
    private final Hashtable pictures = new Hashtable();
    private int page;

    public BusExplorer(MonitorBus monitor, int deviceMax)
    {
        this.monitor = monitor;
        this.deviceMax = deviceMax;
        try
        {
            add(parse(BusExplorer.class.getResourceAsStream("busexplorer.xml")));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Layout busexplorer.xml can't be read", e);
        }
        showPage();
    }

    public void removeAllSlave()
    {
        devices.removeAllElements();
        showPage();
    }

    public void addNewDevice(int address)
    {
        if (address <= deviceMax)
        {
            devices.addElement(new Integer(address));
        }
    }

    /** Shows the current page and hands its addresses to the monitor to identify. */
    public void updateCurrentPage()
    {
        showPage();
        int first = page * PAGE_SIZE;
        int[] addresses = new int[Math.min(PAGE_SIZE, devices.size() - first)];
        for (int i = 0; i < addresses.length; i++)
        {
            addresses[i] = ((Integer) devices.elementAt(first + i)).intValue();
        }
        monitor.setSlavesToIdentify(addresses);
    }

    public void changeNodeState(int address, Boolean ok)
    {
        Integer key = new Integer(address);
        if (devices.contains(key) && !ok.equals(states.put(key, ok)))
        {
            showPage();
        }
    }

    public void setDeviceIdentification(DeviceIdentification ident)
    {
        idents.put(new Integer(ident.getIndex()), ident);
        showPage();
    }

    public void previousPage()
    {
        page--;
        updateCurrentPage();
    }

    public void nextPage()
    {
        page++;
        updateCurrentPage();
    }

    private void showPage()
    {
        int pages = Math.max(1, (devices.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.max(0, Math.min(page, pages - 1));
        Object table = find("slaves");
        removeAll(table);
        for (int i = page * PAGE_SIZE; i < Math.min(devices.size(), (page + 1) * PAGE_SIZE); i++)
        {
            Integer address = (Integer) devices.elementAt(i);
            DeviceIdentification ident = (DeviceIdentification) idents.get(address);
            Boolean ok = (Boolean) states.get(address);
            Object row = create("row");
            add(row, cell(address.toString(), null));
            add(row, cell(ident == null ? "" : ident.getName(), ident == null ? null : picture(ident.getImageName())));
            add(row, cell(ok == null ? "" : ok.booleanValue() ? "OK" : "Error", null));
            add(table, row);
        }
        setString(find("page"), "text", (page + 1) + " / " + pages);
        setBoolean(find("previousPage"), "enabled", page > 0);
        setBoolean(find("nextPage"), "enabled", page < pages - 1);
    }

    private Object cell(String text, Image icon)
    {
        Object cell = create("cell");
        setString(cell, "text", text);
        setIcon(cell, "icon", icon);
        return cell;
    }

    /** The picture from the site of the PLC; null when the site doesn't have it. */
    private Image picture(String imageName)
    {
        if (imageName.length() == 0)
        {
            return null;
        }
        if (!pictures.containsKey(imageName))
        {
            try (InputStream in = new URL(monitor.getComm().getCodeBase(), imageName).openStream())
            {
                pictures.put(imageName, getToolkit().createImage(in.readAllBytes()));
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return (Image) pictures.get(imageName);
    }
}
