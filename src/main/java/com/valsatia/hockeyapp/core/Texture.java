/*
 * Turns an Android drawable or a given bitmap into an OpenGL ES texture, creating a new texture
 * name on each upload and recording its size and aspect ratio. Resource loads draw the drawable
 * into a transparent ARGB_4444 bitmap, optionally stretched to power-of-two sizes, and upload it
 * with a hand-built mipmap chain; bitmap loads upload a single linear-filtered level.
 * switchContext re-uploads the kept bitmap into a new GL context. texBound records which texture
 * unit bind last enabled, so each bind first undoes the previous one.
 */
package com.valsatia.hockeyapp.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Texture {
  public boolean bound;
  /**
   * Unit index passed to the last bind, or -1 when none; unbind disables 2D texturing on that
   * unit.
   */
  public int texBound;

	private GL11 gl;
  /**
   * Bitmap that switchContext re-uploads; resource loads store the drawn bitmap here before any
   * mipmap scaling.
   */
  public Bitmap bitmap = null;

	public int textureId;
	public int width, height;
	public float aspect;

	public Texture(GL11 gl_in, int resourceID, Context context) {
		gl = gl_in;
    this.texBound = -1;
		loadGLTextureFromResource(resourceID, context, true);
    this.bound = false;
	}
	public Texture(GL11 gl_in, int resourceID, Context context, boolean scaleToPOT) {
		gl = gl_in;
    this.texBound = -1;
		loadGLTextureFromResource(resourceID, context, scaleToPOT);
    this.bound = false;
	}
	public Texture(GL11 gl_in, Bitmap bitmap) {
		gl = gl_in;
    this.texBound = -1;
    this.bitmap = bitmap;
		loadGLTextureFromBitmap(bitmap);
    this.bound = false;
	}

  public boolean isPOT(int val) {
    int c1 = ~val;
    return ((c1&1) == 1);
  }

  public void switchContext(GL11 gl_in) {
    gl = gl_in;
    if (isPOT(this.bitmap.getHeight()) && isPOT(this.bitmap.getHeight()))
      loadGLTextureFromBitmap(bitmap);
    else
      loadGLTextureFromBitmap(bitmap);
    this.texBound = -1;
    this.bound = false;
  }

  /**
   * E.g. bind(1) after bind(0) disables 2D texturing on unit 0 before enabling it on unit 1.
   */
  public void bind(int texNum) {
    if (texBound != -1)
      this.unbind();
    // glActiveTexture selects the server unit that the enable and the binding apply to.
    gl.glActiveTexture(GL10.GL_TEXTURE0 + texNum);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    texBound = texNum;
  }
  public void unbind() {
    if (texBound != -1) {
      gl.glActiveTexture(GL10.GL_TEXTURE0 + texBound);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      texBound = -1;
    }
  }

	public void loadGLTextureFromBitmap(Bitmap bitmap) {
		// Generate one texture pointer...
		int[] temp_textid = new int[1];
		gl.glGenTextures(1, temp_textid, 0);

		// Create linear filtered texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, temp_textid[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		aspect = (float) width / (float) height;
		textureId = temp_textid[0];
	}

  /**
   * Works through unit 0, so afterwards unit 0 is the active unit with 2D texturing disabled.
   */
  public void setWrap(boolean bWidth, boolean bHeight) {
    this.bind(0);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, bWidth ? GL10.GL_REPEAT : GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, bHeight ? GL10.GL_REPEAT : GL11.GL_CLAMP_TO_EDGE);
    this.unbind();
  }

	public void loadGLTextureFromResource(int resourceID, Context context, boolean scaleToPOT) {
		Resources resources = context.getResources();
		Drawable image = resources.getDrawable(resourceID);

		int actual_w, actual_h;
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = metrics.density;

		// Dividing by density gives the density-independent size: 200x100 at density 2.0 becomes
		// 100x50, which scaleToPOT stretches (not pads) to 128x64.
		actual_w = (int) (image.getIntrinsicWidth() / density);
		actual_h = (int) (image.getIntrinsicHeight() / density);

		int w, h;
		if (scaleToPOT)
			w = getNextHighestPOT(actual_w);
		else
			w = actual_w;
		if (scaleToPOT)
			h = getNextHighestPOT(actual_h);
		else
			h = actual_h;
		if (scaleToPOT)
			image.setBounds(0, 0, w, h);
		else
			image.setBounds(0, 0, actual_w, actual_h);
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
		bitmap = Bitmap.createBitmap(w, h, bitmapConfig);

		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(0);

		image.draw(canvas);

		// start gl bindings
		if (scaleToPOT)
			buildMipmap(bitmap);
		else
			loadGLTextureFromBitmap(bitmap);
		// End gl binds
		width = actual_w;
		// Overwrites the sizes set during upload with the pre-stretch ones, so in the 128x64
		// example aspect is still 2.0.
		height = actual_h;
		aspect = (float) actual_w / (float) actual_h;
	}

	private void buildMipmap(Bitmap bitmap) {
		// Generate one texture pointer...
		int[] temp_textid = new int[1];
		gl.glGenTextures(1, temp_textid, 0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, temp_textid[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		aspect = width / height;
		textureId = temp_textid[0];

		int w = width, h = height, iLevel = 0;
		// Uploads one level per pass, halving both sides, and stops after a level with either side
		// 1: 256x64 yields seven levels, ending at 4x1.
		while (h >= 1 || w >= 1) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, iLevel++, bitmap, 0);
			if (h == 1 || w == 1)
				break;

			int new_height = h / 2;
			int new_width = w / 2;
			Bitmap bmScaled = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
			if (iLevel == 1)
				;
			else
				bitmap.recycle(); // free the previous scaled level, the caller's bitmap is kept
			bitmap = bmScaled;
			h = new_height;
			w = new_width;
		}
	}

	/**
	 * Copies the top set bit of n-1 into every lower bit, then adds one: 100 → 99 → 127 → 128, 64
	 * stays 64, 0 gives 0. Java takes int shift counts mod 32, so the shift by 32 leaves n
	 * unchanged.
	 */
	public static int getNextHighestPOT(int n) {
		n -= 1;
		n = n | (n >> 1);
		n = n | (n >> 2);
		n = n | (n >> 4);
		n = n | (n >> 8);
		n = n | (n >> 16);
		n = n | (n >> 32);
		return n + 1;
	}
}
