package com.valsatia.hockeyapp.core;

/**
 * A single timed key in a doubly linked list of envelope keys.
 */
public class EnvelopeKey {

    public float time;
    public float value;
    /**
     * Neighbours in time order; they are null at the list ends.
     */
    public EnvelopeKey next = null;
    public EnvelopeKey prev = null;

    public EnvelopeKey(float time_in, float value_in) {
        time = time_in;
        value = value_in;
    }
}
