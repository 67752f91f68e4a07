/*
 * Exercises Envelope and MagnetList without Android. Keys added out of order must come back
 * sorted, reads between keys must interpolate or pick the earlier key, and clearAfter must cut
 * both the list and its total length.
 */
package com.valsatia.hockeyapp.rink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valsatia.hockeyapp.core.Envelope;
import com.valsatia.hockeyapp.core.EnvelopeKey;

import org.junit.Test;

/** The time-ordered key lists that recorded paths and magnet links rest on. */
public class KeyListsTest {

	@Test
	public void envelopeKeysStaySortedInterpolateAndClearAfterACut() {
		Envelope env = new Envelope(1);
		env.addKey(0, new EnvelopeKey(2, 20));
		env.addKey(0, new EnvelopeKey(0, 0));
		env.addKey(0, new EnvelopeKey(1, 5));
		// A second key at time 1 replaces the first: 0.5 reads 5, halfway from 0 to 10, and 1.5
		// reads 15, halfway from 10 to 20.
		env.addKey(0, new EnvelopeKey(1, 10));
		assertEquals(5, env.getValue(0, 0.5f), 0.001f);
		assertEquals(15, env.getValue(0, 1.5f), 0.001f);
		// Outside the keys the value holds at the first or last key.
		assertEquals(0, env.getValue(0, -1), 0.001f);
		assertEquals(20, env.getValue(0, 3), 0.001f);
		assertEquals(2, env.getTotalSeconds(), 0.001f);

		// Cutting at 1.5 keeps the keys up to time 1, so the length drops to 1 and later reads
		// stay at 10.
		env.clearAfter(1.5f);
		assertEquals(1, env.getTotalSeconds(), 0.001f);
		assertEquals(10, env.getValue(0, 3), 0.001f);
		env.clearAfter(0);
		assertEquals(0, env.getTotalSeconds(), 0.001f);
	}

	@Test
	public void magnetKeysStayInTimeOrderAndAKeyAtTheSameTimeReplacesTheOld() {
		MagnetList list = new MagnetList();
		list.addKey(new MagnetKey(2));
		list.addKey(new MagnetKey(1));
		list.addKey(new MagnetKey(3));
		MagnetKey replacement = new MagnetKey(2);
		list.addKey(replacement);
		assertEquals(1, list.getKeyAt(0).time, 0.001f);
		// Between keys getKeyAt returns the earlier one, and next links follow time order.
		assertSame(replacement, list.getKeyAt(2.5f));
		assertSame(replacement, list.getKeyAt(1.5f).next);
		assertEquals(3, list.getTotalSeconds(), 0.001f);

		replacement.setEndTime(2.8f);
		// The cut falls inside the replacement's span ending at 2.8, so the total becomes the cut
		// time and the key loses its successor.
		list.clearAfter(2.5f);
		assertEquals(2.5f, list.getTotalSeconds(), 0.001f);
		assertNull(replacement.next);
		list.clearAfter(0);
		assertEquals(0, list.getTotalSeconds(), 0.001f);
	}
}
