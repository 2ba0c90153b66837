/*
 * Shows a two-button dialog with the given description; confirming opens the download URL with an
 * ACTION_VIEW intent, and the other button only dismisses the dialog.
 */
package com.m7788.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 提示新版本，确定后交给系统下载
 */
public class UpdateUtil {
	private Context context;
	private Activity activity;
	private String desc;
	private String url;

	public UpdateUtil(Context context, Activity activity, String desc, String url) {
		this.context = context;
		this.activity = activity;
		this.desc = desc;
		this.url = url;
	}

	/**
	 * Must run on the main thread, since it builds and shows a dialog on the activity passed in.
	 */
	public void Update() {
		new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(desc)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The system chooses which installed app handles the URL.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
