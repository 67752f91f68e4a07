/*
 * Draws a ruled line under every text line of an EditText, then lets the base class paint the text
 * on top of the rules.
 */
package com.valsatia.hockeyapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The note editor's text field; it rules a line under each line of text.
 */
public class LinedEditText extends EditText {
	private Paint linePaint = new Paint();

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0x800000FF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// Rules enough lines to fill the view even when there is little text, for example 10 lines
		// for a 300-pixel view with 30-pixel lines; Math.max(1, ...) avoids dividing by a zero
		// line height.
		int lines = Math.max(getLineCount(), getHeight() / Math.max(1, lineHeight));
		for (int i = 0; i < lines; i++) {
			int baseline = getPaddingTop() + (i + 1) * lineHeight;
			// Each rule sits one pixel below the bottom of text line i and spans the whole width.
			canvas.drawLine(0, baseline + 1, getWidth(), baseline + 1, linePaint);
		}
		// Called last so that the text is painted over the rules.
		super.onDraw(canvas);
	}
}
