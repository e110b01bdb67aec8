/*
 * Holds a bus slave's address, name and picture file name as an immutable value, compared by all
 * three fields and hashed by its address.
 */
package com.prinofen.sysdiag.pbf.zoom;

/**
 * What a bus slave is: its address, its name and the file name of its picture, "" when unknown.
 */
public class DeviceIdentification
{
    private final int index;
    private final String name;
    private final String imageName;

    public DeviceIdentification(int index, String name, String imageName)
    {
        this.index = index;
        this.name = name;
        this.imageName = imageName;
    }

    public int getIndex()
    {
        return index;
    }

    public String getName()
    {
        return name;
    }

    public String getImageName()
    {
        return imageName;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof DeviceIdentification))
        {
            return false;
        }
        DeviceIdentification ident = (DeviceIdentification) other;
        // This object's name and picture name must not be null, since equals is called on them.
        return index == ident.index && name.equals(ident.name) && imageName.equals(ident.imageName);
    }

    public int hashCode()
    {
        // Hashing on the address alone keeps equal objects with equal hashes, because equals also
        // requires equal addresses.
        return index;
    }
}
