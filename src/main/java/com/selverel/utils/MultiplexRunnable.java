package com.selverel.utils;

/**
 * A callback that serves several events through one method: eventCode tells which event it is
 * and arg carries its data.
 */
public interface MultiplexRunnable {
    /**
     * @return a value for the caller, or null
     */
    Object run(Object arg, int eventCode);
}
