package com.prinofen.factorycast.comm.xbf;

/**
 * Stand-in for the PLC communication library (see README): what the modules table says of one
 * kind of module, written "product name;used slots;uc".
 */
public class ModuleData
{
    private final String productName;
    private final int usedSlotsNumber;
    private final boolean uc;

    public ModuleData(String data)
    {
        String[] fields = data.split(";");
        productName = fields[0].trim();
        usedSlotsNumber = Integer.parseInt(fields[1].trim());
        uc = Boolean.valueOf(fields[2].trim()).booleanValue();
    }

    public String getProductName()
    {
        return productName;
    }

    public int getUsedSlotsNumber()
    {
        return usedSlotsNumber;
    }

    public boolean isUc()
    {
        return uc;
    }
}
