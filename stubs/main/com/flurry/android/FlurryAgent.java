// Stand-in for the analytics service's agent: sessions are counted here and sent nowhere.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	private static int openSessions;

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}
}
