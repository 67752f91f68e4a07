package com.valsatia.hockeyapp.core;

/**
 * The RGB handles storing a red, green, and blue value in floating-point on an interval of [0,1]
 * for each color channel. The alpha value is always set to 1 for this system.
 * 
 *
 */
public class RGB extends RGBA{
    public RGB() {
        a = 1;
        // The default colour is opaque white.
        r = g = b = 1;
    }
    public RGB(float ri, float gi, float bi) {
        r = ri;
        g = gi;
        b = bi;
        a = 1;
    }
}
