// Stand-in for the phone maker's framework class com.htc.widget.TaskBar: a light grey bar with a
// left button, a centre area of two text lines (title above, status below) and a right button,
// whose clicks go to one OnPanelClickListener.
package com.htc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TaskBar extends LinearLayout {

	public interface OnPanelClickListener {
		void onLeftClick();

		void onRightClick();

		void onCenterClick();
	}

	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private LinearLayout mCenter;
	private TextView mUpText;
	private TextView mDownText;
	private OnPanelClickListener mListener;

	public TaskBar(Context context) {
		super(context);
		build(context);
	}

	public TaskBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	private void build(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFE0E0E0);
		setMinimumHeight(dp(56));

		mLeftButton = new ImageButton(context);
		addView(mLeftButton, new LinearLayout.LayoutParams(dp(56), dp(56)));

		mCenter = new LinearLayout(context);
		mCenter.setOrientation(VERTICAL);
		mCenter.setGravity(Gravity.CENTER);
		mUpText = new TextView(context);
		mUpText.setTextColor(Color.BLACK);
		mUpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mUpText.setGravity(Gravity.CENTER);
		mUpText.setSingleLine(true);
		mDownText = new TextView(context);
		mDownText.setTextColor(0xFF404040);
		mDownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mDownText.setGravity(Gravity.CENTER);
		mDownText.setSingleLine(true);
		mDownText.setVisibility(GONE);
		mCenter.addView(mUpText);
		mCenter.addView(mDownText);
		addView(mCenter, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mRightButton = new ImageButton(context);
		addView(mRightButton, new LinearLayout.LayoutParams(dp(56), dp(56)));

		View.OnClickListener clicks = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == mLeftButton) {
					mListener.onLeftClick();
				} else if (v == mRightButton) {
					mListener.onRightClick();
				} else {
					mListener.onCenterClick();
				}
			}
		};
		mLeftButton.setOnClickListener(clicks);
		mRightButton.setOnClickListener(clicks);
		mCenter.setOnClickListener(clicks);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The app's mode 2 has a button on each side, which this bar always shows. */
	public void init(int mode) {
	}

	/** Slot 0 is the left button, slot 2 the right button; other slots are ignored. */
	public void setIcon(Drawable icon, int slot) {
		if (slot == 0) {
			mLeftButton.setImageDrawable(icon);
		} else if (slot == 2) {
			mRightButton.setImageDrawable(icon);
		}
	}

	public void setUpText(CharSequence text) {
		mUpText.setText(text);
	}

	/** The second line is hidden while it is empty, so the title stays centred. */
	public void setDownText(CharSequence text) {
		mDownText.setText(text);
		mDownText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public ImageButton getLeftButton() {
		return mLeftButton;
	}

	public ImageButton getRightButton() {
		return mRightButton;
	}

	public void setOnClickListener(OnPanelClickListener listener) {
		mListener = listener;
	}
}
