/*
 * Stand-in for the UMeng update SDK, which no registry serves: update() and forceUpdate() check
 * nothing online. On a main-thread post they read the default SharedPreferences key
 * "testUpdateStatus": "yes" means a new version is there, anything else (default "no") means none.
 * With a new version and the auto popup on (the default) they show an update dialog, as UMeng's
 * own popup does; its update button downloads nothing.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UmengUpdateAgent {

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
				String status = PreferenceManager.getDefaultSharedPreferences(context)
						.getString("testUpdateStatus", "no");
				if ("yes".equals(status) && updateAutoPopup) {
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
}
