package com.valsatia.hockeyapp.core;

import android.os.SystemClock;

/**
 * Tracks elapsed time between update() calls, minus time spent paused, plus any offset set through
 * setTotal*.
 */
public class Clock {

    public void start() { 
        // uptimeMillis is monotonic but stops during deep sleep.
        start_ms = SystemClock.uptimeMillis();
        last_ms  = start_ms;
        paused_ms = 0;
        ofs_ms = 0;
        num_updates = 0;
        lus_ms = 0;
    }
    public void update() { 
        long nms = SystemClock.uptimeMillis();
        // The interval since the previous update(); it is 0 on the first update after start().
        lus_ms = nms - last_ms;
        last_ms = nms;
        // Pause is accounted per update: the whole interval ending at this update counts as paused
        // if the flag is set now.
        if(paused) paused_ms += lus_ms;
        num_updates++;
    }
    public long getLastUpdateMilliseconds() {
        return lus_ms;
    }
    public float getLastUpdateSeconds() {
        return ((float)lus_ms)/1000;
    }
    public long getTotalMilliseconds() {
        // For example, start 1000, last 5000, paused 500 and offset 0 give 3500 ms. Time passing
        // between updates is not seen until update().
        return last_ms - paused_ms - start_ms + ofs_ms;
    }
    public float getTotalSeconds() {
        return ((float)getTotalMilliseconds())/1000;
    }
    public void setTotalSeconds(float seconds) {
        setTotalMilliseconds((long)(1000*seconds));
    }
    public void setTotalMilliseconds(long ms_in) {
        // This adjusts the offset so that the total reads exactly ms_in immediately. For example,
        // a total of 3500 set to 10000 adds 6500 to ofs_ms.
        ofs_ms += ms_in - getTotalMilliseconds();
    }
    public void setPaused(boolean pState) {
        // The pause flag only affects the accounting at later update() calls.
        paused = pState;
    }
    public boolean isPaused() {
        return paused;
    }
    /* time of clock start in milliseconds as reported by system clock */
    private long start_ms;
    /* time of clock last update in milliseconds as reported by system clock */
    private long last_ms;
    /* time of last clock update in milliseconds */
    private long lus_ms;
    /* time spent in paused state */
    private long paused_ms;
    /* offset from start_ms when set to a specific time */
    private long ofs_ms;
    /* number of updates performed since last start() */
    private long num_updates;
    /* is the clock paused? */
    private boolean paused;
}
