package com.garnolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.garnolor.app.activity.HomeNewActivity;
import com.garnolor.app.activity.MainActivity;
import com.garnolor.app.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app the way Android does (the manifest's launcher activity, the splash timer,
 * each activity the app starts, the intro pages swiped on this first run) up to MainActivity and its
 * home tab, against the stub server. Prints the screen reached and its texts and saves target/start.png;
 * passes only when the home tab shows the server's feed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {StartApp.RealTabActivity.class, StartApp.RealTabHost.class,
		StartApp.RealTabSpec.class, StartApp.NoSandbox.class})
public class StartApp extends AppTestBase {

	/*
	 * Robolectric's own TabActivity, TabHost and TabSpec shadows keep a TabHost of their own that starts no
	 * tab activity. These empty shadows leave the three as Android has them, so MainActivity's tabs run in
	 * the layout's host through its LocalActivityManager. Android's ActivityThread then asks the package
	 * manager about an SDK sandbox, which Robolectric cannot answer: there is none.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Drags a finger from right to left across the view; no display draws frames here, so the settling scroll is stepped. */
	public static void swipe(View view) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() * (0.9f - 0.08f * i), view.getHeight() / 2f, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view.computeScroll();
		}
	}

	/** The screen the last one started (after the splash timer, which runs on its own thread), launched with its intent. */
	protected Activity next(Activity from) throws Exception {
		await("the screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	@Test
	public void start() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		while (!(screen instanceof MainActivity)) {
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			if (screen instanceof WelcomeActivity) {
				ViewPager pages = screen.findViewById(R.id.welcome_pager);
				for (int i = 0; i < 2; i++) {
					swipe(pages);
				}
			}
			screen = next(screen);
		}
		MainActivity main = (MainActivity) screen;
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(HomeNewActivity.class, home.getClass());
		View decor = main.getWindow().getDecorView();
		await("the home feed from the server", () -> texts(decor).contains("春季踏青季"));
		settle();
		String texts = texts(decor);
		System.out.println("Reached: MainActivity, tab " + main.getTabHost().getCurrentTab() + " " + home.getClass().getSimpleName()
				+ "\nTexts on screen:\n" + texts);
		assertTrue(texts, texts.contains("杭州"));

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());
	}
}
