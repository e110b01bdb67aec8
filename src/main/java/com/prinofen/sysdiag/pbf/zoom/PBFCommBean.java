/*
 * Builds the link to the PLC from a code base: a client handler for that URL, an adaptor over it
 * for the number monitors, and a reader for the site's tables. Applets share one instance, and
 * monitors take the server or the adaptor from it.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.Adaptor;
import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.umas.ClientHandler;
import com.prinofen.factorycast.comm.umas.PlcInfoInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The link to the PLC whose site is at the code base: its server, the adaptor through which the
 * variable monitors read, and the site's tables.
 */
public class PBFCommBean
{
    private final URL codeBase;
    private final ClientHandler server;
    private final Adaptor adaptor;
    private final PBFTables tables;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public PBFCommBean(URL codeBase)
    {
        this.codeBase = codeBase;
        try
        {
            server = new ClientHandler(codeBase);
        }
        catch (MalformedURLException e)
        {
            // A malformed code base becomes an unchecked exception, so construction fails at once
            // and no bean exists without a server.
            throw new IllegalArgumentException("No PLC site at " + codeBase, e);
        }
        adaptor = new Adaptor(server);
        tables = new PBFTables(codeBase);
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public ClientHandlerInterface getServer()
    {
        return server;
    }

    public Adaptor getAdaptor()
    {
        return adaptor;
    }

    public PBFTables getTables()
    {
        return tables;
    }

    /** True while the PLC answers. */
    public boolean isConnected()
    {
        // Asks the PLC for its info and discards the reply. Only whether a runtime exception came
        // back matters.
        try
        {
            ((PlcInfoInterface) server.getExtension(PlcInfoInterface.class)).getPlcInfo();
            return true;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }
}
