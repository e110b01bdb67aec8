package com.prinofen.sysdiag.pbf.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prinofen.sysdiag.PlcSite;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The CANopen catalog of the site, read from a file and over HTTP.
 */
public class CANopenCatalogTest
{
    @Test
    public void catalogLoadsFromAFileAndOverHttp() throws Exception
    {
        File file = new File(new PlcSite().folder, "canopen.txt");
        CANopenCatalog local = new CANopenCatalog(file.getPath());
        local.load();
        assertEquals("IO island 16DI", local.getData("0000005A", "00000101", "00010000").moduleName);

        byte[] catalog = Files.readAllBytes(file.toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, catalog.length);
            exchange.getResponseBody().write(catalog);
            exchange.close();
        });
        server.start();
        try
        {
            CANopenCatalog http = new CANopenCatalog("http://127.0.0.1:" + server.getAddress().getPort() + "/canopen.txt");
            http.loadHTTP();
            assertEquals("drive.png", http.getData("00000123", "00000007", "00020001").imageName);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void aLineWithAnEmptyFieldIsSkipped() throws Exception
    {
        File file = new File(new PlcSite().folder, "canopen.txt");
        List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
        lines.add(0, "0000005A;;00010000;Ferrovolt;IO island;1.0;ioisland.png");
        Files.write(file.toPath(), lines);
        CANopenCatalog catalog = new CANopenCatalog(file.getPath());
        catalog.load();
        assertEquals("Motor drive 2kW", catalog.getData("123", "7", "0002").moduleName);
    }

    @Test
    public void keysIgnoreLeadingZerosAndFallBackToVersionZero() throws Exception
    {
        CANopenCatalog catalog = new CANopenCatalog(new File(new PlcSite().folder, "canopen.txt").getPath());
        catalog.load();
        assertEquals("Motor drive 2kW", catalog.getData("123", "7", "0002").moduleName);
        assertEquals("IO island 8DO", catalog.getData("5A", "102", "00030002").moduleName);
        assertNull(catalog.getData("5A", "101", "00030002"));
        assertNull(catalog.getData("5A", "103", "00010000"));
    }
}
