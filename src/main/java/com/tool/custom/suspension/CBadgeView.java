/*
 * Badge view that moves its target into a new FrameLayout so the badge can sit on top of it; the
 * badge is then positioned, shown and hidden through its own methods.
 */
package com.tool.custom.suspension;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件角上的数字标记：把目标放进一个FrameLayout，标记叠在它的一角
 */
public class CBadgeView extends TextView {
	public CBadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// Padding and corner radius are raw pixels, while the text size of 10 is in sp.
		setPadding(6, 0, 6, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(20);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);

		// The target must already be attached to a parent; the wrapper takes the target's index
		// and layout params, so it fills the target's place in the surrounding layout.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		parent.addView(container, index, lp);
	}

	/**
	 * 1左上，2右上，3左下，4右下
	 */
	public void setBadgePosition(int position) {
		// The cast holds because the constructor added the badge with FrameLayout params; any
		// value other than 1, 3 or 4, including 2, gives top-right.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
		case 1:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 3:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
