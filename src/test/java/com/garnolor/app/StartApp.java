package com.garnolor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garnolor.app.activity.MainActivity;
import com.garnolor.app.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/** Drags a finger from right to left across the view, then lets the page settle. */
	private static void swipe(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float y = view.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, view.getWidth() * (0.9f - 0.08f * i), y, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
			org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		// No display draws frames here, so the settling scroll is stepped frame by frame.
		for (int i = 0; i < 60; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			view.computeScroll();
		}
	}

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launch " + launch);
		Activity screen = launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		while (!(screen instanceof MainActivity)) {
			final Activity from = screen;
			System.out.println("screen " + from.getClass().getSimpleName() + "\n" + texts(from.getWindow().getDecorView()));
			if (from instanceof WelcomeActivity && !from.isFinishing()) {
				android.support.v4.view.ViewPager pager = from.findViewById(R.id.welcome_pager);
				while (!from.isFinishing() && pager.getCurrentItem() < 2) {
					swipe(pager);
					System.out.println("pager item " + pager.getCurrentItem() + " scroll " + pager.getScrollX());
				}
			}
			await("next screen from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).getNextStartedActivity();
			screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		MainActivity main = (MainActivity) screen;
		settle();
		LocalActivityManager lam = main.getLocalActivityManager();
		Activity tab = lam.getCurrentActivity();
		System.out.println("host same " + (main.getTabHost() == main.findViewById(android.R.id.tabhost)) + " cur " + main.getTabHost().getCurrentTab() + " content " + ((android.view.ViewGroup) main.findViewById(android.R.id.tabcontent)).getChildCount() + " home " + lam.getActivity("home") + " curview " + main.getTabHost().getCurrentView());
		System.out.println("reached " + main.getClass().getSimpleName() + " tab " + (tab == null ? null : tab.getClass().getSimpleName()));
		View decor = main.getWindow().getDecorView();
		System.out.println(texts(decor));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}
}
