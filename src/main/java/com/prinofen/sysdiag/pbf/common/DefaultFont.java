/*
 * Shared SansSerif fonts, bold and italic at 12 and 14 points and plain at 14, built once as
 * constants so every view reuses the same instances.
 */
package com.prinofen.sysdiag.pbf.common;

import java.awt.Font;

/**
 * The fonts of the AWT views.
 */
public class DefaultFont
{
    public static final Font bold12 = new Font("SansSerif", Font.BOLD, 12);
    public static final Font bold14 = new Font("SansSerif", Font.BOLD, 14);
    public static final Font italic12 = new Font("SansSerif", Font.ITALIC, 12);
    public static final Font italic14 = new Font("SansSerif", Font.ITALIC, 14);
    public static final Font normal14 = new Font("SansSerif", Font.PLAIN, 14);
}
