// Stand-in for the phone maker's framework class com.htc.widget.HtcAlertDialog: an ordinary
// AlertDialog, with a Builder that collects title, message, icon and two buttons and hands them
// to AlertDialog's own setters in create().
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class HtcAlertDialog extends AlertDialog {

	protected HtcAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private int mIconId = 0;
		private boolean mInverseBackground = false;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		public Builder setInverseBackgroundForced(boolean useInverseBackground) {
			mInverseBackground = useInverseBackground;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public HtcAlertDialog create() {
			HtcAlertDialog dialog = new HtcAlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mIconId != 0) {
				dialog.setIcon(mIconId);
			}
			dialog.setInverseBackgroundForced(mInverseBackground);
			if (mPositiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			return dialog;
		}
	}
}
