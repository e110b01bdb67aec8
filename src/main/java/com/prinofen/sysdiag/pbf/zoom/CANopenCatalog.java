/*
 * Loads a catalog of CANopen devices from a semicolon-separated text source into a Hashtable,
 * reading it from a file with load or from a URL with loadHTTP. Both loaders hand a reader to
 * parse, which builds one element per accepted line and stores it under a key made from the vendor
 * code, the product number and the first four version characters, each with leading zeros removed.
 * getData normalizes its arguments the same way, so callers can pass codes with any zero padding.
 * A load must run before getData can return entries, and each further load adds to the same table.
 */
package com.prinofen.sysdiag.pbf.zoom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class manage the CANopen catalog file.
 */
public class CANopenCatalog {
    /**
     * Each catalog line holds seven fields: vendor code, product number, version code, vendor
     * name, module name, version and image name, in the order parse passes them to the element
     * constructor.
     */
    private static int NB_TOKEN = 7;
    private static String TOKEN_SEPARATOR = ";" ;

    protected String sourceFileName;
    /**
     * Maps a normalized key of vendor code, product number and version prefix to the full entry; a
     * later line with an equal key replaces the earlier one.
     */
    protected Hashtable catalog;

    /**
     * Create a Catalog instance
     * @param sourceFile the file containing the catalog
     */
    public CANopenCatalog(String sourceFile) {
        this.sourceFileName = sourceFile;
        this.catalog = new Hashtable();
    }



    /*****************************************************************************************************************************************************************
     Methods to load the catalog in memory from a HTTP resource
    *****************************************************************************************************************************************************************/
    public void loadHTTP() throws IOException {

        // The source name is used as a URL here, so a plain path throws MalformedURLException,
        // which is an IOException.
        URL cat = new URL(this.sourceFileName);
        URLConnection urlc = cat.openConnection();
        // An unknown content length (-1), as with chunked transfer, is read to the end; only an
        // empty answer is not read.
        if (urlc.getContentLength() != 0) {
            // parse closes this reader and with it the connection stream.
            this.parse(new BufferedReader(new InputStreamReader(urlc.getInputStream() )));
        }
    }

    /*****************************************************************************************************************************************************************
     Method to load the catalog in memory from a system file
    *****************************************************************************************************************************************************************/
    public void load() throws FileNotFoundException, IOException {

        //Check the catalog.
        File catalog = new File(this.sourceFileName);
        // The three checks give distinct messages before the file is opened.
        if (!catalog.exists()) {
            throw new FileNotFoundException("File does not exist : " + this.sourceFileName);
        }
        if (!catalog.isFile()) {
            throw new FileNotFoundException(this.sourceFileName + " is not a file.");
        }
        if (!catalog.canRead()) {
            throw new FileNotFoundException(this.sourceFileName + " is unreadable.");
        }

        // parse closes the reader whether or not reading succeeds.
        this.parse(new BufferedReader(new FileReader(catalog)));
    }

    /*****************************************************************************************************************************************************************
     Method to load the catalog in memory
    *****************************************************************************************************************************************************************/
    private void parse( BufferedReader reader ) throws IOException{
        String line = null;
        StringTokenizer tok = null;
        CANopenCatalogElement data = null;
        CANopenCatalogElementKey key = null;

        // Reading stops at end of input or at the first empty line; lines after an empty line are
        // never loaded. The reader is closed however reading ends.
        try {
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // StringTokenizer merges adjacent separators, so an empty field does not count as a
                // token. A wrong count is reported: a line with fewer than seven tokens is skipped,
                // and extra tokens are ignored.
                tok = new StringTokenizer(line, this.TOKEN_SEPARATOR);
                //Token number verification.
                if (this.NB_TOKEN != tok.countTokens()) {
                    System.err.println("Bad file format: " + this.sourceFileName);
                    if (tok.countTokens() < this.NB_TOKEN) continue;
                }
                //Data creation
                data = new CANopenCatalogElement( tok.nextToken(),  tok.nextToken(), tok.nextToken(), tok.nextToken(), tok.nextToken(), tok.nextToken(), tok.nextToken() );
                //Key creation
                key = new CANopenCatalogElementKey( this.removeZero(data.vendorCode),  this.removeZero(data.productNumber),
                                                     this.removeZero(data.versionCode.substring(0, 4)) );

                // Key example: fields 0000005A, 00000123 and 00010002 give the key 5A, 123, 1,
                // because only the first four version characters 0001 are used and their leading
                // zeros are dropped. A version code shorter than four characters throws
                // StringIndexOutOfBoundsException, which ends the load after the reader is closed.
                catalog.put(key, data);
            }
        } finally {
            reader.close();
        }
    }

    public String toString() {
        // One line per entry in Hashtable order, which is not file order.
        StringBuffer ret = new StringBuffer();
        Enumeration en = this.catalog.keys();
        Object key = null;
        CANopenCatalogElement elem = null;
        while (en.hasMoreElements()) {
            key = en.nextElement();
            elem = (CANopenCatalogElement) this.catalog.get(key);
            ret.append(key + " " + elem + "\n");
        }

        return ret.toString();
    }

    /*****************************************************************************************************************************************************************
     Methods to provide a formatted String from a String
    *****************************************************************************************************************************************************************/
    private String removeZero(String keygen) {
        // Strips leading '0' characters so codes written with different padding match: 000A0 gives
        // A0, and an empty or all-zero string gives 0. Only the character 0 is stripped, so spaces
        // or a 0x prefix stay in place.
        char[] c = keygen.toCharArray();
        int idx = 0;
        while (idx < c.length && c[idx] == '0') {
            idx++;
        }
        if (idx < c.length) {
            return new String(c, idx, c.length - idx);
        }
        else {
            return "0";
        }
    }



    /*****************************************************************************************************************************************************************
     Getters and accessors
    *****************************************************************************************************************************************************************/
    public CANopenCatalogElement getData(String vendorCode, String productNumber, String versionCode) {
        // Looks up the exact version first, then falls back to version 0, which matches a catalog
        // line whose version code starts with four zeros; such a line acts as the default for
        // every version of that product. Returns null if neither matches. The version code must
        // have at least four characters.
        Object val = catalog.get(new CANopenCatalogElementKey( this.removeZero(vendorCode), this.removeZero(productNumber),
                                                                     this.removeZero(versionCode.substring(0, 4))));
        if (val == null) {
            val = catalog.get(new CANopenCatalogElementKey( this.removeZero(vendorCode), this.removeZero(productNumber), "0"));
        }
        return (CANopenCatalogElement) val;
    }

    /*****************************************************************************************************************************************************************
     Inner classes
    *****************************************************************************************************************************************************************/
    private class CANopenCatalogElementKey {

        /*****************************************************************************************************************************************************************
         Fields
        *****************************************************************************************************************************************************************/
        /* Catalog key type 	: Vendor Code, Product Number, Version Code */
        public String vendorCode;
        public String productNumber;
        public String versionCode;


        /*****************************************************************************************************************************************************************
         Basic operations
        *****************************************************************************************************************************************************************/
        public CANopenCatalogElementKey(String vendorCode, String productNumber, String versionCode) {
            this.vendorCode = vendorCode;
            this.productNumber = productNumber;
            this.versionCode = versionCode;
        }


        /*****************************************************************************************************************************************************************
         Overloaded methods
        *****************************************************************************************************************************************************************/
        public boolean equals(Object obj) {
            boolean res = false;
            if (obj instanceof CANopenCatalogElementKey) {
                CANopenCatalogElementKey key = (CANopenCatalogElementKey) obj;
                // The fields are never null here, since parse and getData build every key from
                // removeZero results.
                res = this.vendorCode.equals(key.vendorCode) && this.productNumber.equals(key.productNumber) && this.versionCode.equals(key.versionCode);
            }

            return res;
        }

        public String toString() {
            return "Key[ " +
                   "vendorCode = " + vendorCode + " " +
                   "productNumber = " + productNumber + " " +
                   "versionCode = " + versionCode + "] " ;
        }

        /**
         * Hash of the concatenated key fields.
         */
        public int hashCode() {
            // Equal keys give equal concatenations, so this agrees with equals; unequal keys such
            // as 5A, 123, 1 and 5A1, 23, 1 share a hash but stay distinct through equals.
            return (new String(this.vendorCode + this.productNumber + this.versionCode)).hashCode();
        }
    }

    /**
     * Holds one catalog line as read: versionCode keeps its raw text while the key uses the
     * normalized prefix. The fields are public and mutable, and changing a code field after
     * loading does not move the entry to another key.
     */
    public class CANopenCatalogElement {
        /*****************************************************************************************************************************************************************
         Fields
        *****************************************************************************************************************************************************************/
        /* Catalog data type 	: Vendor Code, Product Number, Version Code, Vendor Name, Version Number, Module Name, image file name */
        public String vendorCode;
        public String productNumber;
        public String versionCode;

        public String vendorName;
        public String version;
        public String moduleName;
        public String imageName;

        public CANopenCatalogElement(String vendorCode, String productNumber, String versionCode, String vendorName, String moduleName, String version, String imageName) {
            //Key creation
            this.vendorCode = vendorCode;
            this.productNumber = productNumber;
            //Data creation
            this.vendorName = vendorName;
            this.version = version;
            this.moduleName = moduleName;
            this.imageName = imageName;
            this.versionCode = versionCode;
        }


        public String toString() {
            // The text leaves out versionCode.
            return "Data[ " +
                   "vendorCode = " + vendorCode + " " +
                   "productNumber = " + productNumber + " " +
                   "vendorName = " + vendorName + " " +
                   "version = " + version + " " +
                   "moduleName = " + moduleName + " " +
                   "imageName = " + imageName + "] " ;
        }
    }
}
