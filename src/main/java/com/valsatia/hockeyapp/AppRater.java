/*
 * Decides on each app launch whether to ask the user to rate the app, keeping a launch count, the
 * first-launch time and an opt-out flag in the private "apprater" preferences. app_launched is
 * meant to run once per launch: it raises the count, records the first launch time, and when both
 * thresholds are met passes its editor to showRateDialog. The dialog's three buttons write back
 * through that same editor: rating or declining sets the opt-out flag, while "Remind me later"
 * resets the count and start time so the wait begins again.
 */
package com.valsatia.hockeyapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	private final static String APP_PNAME = "com.valsatia.hockeyapp";// Package

																		// Name
	private final static int DAYS_UNTIL_PROMPT = 3;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 10;// Min number of launches
	private final static String APP_TITLE = "Hockey's nowCoach";// App Name

	/**
	 * Once "dontshowagain" is true, nothing is read or written. Example: the 10th launch shows the
	 * dialog if the first launch was 4 days ago, but not on day 1; the count keeps growing, so
	 * every later launch checks the time again.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		if (!prefs.getBoolean("dontshowagain", false)) {
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			System.out.println("Launch count is " + launch_count);
			editor.putLong("launch_count", launch_count);

			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			// Zero means no time was stored yet, so the first call records the current time.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}
			System.out.println("Launch date is " + date_firstLaunch);
			// Wait at least n days before opening
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					// dialog.show does not block, so the commit below runs before any button is
					// pressed; button handlers later commit their own changes through the same
					// editor.
					showRateDialog(mContext, editor);
				}
			}

			editor.commit();
		}
	}

	/**
	 * Builds the layout in code: a vertical layout holding the message, then a horizontal row of
	 * three 200-pixel buttons.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);
		// Window features must be requested before content is set at 121; the icon drawable itself
		// is applied after show.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, 0, 0, 0);
		LinearLayout lh = new LinearLayout(mContext);
		lh.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it.\n\nThanks for your support!");
		tv.setWidth(350);
		tv.setPadding(20, 20, 20, 20);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addView(tv);
		ll.addView(lh);

		Button b1 = new Button(mContext);
		b1.setText("Rate nowCoach");
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				// If no activity handles the market URI, the exception is swallowed and the dialog
				// still closes, with the opt-out flag already saved.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					// no app store on this device, so there is nothing to open
				}
				dialog.dismiss();
			}
		});
		b1.setWidth(200);
		lh.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts both thresholds, so the next prompt needs another 10 launches and 3
				// days counted from now.
				long date_firstLaunch = System.currentTimeMillis();
				editor.putLong("launch_count", 0);
				editor.putLong("date_firstlaunch", date_firstLaunch);
				editor.commit();
				dialog.dismiss();
			}
		});
		b2.setWidth(200);
		lh.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		b3.setWidth(200);
		lh.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.fav_menu);

	}
}
