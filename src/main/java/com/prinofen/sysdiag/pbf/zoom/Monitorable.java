package com.prinofen.sysdiag.pbf.zoom;

/**
 * A monitor that MonitorConf polls: action() reads the PLC, callback() publishes what was read when
 * action() returned true, and stop() tells the listeners that the data is gone.
 */
public interface Monitorable
{
    boolean action();

    boolean callback();

    void stop();
}
