package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's one-key share panel. A sharing service is not rebuilt here: show() hands
 * the title and text to Android's own share sheet (ACTION_SEND in a chooser).
 */
public class OnekeyShare {
	private String title;
	private String text;

	/** The share sheet always asks the user, so there is no silent mode. */
	public void setSilent(boolean silent) {
	}

	/** The stand-in has no single sign-on to disable. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The platform the caller prefers; the share sheet lets the user pick it. */
	public void setPlatform(String platform) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
