package com.privetia.meetme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.meetme.utils.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Runs the app as a user does, against the stub server (stubs/server/start.sh): the main looper
 * is idled while the network threads answer.
 */
public final class AppRun {

	/** InitActivity, then the MainActivity it opens. */
	public static MainActivity start() {
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent next = shadowOf(init).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Idles the main looper until the condition holds; false after 60 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Joins with a new account on LoginFragment (app menu 4), which logs the user in and goes back;
	 * returns the user's email.
	 */
	public static String join(final MainActivity main) throws Exception {
		String email = "u" + System.nanoTime() + "@test.org";
		main.switchFragment("LoginFragment", 1, "LoginFragment", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.gotoRegist) != null;
			}
		});
		((EditText) main.findViewById(R.id.et_regist_username)).setText(email);
		((EditText) main.findViewById(R.id.regist_password)).setText("secret1");
		((EditText) main.findViewById(R.id.regist_password_confirm)).setText("secret1");
		main.findViewById(R.id.gotoRegist).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// logged in, and the login page has gone back
				return "true".equals(StringUtils.getSharedpreferenceData(main, "LOGIN_STATUS"))
						&& main.findViewById(R.id.gotoRegist) == null;
			}
		});
		return email;
	}

	/** Taps the first event of the events list: its home opens with the event menu behind. */
	public static void openEvent(final MainActivity main) throws Exception {
		waitForText(main, "Open Mobile Summit");
		((ListView) main.findViewById(R.id.eventListView)).performItemClick(null, 1, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView menu = (ListView) main.findViewById(R.id.menuListView);
				return menu != null && menu.getAdapter() != null && menu.getAdapter().getCount() > 2;
			}
		});
	}

	/** Taps the event menu row with this title. */
	public static void eventMenu(MainActivity main, String title) {
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		menu.performItemClick(null, eventMenuRow(menu, title), 0);
	}

	/** The position of the event menu row with this title, drawn as it scrolls into view. */
	public static int eventMenuRow(ListView menu, String title) {
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (("\n" + texts(menu.getAdapter().getView(i, null, menu))).contains("\n" + title + "\n")) {
				return i;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** The address a WebView was given, once it has one. */
	public static String loadedUrl(final WebView web) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page a WebView was given, fetched as the WebView would (Robolectric runs no page). */
	public static String served(WebView web) throws Exception {
		InputStream in = new URL(loadedUrl(web)).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Waits until the screen shows the text. */
	public static boolean waitForText(final Activity activity, final String text) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** All text the visible views show, one per line. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
