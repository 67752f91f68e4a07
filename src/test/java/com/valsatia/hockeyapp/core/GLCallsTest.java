/*
 * Checks what Texture and LineBuffer send to the GL driver, using a GL11 proxy that records each
 * call instead of drawing. It covers filtering, binding on a given texture unit, re-creation in a
 * new context and the vertex range of a dashed line shown from a time.
 */
package com.valsatia.hockeyapp.core;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.valsatia.hockeyapp.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the rink's textures and path lines ask of the GL driver. */
@RunWith(RobolectricTestRunner.class)
public class GLCallsTest {
	final List<String> calls = new ArrayList<String>();

	/** A GL that notes each call as its name and arguments, and hands out texture names. */
	GL11 recordingGL() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures"))
				((int[]) args[1])[0] = calls.size() + 1;
			// deepToString prints array arguments by content, so an entry reads as the name
			// followed by the argument values in brackets.
			calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
			return null;
		});
	}

	@Test
	public void texturesMipmapWhenMinifiedBindOnTheServerUnitAndReloadInANewContext() {
		Texture rink = new Texture(recordingGL(), R.drawable.hockeyrink, RuntimeEnvironment.getApplication());
		assertTrue(calls.contains("glTexParameterf[" + GL10.GL_TEXTURE_2D + ", " + GL10.GL_TEXTURE_MIN_FILTER + ", " + (float) GL11.GL_LINEAR_MIPMAP_LINEAR + "]"));
		assertTrue(calls.contains("glTexParameterf[" + GL10.GL_TEXTURE_2D + ", " + GL10.GL_TEXTURE_MAG_FILTER + ", " + (float) GL10.GL_LINEAR + "]"));

		rink.bind(1);
		assertTrue(calls.contains("glActiveTexture[" + GL10.GL_TEXTURE1 + "]"));

		Texture drawn = new Texture(recordingGL(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// Clearing first means the glGenTextures checked below is the one made for the new
		// context, which the proxy names 1.
		calls.clear();
		drawn.switchContext(recordingGL());
		assertTrue(calls.contains("glGenTextures[1, [1], 0]"));
	}

	@Test
	public void aDashedLineShownFromATimeStartsOnAPairOfPoints() {
		LineBuffer lb = new LineBuffer();
		// Six points of three coordinates each, timed one second apart, so a start at 3.5 falls
		// between the fourth and fifth points.
		lb.setFloatPoints(new float[18]);
		lb.setPointTime(new float[] { 0, 1, 2, 3, 4, 5 });
		lb.regenerate();
		lb.setDashed(true);
		lb.setTimeStart(3.5f);
		lb.render(recordingGL());
		// The draw is expected to begin at vertex 2 and draw 4, an even start that keeps GL_LINES
		// pairs whole; the message lists every recorded call on failure.
		assertTrue(calls.toString(), calls.contains("glDrawArrays[" + GL10.GL_LINES + ", 2, 4]"));
	}
}
