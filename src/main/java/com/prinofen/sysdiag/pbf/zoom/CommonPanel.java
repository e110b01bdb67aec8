package com.prinofen.sysdiag.pbf.zoom;

import java.awt.Panel;

/**
 * The panel common to the module views; ANAApplet declares one and does not use it.
 */
public class CommonPanel extends Panel
{
    private static final long serialVersionUID = 1L;
}
