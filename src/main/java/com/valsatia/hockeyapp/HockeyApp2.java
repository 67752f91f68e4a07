/*
 * Full-screen activity that hosts the RinkView from the main layout. It copies the play id,
 * category id and XML source name from the launching intent's extras into static fields and stores
 * itself in app, so other code can reach them through the class. While saveState is false, a back
 * press is caught and the user must confirm leaving an unsaved play. onResume passes the resume on
 * to the rink view.
 */
package com.valsatia.hockeyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsatia.hockeyapp.rink.RinkView;

public class HockeyApp2 extends Activity
{
	private RinkView rink_view;
	public static final String dbName = "HockeyApp.db";

	/**
	 * Static, so the values outlive this instance; each onCreate overwrites them from the extras.
	 */
	public static long loadPlayId = 0; // Id of play to load
	public static long newCategoryId = 0; // Id of category home when new play is added.
	public static String xmlSourceName;
	/**
	 * Read by onKeyDown to decide whether leaving needs confirmation; this class never changes it.
	 */
	public static boolean saveState = false; // Saved to database?
	Button saveButton;

	FrameLayout toolsEdit;

	public static HockeyApp2 app;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			savedInstanceState.clear();

		Bundle bundle = this.getIntent().getExtras();
		// Assumes the intent carries extras; missing keys give 0 for the longs and null for the
		// string.
		loadPlayId = bundle.getLong("playId");
		newCategoryId = bundle.getLong("newCategoryId");
		xmlSourceName = bundle.getString("XMLSource");

		app = this;
		// Must come before setContentView, which the window requires for feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		rink_view = (RinkView) findViewById(R.id.glView);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only back while unsaved is caught; other keys, and back after saving, get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && saveState == false)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.ic_dialog_alert);
			TextView tv = new TextView(this);
			tv.setText(this.getResources().getString(
					R.string.play_action_unsaved));
			alert.setView(tv);
			alert.setTitle(this.getResources().getString(
					R.string.play_title_unsaved));
			alert.setPositiveButton(
					this.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							// OK leaves without saving; Cancel below just closes the dialog and
							// stays on the rink.
							finish();
						}
					});
			alert.setNegativeButton(
					this.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							dialog.cancel();
						}
					});
			alert.show();

			// Not calling super means this back press does not finish the activity; the dialog
			// decides.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	 @Override
	 protected void onResume() {
	 // rink_view is set in onCreate, which runs before the first onResume.
	 rink_view.doResume();
	 super.onResume();
	 }
	
}
