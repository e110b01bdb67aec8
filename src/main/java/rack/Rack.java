/*
 * Builds the rack view from rack.xml, adding under "slots" one bordered 88 by 220 panel for each
 * position, tagged with its position so clicks can find it. Callers fill positions with module
 * layouts through addModule, then set texts, pictures and LED states; each position keeps its own
 * table of blinking LEDs. The previous and next buttons step the rack number within its bounds and
 * empty every place, so the caller must report the new rack's modules. While the component has a
 * peer, a daemon thread flashes the blinking LEDs every half second.
 */
package rack;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import thinlet.Thinlet;

/**
 * A rack of module positions numbered from 1, shown with Thinlet: the rack number between the
 * previous and next buttons, then one place a position, named "slot" and its number. Module
 * layouts lie beside this class. Clicking a zone of a module selects its position and its subset
 * (the zone's property "subset", "" when it has none), then calls the method that the zone's
 * property "call" names.
 */
public class Rack extends Thinlet
{
    private static final long serialVersionUID = 1L;
    private static final Color OFF = Color.lightGray;

    /**
     * The step methods keep _rackNumber between these bounds, and refreshButtons compares against
     * them.
     */
    protected short _minRackIdx;
    protected short _maxRackIdx;
    protected short _rackNumber;
    protected boolean isNextEnabled;
    protected boolean isPreviousEnabled;

    /**
     * Loaded when a module's own layout file is not found beside this class.
     */
    private final String defaultModuleLayout;
    private final Object[] places;
    /** For each position, its blinking LEDs and their colours. */
    private final Hashtable[] blinking;
    private int selectedSlot;
    private String selectedSubset = "";
    private volatile Thread blinker;

    public Rack(String defaultModuleLayout, int positions)
    {
        this.defaultModuleLayout = defaultModuleLayout;
        // Both arrays are indexed by position, so entry 0 stays unused; 8 positions give arrays of
        // 9.
        places = new Object[positions + 1];
        blinking = new Hashtable[positions + 1];
        add(layout("rack.xml"));
        for (int position = 1; position <= positions; position++)
        {
            places[position] = create("panel");
            setString(places[position], "name", "slot" + position);
            setInteger(places[position], "width", 88);
            setInteger(places[position], "height", 220);
            setBoolean(places[position], "border", true);
            putProperty(places[position], "position", new Integer(position));
            add(find("slots"), places[position]);
            blinking[position] = new Hashtable();
            // Each place starts as a label showing its position number.
            removeModule(position);
        }
    }

    private Object layout(String file)
    {
        InputStream in = Rack.class.getResourceAsStream(file);
        if (in == null)
        {
            in = Rack.class.getResourceAsStream(defaultModuleLayout);
        }
        try
        {
            return parse(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Layout " + file + " can't be read", e);
        }
    }

    protected void refreshButtons()
    {
        // Example: min 0, max 3 and rack 0 disable previous and enable next.
        isPreviousEnabled = _rackNumber > _minRackIdx;
        isNextEnabled = _rackNumber < _maxRackIdx;
        setBoolean(find("previous"), "enabled", isPreviousEnabled);
        setBoolean(find("next"), "enabled", isNextEnabled);
        setString(find("rackNumber"), "text", "Rack " + _rackNumber);
    }

    protected short _nextRack()
    {
        if (_rackNumber < _maxRackIdx)
        {
            // At the last rack the number stays, but the places are still emptied and the buttons
            // refreshed.
            _rackNumber++;
        }
        return showRack();
    }

    protected short _previousRack()
    {
        if (_rackNumber > _minRackIdx)
        {
            _rackNumber--;
        }
        return showRack();
    }

    /** Empties the places: the modules of the rack shown are reported anew. */
    private short showRack()
    {
        // Position 0 has no place, so the loop starts at 1.
        for (int position = 1; position < places.length; position++)
        {
            removeModule(position);
        }
        setString(find("message"), "text", "");
        refreshButtons();
        return _rackNumber;
    }

    public short getRackNumber()
    {
        return _rackNumber;
    }

    public int getSelectedSlot()
    {
        return selectedSlot;
    }

    public String getSelectedSubset()
    {
        return selectedSubset;
    }

    /** Called by the zones of the module layouts. */
    public void select(Object zone)
    {
        Object place = zone;
        // Climbs from the clicked zone to its position panel, the first ancestor with a "position"
        // property, so the zone must lie inside a place.
        while (getProperty(place, "position") == null)
        {
            place = getParent(place);
        }
        selectedSlot = ((Integer) getProperty(place, "position")).intValue();
        String subset = (String) getProperty(zone, "subset");
        selectedSubset = subset == null ? "" : subset;
        // The module layout is the place's first item. setErrorAction marks that item, so a marked
        // module only gets the message and no call.
        if (getProperty(getItem(place, 0), "notConfigured") != null)
        {
            setString(find("message"), "text", "The module in slot " + selectedSlot + " is not configured");
            return;
        }
        setString(find("message"), "text", "");
        try
        {
            // "call" must name a public method without parameters on this object's class; a
            // missing or failing method is only printed.
            getClass().getMethod((String) getProperty(zone, "call")).invoke(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void addModule(int position, String layoutFile, String name)
    {
        // The layout is parsed before the place is emptied, so a parse that throws leaves the old
        // module shown.
        Object module = layout(layoutFile);
        setString(module, "tooltip", name);
        removeAll(places[position]);
        // The old module's LEDs leave the blinking table, so the blinker no longer flashes
        // components that are gone.
        blinking[position].clear();
        add(places[position], module);
    }

    public void removeModule(int position)
    {
        removeAll(places[position]);
        blinking[position].clear();
        Object empty = create("label");
        setString(empty, "text", String.valueOf(position));
        add(places[position], empty);
    }

    public void setText(int position, String id, String text)
    {
        // Searches only this position's place, so ids such as "ref" can repeat across modules; an
        // id the layout lacks is ignored.
        Object component = find(places[position], id);
        if (component != null)
        {
            setString(component, "text", text);
        }
    }

    public void setRef(int position, String ref)
    {
        setText(position, "ref", ref);
    }

    public void setPicture(int position, String imageFile)
    {
        Object picture = find(places[position], "picture");
        if (picture != null)
        {
            // Pictures are class-path resources under /rack/.
            setIcon(picture, "icon", getIcon("/rack/" + imageFile));
        }
    }

    /** The module can no longer be zoomed: clicking it says that it is not configured. */
    public void setErrorAction(int position)
    {
        putProperty(getItem(places[position], 0), "notConfigured", Boolean.TRUE);
    }

    /** LED "run", "err" or "io": 1 green, 2 red, 4 off, 5 green blinking, 6 red blinking. */
    public void setState(int position, String led, int state)
    {
        Object light = find(places[position], led);
        if (light == null)
        {
            return;
        }
        // Example: state 6 gives red, shown now and then flashed; 3 or any other unlisted value
        // gives grey.
        Color color = (state == 1 || state == 5) ? Color.green : (state == 2 || state == 6) ? Color.red : OFF;
        setColor(light, "background", color);
        if (state == 5 || state == 6)
        {
            // The LED component is the key, so each LED has at most one entry in its position's
            // table.
            blinking[position].put(light, color);
        }
        else
        {
            blinking[position].remove(light);
        }
    }

    public void addNotify()
    {
        super.addNotify();
        blinker = new Thread(this::blink, "Rack blinker");
        blinker.setDaemon(true);
        blinker.start();
    }

    public void removeNotify()
    {
        // Clearing the field ends blink's loop after its current sleep; a later addNotify starts a
        // fresh thread.
        blinker = null;
        super.removeNotify();
    }

    private void blink()
    {
        Thread me = Thread.currentThread();
        boolean on = true;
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
            // on starts true, so the first toggle turns blinking LEDs grey half a second after
            // setState showed their colour.
            on = !on;
            for (int position = 1; position < blinking.length; position++)
            {
                for (Enumeration lights = blinking[position].keys(); lights.hasMoreElements();)
                {
                    Object light = lights.nextElement();
                    Color color = (Color) blinking[position].get(light);
                    if (color != null)
                    {
                        setColor(light, "background", on ? color : OFF);
                    }
                }
            }
        }
    }
}
