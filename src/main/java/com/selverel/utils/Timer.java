package com.selverel.utils;

import android.os.SystemClock;

/**
 * A stopwatch: seconds() is the time since start(), or since construction before the first start().
 * It reads SystemClock, the clock that Handler delays use too.
 */
public class Timer {
    long startMillis = SystemClock.elapsedRealtime();

    /**
     * Restarts the count from zero.
     */
    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public double seconds() {
        return (SystemClock.elapsedRealtime() - startMillis) / 1000.0;
    }
}
