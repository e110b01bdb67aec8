package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.factorycast.comm.xbf.LinkTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The tables of the PLC's site, read from its code base: the modules table and the CANopen catalog.
 */
public class PBFTables
{
    private static final String MODULES_TABLE = "modules.txt";
    private static final String CANOPEN_CATALOG = "canopen.txt";

    private final URL codeBase;

    public PBFTables(URL codeBase)
    {
        this.codeBase = codeBase;
    }

    public LinkTable getModulesTable() throws IOException
    {
        try (InputStream in = new URL(codeBase, MODULES_TABLE).openStream())
        {
            return new LinkTable(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The catalog is loaded from a file when the code base is a local folder, over HTTP otherwise.
     * A catalog that can't be read stays empty.
     */
    public CANopenCatalog getCANopenTable()
    {
        CANopenCatalog catalog = null;
        try
        {
            URL source = new URL(codeBase, CANOPEN_CATALOG);
            if ("file".equals(source.getProtocol()))
            {
                catalog = new CANopenCatalog(new File(source.toURI()).getPath());
                catalog.load();
            }
            else
            {
                catalog = new CANopenCatalog(source.toString());
                catalog.loadHTTP();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (catalog == null)
            {
                catalog = new CANopenCatalog(CANOPEN_CATALOG);
            }
        }
        return catalog;
    }
}
