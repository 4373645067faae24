// Stand-in for the phone maker's framework class com.htc.preference.HtcPreference: one setting,
// drawn as a clickable row with a title and a summary line. A click on the row runs onClick()
// and then the click listener.
package com.htc.preference;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcPreference {

	public interface OnPreferenceChangeListener {
		boolean onPreferenceChange(HtcPreference preference, Object newValue);
	}

	public interface OnPreferenceClickListener {
		boolean onPreferenceClick(HtcPreference preference);
	}

	protected final Context mContext;
	final LinearLayout mRow;
	final TextView mTitleView;
	final TextView mSummaryView;
	private String mKey;
	private boolean mEnabled = true;
	private OnPreferenceChangeListener mChangeListener;
	private OnPreferenceClickListener mClickListener;

	public HtcPreference(Context context) {
		mContext = context;
		int pad = dp(16);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mRow.setGravity(Gravity.CENTER_VERTICAL);
		mRow.setMinimumHeight(dp(64));
		mRow.setPadding(pad, dp(8), pad, dp(8));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.BLACK);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mSummaryView = new TextView(context);
		mSummaryView.setTextColor(Color.DKGRAY);
		mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mSummaryView.setVisibility(View.GONE);
		texts.addView(mTitleView);
		texts.addView(mSummaryView);
		mRow.addView(texts, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		mRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performClick();
			}
		});
	}

	int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The view that shows this preference in its screen. */
	View getView() {
		return mRow;
	}

	public void setTitle(int titleResId) {
		mTitleView.setText(mContext.getText(titleResId));
	}

	public void setSummary(int summaryResId) {
		setSummary(mContext.getText(summaryResId));
	}

	public void setSummary(CharSequence summary) {
		mSummaryView.setText(summary);
		mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
	}

	public void setKey(String key) {
		mKey = key;
	}

	/** A disabled row is drawn faded and ignores clicks. */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		mRow.setEnabled(enabled);
		mRow.setAlpha(enabled ? 1f : 0.4f);
	}

	public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
		mChangeListener = listener;
	}

	public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
		mClickListener = listener;
	}

	void performClick() {
		if (!mEnabled) {
			return;
		}
		onClick();
		if (mClickListener != null) {
			mClickListener.onPreferenceClick(this);
		}
	}

	/** What a click does to the preference itself, before the click listener runs. */
	protected void onClick() {
	}

	/** Asks the change listener; true means the new value is to be kept. */
	protected boolean callChangeListener(Object newValue) {
		return mChangeListener == null || mChangeListener.onPreferenceChange(this, newValue);
	}
}
