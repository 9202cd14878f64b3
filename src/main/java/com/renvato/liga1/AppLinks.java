/*
 * Starts other apps from the given activity: a mail composer for feedback, or a store page for
 * this app or any package name passed in.
 */
package com.renvato.liga1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zz.football.league.wc.afc.pro.R;

/**
 * Links out of the app: feedback mail and store pages.
 */
public class AppLinks {

	public static void sendFeedback(Activity activity) {
		// ACTION_SENDTO with a mailto URI limits the choice to mail apps; the address and the
		// subject both come from string resources.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		activity.startActivity(intent);
	}

	public static void rateApp(Activity activity) {
		openStore(activity, activity.getPackageName());
	}

	public static void openStore(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
