/*
 * Stand-in for the UMeng update SDK, which no registry serves: update() and forceUpdate() check
 * nothing online. On a main-thread post they compare the app's installed versionCode (from the
 * package manager) with the newest versionCode known, read from the default SharedPreferences key
 * "testLatestVersionCode" (a number, stored as a string or a number) as the location stand-in reads
 * its position; without it the newest is 3, the latest version in stubs/server's data. When the
 * installed version is older and the auto popup is on (the default) they show an update dialog, as
 * UMeng's own popup does; its update button downloads nothing.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UmengUpdateAgent {

	private static final int LATEST_VERSION_CODE = 3;

	private static boolean updateAutoPopup = true;
	private static boolean updateCheckConfig = true;

	public static void setUpdateCheckConfig(boolean check) {
		updateCheckConfig = check;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	private static void check(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Object latest = PreferenceManager.getDefaultSharedPreferences(context).getAll()
						.get("testLatestVersionCode");
				int latestCode = latest == null ? LATEST_VERSION_CODE : Integer.parseInt(latest.toString());
				if (installedVersionCode(context) < latestCode && updateAutoPopup) {
					new AlertDialog.Builder(context)
							.setTitle("发现新版本")
							.setMessage("有新版本可以更新")
							.setPositiveButton("立即更新", null)
							.setNegativeButton("以后再说", null)
							.show();
				}
			}
		});
	}

	private static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
