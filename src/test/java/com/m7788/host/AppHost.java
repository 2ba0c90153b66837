/*
 * Robolectric test that walks the app's chain of screens. It starts from the launcher intent,
 * builds and sets up each activity in turn, lets the main looper run, prints the screen,
 * optionally fills in the login form, then follows the next activity the app started. The walk
 * ends when no new activity was started or after 20 screens, and the last screen is drawn into a
 * bitmap the size of its decor view.
 */
package com.m7788.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mall.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host here: starts the mall server stand-in, points the JVM's proxies at it, launches the
 * manifest's launcher activity and follows the screens the app starts, printing each and its texts.
 * With -Daccount, -Dpassword and -Dpassword2 it types them into the login form and logs in.
 * The last screen is saved as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		MallServer server = new MallServer(MallServer.load("stubs/mall.properties"), 0);
		server.useAsProxy();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.m7788.screen");
		Activity activity = null;
		// The cap of 20 stops a chain of screens that keeps starting new ones from running
		// forever.
		for (int i = 0; i < 20 && intent != null; i++) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// Real sleeps give background threads time to finish, while idleFor advances the
			// looper clock so the tasks they posted and any delayed tasks run; 30 steps of 100 ms
			// cover about three seconds.
			for (int t = 0; t < 30; t++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			printTexts(activity.getWindow().getDecorView());
			if (activity.getClass().getSimpleName().equals("LoginScreen") && System.getProperty("account") != null) {
				type(activity, "ls_et_account", System.getProperty("account"));
				type(activity, "ls_et_password", System.getProperty("password"));
				type(activity, "ls_et_password2", System.getProperty("password2"));
				activity.findViewById(id(activity, "ls_btn_login")).performClick();
				// idle runs tasks that are already due without moving the clock.
				for (int t = 0; t < 30; t++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			// Takes the next activity the app started, if any; a null result ends the loop.
			intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target", "last-screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/last-screen.png");
		server.stop();
	}

	private static int id(Activity activity, String name) {
		// Looks up the view id by name in the app package; an unknown name gives 0.
		return activity.getResources().getIdentifier(name, "id", "com.m7788.screen");
	}

	private static void type(Activity activity, String name, String text) {
		((EditText) activity.findViewById(id(activity, name))).setText(text);
	}

	private static void printTexts(View view) {
		// Subtrees that are not visible are skipped whole, so texts under a hidden parent are not
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
