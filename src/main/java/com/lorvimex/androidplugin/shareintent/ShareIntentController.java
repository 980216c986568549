package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the system share chooser (ACTION_SEND) for a link or an image file.
 */
public class ShareIntentController
{
	private Activity activity;

	public ShareIntentController(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Shares plain text: the content followed by the url.
	 */
	public void shareURL(String subject, String subjectContent, String url)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The text is the content, one space, then the url; a null part appears as "null".
		intent.putExtra(Intent.EXTRA_TEXT, subjectContent + " " + url);
		// The subject doubles as the chooser title. The chooser is shown every time, even when the
		// user has a default app.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * Shares the image file at path (e.g. on the sdcard) with the content as text.
	 */
	public void shareImage(String subject, String subjectContent, String path)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, subjectContent);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
