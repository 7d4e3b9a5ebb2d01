/*
 * Stand-in for the JPush SDK, which no registry serves: no push arrives. stopPush/resumePush keep a
 * stopped flag that isPushStopped reads, and setAliasAndTags answers its callback with code 0 (success)
 * through a main-thread post.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	/** The intent extra holding a push's custom JSON, as JPush documents it. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean pushStopped;

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
