package com.prinofen.factorycast.comm.umas;

import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.xbf.CANopenHandlerInterface;
import com.prinofen.factorycast.comm.xbf.DataChannelImage;
import com.prinofen.factorycast.comm.xbf.DataEthMasterImage;
import com.prinofen.factorycast.comm.xbf.PremiumIOInterface;
import com.prinofen.factorycast.comm.xbf.StatusModule;
import com.prinofen.factorycast.comm.xbf.UmasAppInfoAndFlags;
import com.prinofen.factorycast.comm.xbf.UmasPLCInterface;
import com.prinofen.factorycast.comm.xbf.UmasPLCStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README). The PLC is simulated by the plain text
 * file plc.properties at the site's address (a folder or an http URL); the file is read again at
 * most every quarter of a second, so a user may change values while the program runs. While the
 * file can't be read the PLC does not answer, and every read throws; so does a read of what the
 * file lacks. Writes are printed, one line each.
 */
public class ClientHandler implements ClientHandlerInterface, PremiumIOInterface, UmasPLCInterface,
        PlcInfoInterface, CANopenHandlerInterface
{
    private static final long REREAD_MILLIS = 250;

    private final URL file;
    private Properties plc;
    private long readAt;

    public ClientHandler(URL site) throws MalformedURLException
    {
        file = new URL(site, "plc.properties");
    }

    public Object getExtension(Class extension)
    {
        if (!extension.isInstance(this))
        {
            throw new IllegalArgumentException("The PLC link has no " + extension.getName());
        }
        return this;
    }

    public PlcInfoUMAS getPlcInfoUMAS()
    {
        return getPlcInfo();
    }

    public PlcInfoUMAS getPlcInfo()
    {
        return new PlcInfoUMAS(section("plc."));
    }

    public UmasAppInfoAndFlags getAppInfoAndFlags()
    {
        return new UmasAppInfoAndFlags(section("app."));
    }

    public UmasPLCStatus getPLCStatus()
    {
        return new UmasPLCStatus(section("status."));
    }

    public StatusModule getStatusModule(int rack, int slot)
    {
        return new StatusModule(slot, value("module." + rack + "." + slot));
    }

    public DataChannelImage getChannelDataImage(int rack, int module, int channel, short size, boolean bitmap)
    {
        return new DataChannelImage(section("channel." + rack + "." + module + "." + channel + "."));
    }

    public void setChannelDataImage(int rack, int module, int channel, DataChannelImage image)
    {
        plc();
        System.out.println("PLC write to channel " + rack + "." + module + "." + channel + ": " + image);
    }

    public DataEthMasterImage getEthernetMasterDataImage(int rack, int module, int channel)
    {
        return new DataEthMasterImage(section("eth." + rack + "." + module + "." + channel + "."));
    }

    public String[] readCanSlaveIdentification(int address)
    {
        String[] ident = value("canopen." + address).split(",");
        for (int i = 0; i < ident.length; i++)
        {
            ident[i] = ident[i].trim();
        }
        return ident;
    }

    /** The first quantity values of a variable such as %MW0.3.1.2. */
    public Number[] readVariable(String address, int quantity)
    {
        String[] items = value(address).split(",");
        if (items.length < quantity)
        {
            throw new IllegalStateException("The simulated PLC has fewer than " + quantity + " values for " + address);
        }
        Number[] values = new Number[quantity];
        for (int i = 0; i < quantity; i++)
        {
            values[i] = Integer.valueOf(Long.decode(items[i].trim()).intValue());
        }
        return values;
    }

    private String value(String key)
    {
        String value = plc().getProperty(key);
        if (value == null)
        {
            throw new IllegalStateException("The simulated PLC has no entry " + key);
        }
        return value.trim();
    }

    private Properties section(String prefix)
    {
        Properties all = plc();
        Properties section = new Properties();
        for (String key : all.stringPropertyNames())
        {
            if (key.startsWith(prefix))
            {
                section.setProperty(key.substring(prefix.length()), all.getProperty(key));
            }
        }
        if (section.isEmpty())
        {
            throw new IllegalStateException("The simulated PLC has no entries " + prefix + "*");
        }
        return section;
    }

    private synchronized Properties plc()
    {
        long now = System.currentTimeMillis();
        if (now - readAt >= REREAD_MILLIS)
        {
            readAt = now;
            Properties read = new Properties();
            try (InputStream in = file.openStream())
            {
                read.load(in);
                plc = read;
            }
            catch (IOException e)
            {
                plc = null;
            }
        }
        if (plc == null)
        {
            throw new IllegalStateException("The PLC does not answer: " + file + " can't be read");
        }
        return plc;
    }
}
