// Stand-in for the phone maker's framework class com.htc.widget.HtcAlertDialog: an ordinary
// AlertDialog, whose Builder hands title, message, icon and two buttons to AlertDialog's own
// setters.
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class HtcAlertDialog extends AlertDialog {

	protected HtcAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final HtcAlertDialog mDialog;

		public Builder(Context context) {
			mDialog = new HtcAlertDialog(context);
		}

		public Builder setTitle(int titleId) {
			mDialog.setTitle(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mDialog.setTitle(title);
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mDialog.getContext().getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			mDialog.setMessage(message);
			return this;
		}

		public Builder setIcon(int iconId) {
			mDialog.setIcon(iconId);
			return this;
		}

		public Builder setInverseBackgroundForced(boolean useInverseBackground) {
			mDialog.setInverseBackgroundForced(useInverseBackground);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mDialog.getContext().getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mDialog.getContext().getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public HtcAlertDialog create() {
			return mDialog;
		}
	}
}
