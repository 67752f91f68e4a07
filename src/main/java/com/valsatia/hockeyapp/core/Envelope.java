/*
 * Envelope stores, for each component index, a time-sorted doubly linked list of EnvelopeKey
 * values and reads them back by linear interpolation over time. The arrays keys, endKey and
 * lastKey hold each list's head, its tail and a starting point for the search in getValue. addKey
 * inserts or replaces keys and clearAfter cuts them off, both keeping the head and tail entries
 * current, and getTotalSeconds reads the tails. A two-component envelope, treated as x and y, can
 * be sampled into a LineBuffer, searched for the point nearest a position, and written to or read
 * from a data XML element.
 */
package com.valsatia.hockeyapp.core;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An Envelope for use with animating continuous timed events (like a time based polynomial 
 * or spline for example).
 *
 */
public class Envelope {

    /**
     * All three arrays are indexed by component, 0 to width-1; keys and endKey are null for a
     * component with no keys.
     */
    EnvelopeKey keys[] = null;
    EnvelopeKey lastKey[] = null;
    EnvelopeKey endKey[] = null;
    int width = 0;

    /**
     * Creates a new instance of Envelope with the specified number of components
     * by region.
     * @param width_in
     */
    public Envelope(int width_in) {

        // width fixes the array sizes, so any component index outside 0..width-1 passed to the
        // other methods throws ArrayIndexOutOfBoundsException.
        width = width_in;
        keys = new EnvelopeKey[width];
        lastKey = new EnvelopeKey[width];
        endKey = new EnvelopeKey[width];

    }

    public void clearAfter(float time) {
        for (int i = 0; i < width; i++) {
            this.clearAfter(i, time);
        }
    }

    /**
     * Removes every key whose time is at or after time. The walk stops at the first such key, or
     * at the tail if none exists. Example: keys at 0, 1 and 2 with time 1.5 stop at 2, endKey
     * becomes 1, and the link is cut to leave 0, 1. If every key is earlier, nothing is removed.
     * If the head qualifies, the list becomes empty.
     */
    public void clearAfter(int kIndex, float time) {
        EnvelopeKey klist = keys[kIndex];

        // The search start is dropped so getValue cannot begin from a key that this call unlinks.
        lastKey[kIndex] = null;

        if (klist == null) {
            return;
        }

        while (klist.time < time && klist.next != null) {
            klist = klist.next;
        }

        endKey[kIndex] = klist;

        if (klist.time >= time && klist.prev != null) {
            endKey[kIndex] = klist.prev;
        }

        if (klist.time >= time) {
            if (klist.prev != null) {
                klist.prev.next = null;
                klist.prev = null;
            }

            // If the cut starts at the head, the whole list is dropped, tail included.
            if (klist == keys[kIndex]) {
                keys[kIndex] = null;
                endKey[kIndex] = null;
            }
        }
    }

    /**
     * Largest tail time over all components; returns 0 when every list is empty, and negative tail
     * times never exceed the initial 0.
     */
    public float getTotalSeconds() {
        float max = 0;
        for (int i = 0; i < width; i++) {
            if (endKey[i] != null && endKey[i].time > max) {
                max = endKey[i].time;
            }
        }

        return max;
    }

    /**
     * The walk stops at the first key with time not below k.time, or at the tail. An equal time
     * replaces that key in place, so one list never holds two keys with the same time. An earlier
     * time inserts k before it. A later time is only possible at the tail and appends k. Example:
     * with keys 0 and 2, adding 1 stops at 2 and links 1 between them, while adding 3 stops at 2
     * and becomes the new endKey.
     */
    public void addKey(int kIndex, EnvelopeKey k) {
        EnvelopeKey klist;

        if (keys[kIndex] == null) {
            keys[kIndex] = k;
            endKey[kIndex] = k;
            return;
        }

        klist = keys[kIndex];

        while (klist.time < k.time && klist.next != null) {
            klist = klist.next;
        }

        // The replaced key's value is lost, and it is fully unlinked; k takes over its neighbours
        // and, where needed, the head or tail entry.
        if (klist.time == k.time) {
            if (klist.next != null) {
                klist.next.prev = k;
            }
            if (klist.prev != null) {
                klist.prev.next = k;
            }
            if (keys[kIndex] == klist) {
                keys[kIndex] = k;
            }

            k.next = klist.next;
            k.prev = klist.prev;
            klist.next = null;
            klist.prev = null;

            if (k.next == null) {
                endKey[kIndex] = k;
            }
        } else if (k.time < klist.time) {

            // k goes before klist, linking into klist's predecessor, or else becoming the head.
            if (klist.prev != null) {
                klist.prev.next = k;
            } else {
                keys[kIndex] = k;
            }
            k.prev = klist.prev;
            klist.prev = k;
            k.next = klist;

        } else if (k.time > klist.time) {
            if (klist.next != null) {
                klist.next.prev = k;
            } else {
                endKey[kIndex] = k;
            }
            k.next = klist.next;
            klist.next = k;
            k.prev = klist;
        }
    }

    /**
     * Steps back while time is before the current key, then forward while time is at or past it,
     * leaving the first key after time or the tail. Example: keys (0,10) and (2,20) at time 0.5
     * stop at key 2 and give 10 + 10*(0.5/2) = 12.5. Times before the first key return its value,
     * times past the tail return the tail value, and an empty list returns 0.
     */
    public float getValue(int kIndex, float time) {
        EnvelopeKey klist = keys[kIndex];
        EnvelopeKey klast = lastKey[kIndex];

        if (klist == null) {
            return 0;
        }

        if (klast != null) {
            klist = klast;
        }

        if (klist.time > time) {
            // go back
            while (klist.prev != null && time < klist.time) {
                klist = klist.prev;
            }
        }

        // go forward
        while (klist.next != null && time >= klist.time) {
            klist = klist.next;
        }

        if (klist.time < time) {
            return klist.value;
        } else if (klist.prev == null) {
            return klist.value;
        } else {
            return klist.prev.value + (klist.value - klist.prev.value) * ((time - klist.prev.time) / (klist.time - klist.prev.time));
        }
    }

    /**
     * One interpolated value per component, in index order.
     */
    public float[] getValue(float time) {
        float[] vals = new float[width];
        for (int i = 0; i < width; i++) {
            vals[i] = this.getValue(i, time);
        }
        return vals;
    }


    /* Samples a two component envelope at 30 points per second into the line buffer. */
    public void toLineBuffer(LineBuffer lb, float zdepth) {
        // Only two-component envelopes are sampled; any other width leaves the buffer unchanged.
        if (width == 2) {
            int i = 0;

            float totalSecs = getTotalSeconds();
            float inc = (1.0f / 30.0f);

            // Samples start at time 0 in steps of 1/30 s and stop before the total duration, so
            // the last key time itself is not sampled.
            int numPoints = (int) Math.floor(totalSecs / inc);
            float[] vbo_points = new float[numPoints * 3];
            float[] time_indices = new float[numPoints];
            float sampleTime = 0;

            for (i = 0; i < numPoints; i++) {

                vbo_points[i * 3 + 0] = this.getValue(0, sampleTime);
                vbo_points[i * 3 + 1] = this.getValue(1, sampleTime);
                vbo_points[i * 3 + 2] = zdepth;
                time_indices[i] = sampleTime;
                sampleTime += inc;
            }

            /* Set the sampled points and their times, then create the device buffer. */
            lb.setFloatPoints(vbo_points);
            lb.setPointTime(time_indices);
            lb.regenerate();
        }
    }

        /** Finds the closest point to the XY coordinate specified by searching each
         * key and interpolating if necessary.
         * @param x
         * @param y
         * @param minDist
         * @return
         */
    public TimeDist getClosestPoint(float x, float y, float minDist)
    {
        return getClosestPoint(x, y, minDist, 0);
    }
    
    /**
     * First finds the key pair nearest (x,y) that is closer than minDist and not before minTime.
     * If none qualifies, the result is time 0 with distance minDist. Next it takes the points that
     * XYZ.getClosestTo gives on the segments to the next and previous keys, keeps the nearer one
     * and moves t along that segment in proportion. Example: keys at times 1 and 2 at (0,0) and
     * (10,0), with the chosen point at (4,0), give t = 1 - (1-2)*(4/10) = 1.4.
     */
    public TimeDist getClosestPoint(float x, float y, float minDist, float minTime) {
        if (width == 2) {
            
            float min = minDist;
            float t = 0;
            
            /* get first px, py keys as the reference line to compare to */
            EnvelopeKey kx = keys[0];
            EnvelopeKey ky = keys[1];
            
            EnvelopeKey minkx = keys[0];
            EnvelopeKey minky = keys[1];
            
            // Both components are assumed to share key times. A mismatch returns (-1, -1), and
            // comparison starts from each list's first key.
            for(; kx != null; kx = kx.next, ky = ky.next) {
                if(kx.time != ky.time) {
                    return new TimeDist(-1, -1);
                }
                
                float fx = java.lang.Math.abs(kx.value - x);
                float fy = java.lang.Math.abs(ky.value - y);
                
                // Keys before minTime still advance both lists, so x and y keys stay paired by
                // position.
                if(kx.time < minTime) continue;
                
                float dist = (float)java.lang.Math.sqrt(fx*fx + fy*fy);
                if(dist < min) {
                    min = dist;
                    t   = kx.time;
                    minkx = kx;
                    minky = ky;
                }
            }
            
            // Refinement runs only when some key beat minDist; otherwise minkx could be a head
            // that was never compared.
            if(min < minDist) {
                XYZ ptB;
                XYZ ptC;
                XYZ src    = new XYZ(x, y, 0);
                XYZ ptA    = new XYZ(minkx.value, minky.value, 0);
                XYZ dest = null;
                EnvelopeKey destkx ;
                EnvelopeKey destky ;
                
                ptB = null;
                ptC = null;
                
                destkx = minkx;
                destky = minky;
                
                if(minkx.next != null) {
                    ptB = new XYZ(minkx.next.value, minky.next.value, 0);
                }
                
                if(minkx.prev != null) {
                    ptC = new XYZ(minkx.prev.value, minky.prev.value, 0);
                }
                
                if(ptB != null) 
                    ptB = XYZ.getClosestTo(ptA, ptB, src);
                
                if(ptC != null) 
                    ptC = XYZ.getClosestTo(ptA, ptC, src);
                
                if(ptB != null && ptC != null) {
                    float lB = XYZ.distance(src,ptB);
                    float lC = XYZ.distance(src, ptC);
                    
                    dest  = lB < lC ? ptB : ptC;
                    destkx  = lB < lC ? minkx.next : minkx.prev;
                    destky  = lB < lC ? minky.next : minky.prev;
                    
                } else if(ptB != null) {
                    destkx  = minkx.next;
                    destky  = minky.next;
                    dest = ptB;
                } else if(ptC != null) {
                    destkx  = minkx.prev;
                    destky  = minky.prev;
                    dest = ptC;
                } else {
                    dest  = ptA;
                }
                
                float lDest = XYZ.distance(ptA, dest);
                // A zero length means the nearest segment point coincides with the chosen key, so
                // t and min stay as found.
                if(lDest == 0) {
                    /* we hit one of the real keys, return */
                } else {
                    
                    XYZ destPt = new XYZ(destkx.value, destky.value, 0);
                    
                    float lTotal = XYZ.distance(ptA, destPt);
                    
                    if(lTotal == 0) {
                        /* in the case of integer valued coordinates, we might
                         * have a key that is the nearest point
                         */
                        
                    } else {
                        
                        /* Interpolate the time along the segment */
                        float interpTime = (minkx.time - destkx.time);
                        t -= interpTime * (lDest/lTotal);
                        min = XYZ.distance(src, dest);
                    }
                }
            }
            
            return new TimeDist(t, min);
        }

        return new TimeDist(-1, -1);
    }

    /**
     * Writes a data element with mode linear and t, x and y children, each holding space-separated
     * floats. An IOException from the serializer is rethrown unchecked.
     */
    public void serializeToXML(XmlSerializer serializer) {
        try {
            // we have to call startTag on XmlSerializer before we create any subelements
            serializer.startTag("", "data");
            serializer.attribute("", "mode", "linear");

            EnvelopeKey klistx = keys[0];
            EnvelopeKey klisty = keys[1];
            // Times come from component 0 only, so y values are written by position and rely on
            // sharing those times, as unserializeFromXML pairs them by index.
            EnvelopeKey klistt = keys[0];

            String xval = new String();
            String yval = new String();
            String tval = new String();

            // With no keys in component 0, the three child elements are still written, with empty
            // text.
            if (klistx == null) {
                //error
            } else {
                while (klistt != null) {
                    tval = tval.concat(Float.toString(klistt.time));
                    if (klistt.next != null) {
                        tval = tval.concat(" ");
                    }
                    klistt = klistt.next;
                }
                while (klistx != null) {
                    xval = xval.concat(Float.toString(klistx.value));
                    if (klistx.next != null) {
                        xval = xval.concat(" ");
                    }
                    klistx = klistx.next;
                }
                while (klisty != null) {
                    yval = yval.concat(Float.toString(klisty.value));
                    if (klisty.next != null) {
                        yval = yval.concat(" ");
                    }
                    klisty = klisty.next;
                }
            }

            serializer.startTag("", "t");
            serializer.text(tval);
            serializer.endTag("", "t");

            serializer.startTag("", "x");
            serializer.text(xval);
            serializer.endTag("", "x");


            serializer.startTag("", "y");
            serializer.text(yval);
            serializer.endTag("", "y");

            serializer.endTag("", "data");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Collects the text of the x, y and t children until the closing data tag or the document end,
     * then splits each on single spaces. Lists of unequal length, or any missing or empty text,
     * add nothing. Otherwise each index adds a key at t[i] to both components through addKey, so
     * existing keys at those times are replaced and the others kept. A bad number throws
     * NumberFormatException.
     */
    public void unserializeFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.next(); //This statement makes us skip the begin tag
        String xtext = "";
        String ytext = "";
        String ttext = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("x")) {
                    eventType = xpp.next();
                    if (eventType == XmlPullParser.TEXT) {
                        xtext = xtext.concat(xpp.getText());
                    }
                } else if (xpp.getName().equals("y")) {
                    eventType = xpp.next();
                    if (eventType == XmlPullParser.TEXT) {
                        ytext = ytext.concat(xpp.getText());
                    }
                } else if (xpp.getName().equals("t")) {
                    eventType = xpp.next();
                    if (eventType == XmlPullParser.TEXT) {
                        ttext = ttext.concat(xpp.getText());
                    }
                }
            } else {
                eventType = xpp.next();
            }
            // Checked after every step, so parsing stops at the closing data tag and leaves the
            // parser positioned there for the caller.
            if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("data")) {
                break;
            }
        }

        if (xtext.length() == 0 || ytext.length() == 0 || ttext.length() == 0) {
            //error
            return;
        } else {
            String[] xlist = xtext.split(" ");
            String[] ylist = ytext.split(" ");
            String[] tlist = ttext.split(" ");

            if (xlist.length != ylist.length || ylist.length != tlist.length) {
                //error
                return;
            }

            for (int i = 0; i < xlist.length; i++) {
                float t = Float.parseFloat(tlist[i]);

                addKey(0, new EnvelopeKey(t, Float.parseFloat(xlist[i])));
                addKey(1, new EnvelopeKey(t, Float.parseFloat(ylist[i])));
            }
        }
    }

}
