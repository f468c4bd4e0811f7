/*
 * STAND-IN for the Amazon Appstore SDK's Kiwi class (no registry serves it). It is a plain
 * app-store stand-in, not Amazon's code: it answers "not paid". Its DRM governs an app that the
 * Amazon store installed (the installer package the package manager reports); there a
 * DRM-enabled onCreate shows a "not licensed" dialog whose button finishes the activity.
 * Everywhere else its hooks do nothing.
 */
package com.amazon.android;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class Kiwi {
	/** The installer package name the Amazon Appstore reports for the apps it installs. */
	static final String AMAZON_INSTALLER = "com.amazon.venezia";

	/** The store's answer for this app: never paid here; nothing in the app sets it. */
	private static boolean purchased;

	private static final Map<Activity, Dialog> refusals = new WeakHashMap<Activity, Dialog>();

	private Kiwi() {
	}

	public static void onCreate(final Activity activity, boolean drmEnabled) {
		if (!drmEnabled || purchased || !installedByAmazon(activity) || refusals.containsKey(activity)) {
			return;
		}
		Dialog dialog = new AlertDialog.Builder(activity).setTitle("Amazon Appstore")
				.setMessage("This app is not licensed.").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						activity.finish();
					}
				}).create();
		refusals.put(activity, dialog);
		dialog.show();
	}

	private static boolean installedByAmazon(Activity activity) {
		try {
			return AMAZON_INSTALLER.equals(
					activity.getPackageManager().getInstallerPackageName(activity.getPackageName()));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		Dialog dialog = refusals.remove(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		return null;
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
