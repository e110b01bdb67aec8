package com.prinofen.factorycast.comm.xbf;

/**
 * Stand-in for the PLC communication library (see README): identifies a kind of module by its
 * product range, business type and product type, written "range.business.type" in decimal.
 */
public class ModuleKey
{
    private final int productRange;
    private final int businessType;
    private final int productType;

    public ModuleKey(String key)
    {
        String[] codes = key.trim().split("\\.");
        productRange = Integer.parseInt(codes[0]);
        businessType = Integer.parseInt(codes[1]);
        productType = Integer.parseInt(codes[2]);
    }

    public int getProductRange()
    {
        return productRange;
    }

    public int getBusinessType()
    {
        return businessType;
    }

    public int getProductType()
    {
        return productType;
    }

    public boolean equals(Object other)
    {
        return other instanceof ModuleKey && other.toString().equals(toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }

    public String toString()
    {
        return productRange + "." + businessType + "." + productType;
    }
}
