/*
 * Keeps one process-wide map from a texture name to a Texture built from a drawable resource, so
 * any part of the app can fetch textures by name. load fills the map with every name the rink
 * draws, and getTexture reads it back. When load runs again with a new GL11, most entries keep
 * their Texture object and only switch to the new context, while entries loaded with alwaysReplace
 * get a new Texture each time.
 */
package com.valsatia.hockeyapp.rink;

import android.content.Context;

import com.valsatia.hockeyapp.HockeyMenu;
import com.valsatia.hockeyapp.R;
import com.valsatia.hockeyapp.core.Texture;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

/** a static class which is responsible for providing Textures to callers.
 */
public final class RinkTextures {
	
	/**
	 * Static and shared by every caller; names are the keys passed to loadTexture and getTexture,
	 * and each name holds at most one Texture.
	 */
	public static HashMap<String,Texture> textures = new HashMap<String,Texture>();

	public static void loadTexture(String idName, GL11 gl, int handle, Context context) {
		// Same as the full form with alwaysReplace false, so an existing entry is reused rather
		// than rebuilt.
		loadTexture(idName, gl, handle, context, false);
	}
	
	public static void loadTexture(String idName, GL11 gl, int handle, Context context, boolean alwaysReplace) {
		// A new Texture is built when the name is absent or when the caller forces it; for
		// example, a second call for "puck" with false only switches context, while a second call
		// for "net_left" with true replaces the entry.
		if(alwaysReplace || !textures.containsKey(idName)) {
			// if always replace is turned on, just overwrite the item
			//  with a new Texture
			textures.put(idName, new Texture(gl,handle,context));
		} else {
			// otherwise, we do not need to replace this item...
			//  just let the Texture switch environments
			Texture t = textures.get(idName);
			
			// The same object stays in the map, so references handed out earlier by getTexture
			// still match the stored entry; on the replace path, earlier references no longer do.
			t.switchContext(gl);
		}

	}
	
	public static Texture getTexture(String idName) {
		// Returns null for any name that has not been loaded, including names load skips, such as
		// "fingerprint" outside demo mode.
		return textures.get(idName);
	}

	/**
	 * Must run with a GL11 before getTexture returns these names; it can run again with a new
	 * GL11.
	 */
	public static void load(GL11 gl, Context context) {
		
		// load the textures
		loadTexture("button_tray",gl, R.drawable.button_tray, context);
		loadTexture("playrec_tab",gl, R.drawable.playrec_tab, context);
		loadTexture("progress_tray",gl, R.drawable.progress_tray, context);
		loadTexture("progress_handle",gl, R.drawable.progress_handle, context);
		loadTexture("record_button",gl, R.drawable.record_button, context);
		loadTexture("play_button",gl, R.drawable.play_button, context);
		loadTexture("play_button_on",gl, R.drawable.play_button_on, context);
		// "record_button" was already loaded above, so this call finds the entry and only switches
		// its context again.
		loadTexture("record_button",gl, R.drawable.record_button, context);
		loadTexture("record_button_on",gl, R.drawable.record_button_on, context);
		loadTexture("backdrop_pattern1",gl, R.drawable.backdrop_pattern1, context);
		loadTexture("hockeyrink",gl, R.drawable.hockeyrink, context);
		loadTexture("yellow_target",gl, R.drawable.yellow_target, context);
		// Passing true here rebuilds this entry on every call to load instead of reusing it.
		loadTexture("left_nav",gl, R.drawable.left_nav, context, true);
		loadTexture("left_nav_tab", gl, R.drawable.left_nav_tab, context, true);
		
		// red player textures
		loadTexture("player_red_c",gl, R.drawable.player_red_c, context);
		loadTexture("player_red_ld",gl, R.drawable.player_red_ld, context);
		loadTexture("player_red_rd",gl, R.drawable.player_red_rd, context);
		loadTexture("player_red_lw",gl, R.drawable.player_red_lw, context);
		loadTexture("player_red_rw",gl, R.drawable.player_red_rw, context);
		loadTexture("player_red_g",gl, R.drawable.player_red_g, context);
		loadTexture("player_red_f",gl, R.drawable.player_red_f, context);
		loadTexture("player_red_d",gl, R.drawable.player_red_d, context);

		loadTexture("player_red",gl, R.drawable.player_red, context);

		// blue player textures
		loadTexture("player_blue_c",gl, R.drawable.player_blue_c, context);
		loadTexture("player_blue_ld",gl, R.drawable.player_blue_ld, context);
		loadTexture("player_blue_rd",gl, R.drawable.player_blue_rd, context);
		loadTexture("player_blue_lw",gl, R.drawable.player_blue_lw, context);
		loadTexture("player_blue_rw",gl, R.drawable.player_blue_rw, context);
		loadTexture("player_blue_g",gl, R.drawable.player_blue_g, context);
		loadTexture("player_blue_f",gl, R.drawable.player_blue_f, context);
		loadTexture("player_blue_d",gl, R.drawable.player_blue_d, context);

		loadTexture("player_blue",gl, R.drawable.player_blue, context);

		loadTexture("puck",gl, R.drawable.puck, context);
		loadTexture("pylon",gl, R.drawable.pylon, context);
		
		loadTexture("net_left",gl, R.drawable.net_left, context, true);
		loadTexture("net_right",gl, R.drawable.net_right, context, true);
		
		loadTexture("net_top",gl, R.drawable.net_top, context);
		loadTexture("net_bottom",gl, R.drawable.net_bottom, context);
		
		// if we're in demo mode, load this cursor
		if(HockeyMenu.enableDemoMode) {
			// Loaded only while demo mode is on.
			loadTexture("fingerprint",gl, R.drawable.fingerprint, context);
		}
		
		// drawing tray
		loadTexture("drawing_tray", gl, R.drawable.drawing_tray, context);
		loadTexture("drawing_tray_tab", gl, R.drawable.drawing_tray_tab, context);
		
		loadTexture("draw_erase", gl, R.drawable.draw_erase, context);
		loadTexture("draw_pen_black", gl, R.drawable.draw_pen_black, context);
		loadTexture("draw_pen_blue", gl, R.drawable.draw_pen_blue, context);
		loadTexture("draw_pen_green", gl, R.drawable.draw_pen_green, context);
		loadTexture("draw_pen_red", gl, R.drawable.draw_pen_red, context);
		loadTexture("draw_pen_yellow", gl, R.drawable.draw_pen_yellow, context);
		loadTexture("draw_pen_dash", gl, R.drawable.draw_pen_dash, context);
		loadTexture("draw_undo", gl, R.drawable.draw_undo, context);
		loadTexture("draw_redo", gl, R.drawable.draw_redo, context);
		// Repeats the earlier "draw_erase" call, so it only switches that entry's context again.
		loadTexture("draw_erase", gl, R.drawable.draw_erase, context);

		// right navigation bar
		loadTexture("right_nav",gl, R.drawable.right_nav, context, true);
		loadTexture("right_nav_tab",gl, R.drawable.right_nav_tab, context, true);
		
		loadTexture("tools_save",gl, R.drawable.tools_save, context);
		loadTexture("tools_note",gl, R.drawable.tools_note, context);
		loadTexture("tools_penlines", gl, R.drawable.tools_penlines, context);
		loadTexture("tools_playerlines", gl, R.drawable.tools_playerlines, context);
		
	}

}
