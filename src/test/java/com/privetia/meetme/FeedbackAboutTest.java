/*
 * Robolectric tests of the Feedback and About rows of the app menu. open taps a menu row, checks
 * the title and returns the address the WebView loaded. http then fetches that address, or posts a
 * form to it, with HttpURLConnection, and the tests check the server's HTML.
 */
package com.privetia.meetme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 8 and 9: feedback and about, pages of the server in a WebView (app menu 6 and 7). The
 * WebView runs no page here, so the test loads the page the app asks for, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {

	@Test
	public void feedbackPageSendsTheTextToTheServer() throws Exception {
		MainActivity main = AppRun.start();
		String url = open(main, "Feedback");
		assertTrue(url.startsWith("https://ems.eventhost.example/api/feedback/send_feedback?"));
		// File access must be off in the feedback WebView's settings.
		assertFalse(((WebView) main.findViewById(R.id.webview)).getSettings().getAllowFileAccess());
		assertTrue(http(url, null).contains("<textarea name=\"content\""));
		// the form posts to the page's own address
		String answer = http(url, "content=" + URLEncoder.encode("More coffee please", "UTF-8") + "&contact=");
		assertTrue(answer, answer.contains("Thank you, your feedback was sent"));
	}

	@Test
	public void aboutPageShowsTheServersTextAndTheAppsVersion() throws Exception {
		MainActivity main = AppRun.start();
		String page = http(open(main, "About"), null);
		assertTrue(page, page.contains("The conference companion"));
		assertTrue(page, page.contains("Version 1.0"));
	}

	/** Taps the app menu row; returns the address the page's WebView loads. */
	private static String open(final MainActivity main, String name) throws Exception {
		// Only the list inside the menu frame is searched, not any other listView.
		final ListView lv = (ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		}));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows are matched on how their text starts, and every matching row is clicked.
			if (AppRun.texts(row).startsWith(name)) {
				lv.performItemClick(row, i, i);
			}
		}
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.webview) != null;
			}
		}));
		// The page's title bar must show the menu name.
		assertEquals(name, ((TextView) main.findViewById(R.id.title)).getText().toString());
		return AppRun.loadedUrl((WebView) main.findViewById(R.id.webview));
	}

	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// Writing to the output stream turns the request into a POST; without a form it stays
			// a GET.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// The \A delimiter makes the whole body one token; an empty body gives "".
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}
}
