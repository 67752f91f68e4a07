/*
 * Activity for editing a play's note in a LinedEditText, seeded from the "note" and "playName"
 * intent extras. The edited text is passed on only through the static noteValue, which is written
 * when back is pressed or a touch lands outside the window. The title's "%s" is replaced with the
 * play name, or "Untitled" when none is given.
 */
package com.valsatia.hockeyapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.valsatia.hockeyapp.ui.LinedEditText;

public class NoteEditor extends Activity
{
	private LinedEditText noteText;
	/**
	 * Static so other code can read the edited text after this activity finishes.
	 */
	public static String noteValue;
	public static long notePlayId;
	public static final String dbName = "HockeyApp.db";
	public static boolean saveState = false; // Saved to database?
	private String playName;
	private TextView noteTitle;

	Button doneButton;

	public static NoteEditor app;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			savedInstanceState.clear();

		Bundle bundle = this.getIntent().getExtras();
		noteValue = bundle.getString("note");
		playName = bundle.getString("playName");
		if (playName == null)
			playName = "Untitled";
		app = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_editor);

		noteText = (LinedEditText) findViewById(R.id.note);
		noteText.setText(noteValue);

		noteTitle = (TextView) findViewById(R.id.editNoteTitle);
		noteTitle.setText(noteTitle.getText().toString().replace("%s", playName));

		// Together these flags let touches outside the window reach onTouchEvent as ACTION_OUTSIDE
		// while the window underneath still gets them.
		getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL,
				LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

	}

	/*
	 * Save the note on back button press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Captured before super handles back and finishes the activity.
			noteValue = noteText.getText().toString();
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
			noteValue = noteText.getText().toString();
			// A touch outside acts as a dismiss that keeps the edited text.
			this.finish();
			return true;
		}

		return super.onTouchEvent(event);
	}
}
