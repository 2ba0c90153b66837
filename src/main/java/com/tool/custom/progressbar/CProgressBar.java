/*
 * ProgressBar that also draws a line of text over its centre; setProgress with text stores the
 * text, sets the progress and forces a redraw.
 */
package com.tool.custom.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，条上显示进度文字
 */
public class CProgressBar extends ProgressBar {
	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public synchronized void setProgress(int progress, String text, Context context) {
		this.text = text;
		// 14 is converted from sp to pixels, for example 28 px at a scaled density of 2.
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
		setProgress(progress);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ascent is negative, so this baseline centres the glyphs vertically: a height of 40,
		// ascent of -26 and descent of 7 give 29.5.
		canvas.drawText(text, getWidth() / 2, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
