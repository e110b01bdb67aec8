package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.PlcRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * Stand-in for the PLC communication library (see README): the application in the processor, the
 * "app." entries of the simulated PLC file. Dates are written "yyyy-MM-dd HH:mm:ss".
 */
public class UmasAppInfoAndFlags extends PlcRecord
{
    public UmasAppInfoAndFlags()
    {
        this(new Properties());
    }

    public UmasAppInfoAndFlags(Properties values)
    {
        super(values);
    }

    public String getAppName()
    {
        return text("name");
    }

    public long getUsrVersion()
    {
        return number("version");
    }

    public String getVersionOfCreatingProduct()
    {
        return text("creatingProduct");
    }

    public String getVersionOfModificatingProduct()
    {
        return text("modifyingProduct");
    }

    public Calendar getCreateDate()
    {
        return date("created");
    }

    public Calendar getModifDate()
    {
        return date("modified");
    }

    public boolean isAutorun()
    {
        return flag("autorun");
    }

    public boolean isRazMW()
    {
        return flag("razMW");
    }

    public boolean isAppliNotUpload()
    {
        return flag("notUploadable");
    }

    public boolean isSectionProtected()
    {
        return flag("sectionProtected");
    }

    public boolean isDiagnostic()
    {
        return flag("diagnostic");
    }

    private Calendar date(String key)
    {
        Calendar date = Calendar.getInstance();
        try
        {
            date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(key)));
        }
        catch (ParseException e)
        {
            throw new IllegalStateException("The simulated PLC's " + key + " is not a date", e);
        }
        return date;
    }
}
