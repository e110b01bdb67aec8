/*
 * Draws a row of LEDs, each a small coloured label beside its text, and drives them from "Leds
 * states" property changes. Each LED keeps a two-bit state. While the panel has a peer, a daemon
 * thread flips a shared phase every half second and repaints, so blinking LEDs alternate between
 * their colour and grey.
 */
package com.prinofen.sysdiag.pbf.zoom;

import com.prinofen.sysdiag.SysDiagStrings;

import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * One labelled LED a label, as the module's LED bits say: two bits a LED from the right, "10" lit
 * in its colour, "01" blinking, "00" off, "11" unchanged.
 */
public class LedPanel extends Panel implements PropertyChangeListener, Runnable
{
    private static final long serialVersionUID = 1L;
    private static final Color OFF = Color.lightGray;
    private static final int BLINKING = 1;
    private static final int LIT = 2;

    protected Label[] leds;
    private Color[] colors;
    private int[] states;
    private boolean blinkOn;
    private volatile Thread blinker;

    public LedPanel(String[] labels, Color[] colors, SysDiagStrings strings)
    {
        this.colors = colors;
        leds = new Label[labels.length];
        states = new int[labels.length];
        setLayout(null);
        // Each LED takes a 90-pixel column, with the LED square at x 5 and its text at x 25; three
        // labels give a 270 by 40 panel.
        setSize(90 * labels.length, 40);
        for (int i = 0; i < labels.length; i++)
        {
            leds[i] = new Label();
            leds[i].setBounds(90 * i + 5, 12, 16, 16);
            leds[i].setBackground(OFF);
            add(leds[i]);
            Label label = new Label(labels[i]);
            label.setBounds(90 * i + 25, 10, 60, 20);
            add(label);
        }
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("Leds states".equals(evt.getPropertyName()))
        {
            int bits = ((Integer) evt.getNewValue()).intValue();
            for (int i = 0; i < leds.length; i++)
            {
                // Example: bits 38, binary 100110, give LED 0 state 2 (lit), LED 1 state 1
                // (blinking) and LED 2 state 2.
                int state = (bits >> (2 * i)) & 3;
                // State 3 keeps the LED's previous state.
                if (state != 3)
                {
                    states[i] = state;
                }
            }
            showLeds();
        }
    }

    private void showLeds()
    {
        for (int i = 0; i < leds.length; i++)
        {
            boolean lit = states[i] == LIT || (states[i] == BLINKING && blinkOn);
            // colors needs one entry for each label, indexed the same way.
            leds[i].setBackground(lit ? colors[i] : OFF);
        }
    }

    public void addNotify()
    {
        super.addNotify();
        blinker = new Thread(this, "LedPanel");
        blinker.setDaemon(true);
        blinker.start();
    }

    public void removeNotify()
    {
        // Clearing the field ends the loop in run after its current sleep; a later addNotify
        // starts a fresh thread, and the old one sees it is no longer the blinker.
        blinker = null;
        super.removeNotify();
    }

    public void run()
    {
        Thread me = Thread.currentThread();
        while (blinker == me)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                return;
            }
            blinkOn = !blinkOn;
            showLeds();
        }
    }
}
