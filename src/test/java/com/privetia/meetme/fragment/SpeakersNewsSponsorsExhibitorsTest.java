/*
 * Robolectric tests for the speakers and participants lists, person pages, news, sponsors and
 * exhibitors of the first event. Each test opens the event (joined or not), taps a menu row and
 * waits for a known text in content_frame. It then taps list rows, or works the web pages through
 * pageCall. pageCall finds the page's own AndroidWebAppInterface call in the served HTML, checks
 * that the method is annotated, and invokes it by reflection with the page's argument. The
 * lastCall field spaces these calls more than 600 ms apart. The dialog helper reads and dismisses
 * the app's prompts, and accepts() plays the other user by calling the server directly.
 */
package com.privetia.meetme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.privetia.meetme.AppRun;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.AddWebViewActivity;
import com.privetia.meetme.fragment.detail.ExhibitorDetailFragment;
import com.privetia.meetme.fragment.detail.MapDetailFragment;
import com.privetia.meetme.fragment.detail.SpeakersDetailFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-15 and 20: speakers and participants, news, sponsors, exhibitors (event menu 202-205, 210). */
@RunWith(RobolectricTestRunner.class)
public class SpeakersNewsSponsorsExhibitorsTest {

	private MainActivity main;
	/**
	 * Time of the last pageCall; it is zero until the first one, so the first call does not wait.
	 */
	private long lastCall;

	/** Starts the app, joined when asked, and opens the first event. */
	private void openEvent(boolean join) throws Exception {
		// Each call starts a new app instance and replaces main.
		main = AppRun.start();
		if (join) {
			AppRun.join(main);
		}
		AppRun.openEvent(main);
	}

	/** Taps the event menu row with this title; waits until the page shows the text. */
	private void menu(String title, String text) throws Exception {
		AppRun.eventMenu(main, title);
		shows(text);
	}

	private void shows(final String text) throws Exception {
		// The text is passed as the message, so a failure names what was missing.
		assertTrue(text, AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.texts(main.findViewById(R.id.content_frame)).contains(text);
			}
		}));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int list, int position) {
		ListView view = (ListView) main.findViewById(list);
		// Passes the child at the same index as the view; positions count the list header as row
		// 0.
		view.performItemClick(view.getChildAt(position), position, 0);
		idle();
	}

	/** The page a web view shows, fetched as the web view would. */
	private static String page(WebView web) throws Exception {
		return AppRun.served(web);
	}

	/** Taps a link of the page: calls the page's interface method with the page's argument. */
	private void pageCall(int webId, String method) throws Exception {
		WebView web = (WebView) main.findViewById(webId);
		// Captures the single-quoted argument of the page's own call, e.g.
		// HtmlAppSendMessage('abc') gives abc.
		Matcher m = Pattern.compile("AndroidWebAppInterface\\." + method + "\\('([^']*)'\\)").matcher(page(web));
		assertTrue(method, m.find());
		Object face = shadowOf(web).getJavascriptInterface("AndroidWebAppInterface");
		Method call = face.getClass().getMethod(method, String.class);
		// Fails if the method lacks @JavascriptInterface, since the page could not call it then.
		assertTrue(method + " is hidden from the page", call.isAnnotationPresent(JavascriptInterface.class));
		// the app ignores a second tap within 500 ms
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until more than 600 ms have passed since the previous call.
				return System.currentTimeMillis() - lastCall > 600;
			}
		});
		lastCall = System.currentTimeMillis();
		// Restores HTML-escaped quotes, so a JSON argument written in the page's attribute arrives
		// as valid JSON.
		call.invoke(face, m.group(1).replace("&quot;", "\""));
	}

	/** Waits for the app's prompt, returns its text and closes it. */
	private String dialog() throws Exception {
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// An exact class match skips Dialog subclasses, so only the plain Dialog the app
				// uses for prompts counts.
				return d != null && d.getClass() == Dialog.class && d.isShowing();
			}
		}));
		Dialog d = ShadowDialog.getLatestDialog();
		String text = AppRun.texts(d.getWindow().getDecorView());
		// Dismissed so that the next dialog() call waits for a new prompt instead of seeing this
		// one.
		d.dismiss();
		return text;
	}

	/** The other person accepts my friend request on their own phone. */
	private void accepts(String uid) throws Exception {
		// Only the request matters; the reply is closed unread.
		new URL("http://api.events.example/api/user/add_friend?uid=" + uid + "&touid="
				+ StringUtils.getSharedpreferenceData(main, "UID")).openStream().close();
	}

	/** On a friend's page: send message opens the chat, and the sent message is listed. */
	private void messageFromPage(String text) throws Exception {
		pageCall(R.id.speakers_web, "HtmlAppSendMessage");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the chat page's input field to appear.
				return main.findViewById(R.id.et_sendmessage) != null;
			}
		}));
		((EditText) main.findViewById(R.id.et_sendmessage)).setText(text);
		main.findViewById(R.id.btn_send).performClick();
		final String sent = text;
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.texts(main.findViewById(R.id.listview)).contains(sent);
			}
		}));
	}

	@Test
	public void speakerPageAddsFriendSendsMessageAndOpensDocument() throws Exception {
		// Joined, since adding friends and messaging need a user.
		openEvent(true);
		menu("Speakers", "Bao Chen");
		// Position 2 is Bao Chen, under the header and the first speaker.
		tap(R.id.speakerListView, 2);
		pageCall(R.id.speakers_web, "HtmlAppAddFriend");
		assertTrue(dialog().contains("Added"));
		accepts("102");
		messageFromPage("Hello Bao");
		// Back from the chat to the speaker's page.
		main.back();
		idle();
		pageCall(R.id.speakers_web, "HtmlAppDocumentView");
		// The document is downloaded first, so the viewer starts asynchronously.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		}));
		Intent pdf = shadowOf(main).getNextStartedActivity();
		// The PDF opens in MuPDFActivity from the local file that was saved.
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertTrue(pdf.getData().getPath().endsWith("/offline-first-slides.pdf"));
	}

	@Test
	public void aDocumentTheServerLacksOrACutShortCopyOpensNothing() throws Exception {
		openEvent(false);
		menu("Speakers", "Bao Chen");
		tap(R.id.speakerListView, 2);
		WebView web = (WebView) main.findViewById(R.id.speakers_web);
		// Called to wait until the page has loaded, so the interface is registered.
		AppRun.loadedUrl(web);
		// the download fails: nothing is kept or opened, and the progress view ends
		Object face = shadowOf(web).getJavascriptInterface("AndroidWebAppInterface");
		face.getClass().getMethod("HtmlAppDocumentView", String.class).invoke(face,
				"{\"docfile\":\"http://api.events.example/public/uploads/docs/withdrawn.pdf\",\"docname\":\"withdrawn.pdf\"}");
		// The progress dialog shown during the download must close when it fails.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		idle();
		assertFalse(new File(FileUtils.getPdfDirPath() + "withdrawn.pdf").exists());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// a request fails and the kept copy was cut short: the page stays as it is
		SpeakersDetailFragment person = (SpeakersDetailFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// The cache file is built by hand under external storage, named from the event id and the
		// page's speakerId argument, and written with JSON cut off mid-key.
		File kept = new File(Environment.getExternalStorageDirectory(), "meetme/cache/data/0/"
				+ StringUtils.getSharedpreferenceData(main, "EVENT_ID") + "-"
				+ person.getArguments().getString("speakerId") + "-frienddetail.txt");
		kept.getParentFile().mkdirs();
		FileWriter out = new FileWriter(kept);
		out.write("{\"ems_code\":\"200\",\"person_in");
		out.close();
		person.callBackFailed("isfrient.txt");
		// The web view must keep its participants-info URL instead of reloading something else.
		assertTrue(AppRun.loadedUrl(web).contains("getParticipantsInfo"));
	}

	@Test
	public void letterBarSearchAndListTypePickThePerson() throws Exception {
		openEvent(false);
		menu("Speakers", "Bao Chen");
		ListView list = (ListView) main.findViewById(R.id.speakerListView);
		View bar = main.findViewById(R.id.index_listview);
		// "B" is the third of # A..Z; row 0 is the list header
		float y = bar.getHeight() * 2.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// The touch selects position 2, the first person under B.
		assertEquals(2, list.getSelectedItemPosition());
		((EditText) main.findViewById(R.id.search_user)).setText("northwind");
		// The search filter drops Bao Chen from the list.
		assertFalse(AppRun.texts(list).contains("Bao Chen"));
		tap(R.id.speakerListView, 1);
		// The remaining row opens the page for pid 11.
		assertTrue(AppRun.loadedUrl((WebView) main.findViewById(R.id.speakers_web)).contains("&pid=11&"));
		menu("Participants", "Carla Diaz");
		// Participants is a different list type, so a speaker must not appear in it.
		assertFalse(AppRun.texts(main.findViewById(R.id.speakerListView)).contains("Alice Moreau"));
	}

	@Test
	public void personPageRefusesWithoutNetworkOrFriendship() throws Exception {
		openEvent(true);
		menu("Speakers", "Alice Moreau");
		tap(R.id.speakerListView, 1);
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		// Kept so the network can be restored after the offline check.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// No active network: the app must refuse with a prompt instead of sending.
		shadowOf(cm).setActiveNetworkInfo(null);
		pageCall(R.id.speakers_web, "HtmlAppAddFriend");
		assertTrue(dialog().contains("No network"));
		shadowOf(cm).setActiveNetworkInfo(net);
		pageCall(R.id.speakers_web, "HtmlAppSendMessage");
		// Messaging needs a friendship, which does not exist yet.
		assertTrue(dialog().contains("Add this user as a friend first"));
		pageCall(R.id.speakers_web, "HtmlAppAddFriend");
		assertTrue(dialog().contains("Added"));
		pageCall(R.id.speakers_web, "HtmlAppAddFriend");
		// A second request to the same person is refused.
		assertTrue(dialog().contains("The request was already sent"));
	}

	@Test
	public void speakersRefreshStopsWhenItFailsAndTheKeptCopyHoldsNoList() throws Exception {
		openEvent(false);
		menu("Speakers", "Bao Chen");
		ListView list = (ListView) main.findViewById(R.id.speakerListView);
		long t = SystemClock.uptimeMillis();
		// A pull-down gesture, from y 10 to 900 within 100 ms, starts the list's refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 900, 0));
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// the refresh fails, and the copy kept on the phone is an error answer
		FileUtils.saveMeetmeCacheData(StringUtils.getSharedpreferenceData(main, "EVENT_ID") + "-speakers.txt",
				"{\"ems_code\": \"500\"}".getBytes("UTF-8"));
		((PartivipantsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
				.callBackFailed("speakers.txt");
		// The refresh failed and the cache holds no list, so the spinner must stop.
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void newsListOpensTheArticle() throws Exception {
		openEvent(false);
		menu("News", "Registration desk opens at 08:00");
		// newest first: row 2 is the second newest
		tap(R.id.newListView, 2);
		assertTrue(AppRun.waitForText(main, "Wi-Fi detail..."));
		WebView article = (WebView) main.findViewById(R.id.newWebview);
		// The fetched article HTML contains the expected text.
		assertTrue(page(article).contains("Summit-Guest"));
		// online, the article's scripts run and its links stay in the app
		assertTrue(article.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(article).getWebViewClient() != null);
	}

	@Test
	public void newsListStillOpensTheArticleWhenTheAppReturns() throws Exception {
		openEvent(false);
		menu("News", "Registration desk opens at 08:00");
		Instrumentation app = new Instrumentation();
		// Pause and resume, as when the user leaves the app and comes back.
		app.callActivityOnPause(main);
		app.callActivityOnResume(main);
		// The list must still show its rows after resuming, and a row must still open its article.
		shows("Registration desk opens at 08:00");
		tap(R.id.newListView, 2);
		assertTrue(AppRun.waitForText(main, "Wi-Fi detail..."));
	}

	/** A failed load whose kept copy was cut short does not stop the app. */
	@Test
	public void newsAndSponsorsBearAKeptCopyCutShort() throws Exception {
		openEvent(false);
		menu("News", "Registration desk opens at 08:00");
		((NewsFragment) cutShort("1-news.txt")).callBackFailed("1-news.txt");
		menu("Sponsors", "Silver");
		((SponsorFragment) cutShort("1-sponsors.txt")).callBackFailed("1-sponsors.txt");
		menu("News", "Registration desk opens at 08:00");
	}

	/** Cuts the copy the app kept of this list short; returns the page showing the list. */
	private Object cutShort(String name) throws Exception {
		FileUtils.saveMeetmeCacheData(StringUtils.getSharedpreferenceData(main, "EVENT_ID") + "-" + name,
				"{\"total_page\": 1, \"list\": [{\"id\": ".getBytes("UTF-8"));
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void sponsorsAreGroupedAndOpen() throws Exception {
		openEvent(false);
		menu("Sponsors", "Silver");
		// The group headers come in order: Gold, then Silver.
		assertTrue(AppRun.texts(main.findViewById(R.id.sponsorListView)).contains("Gold\nSilver\n"));
		// Position 3 opens Tailspin, whose page is checked below.
		tap(R.id.sponsorListView, 3);
		assertTrue(AppRun.waitForText(main, "Tailspin Toy..."));
		assertTrue(page((WebView) main.findViewById(R.id.webview)).contains("Silver sponsor"));
	}

	/** Opens the exhibitor of group 1 (Software): Northwind Labs. */
	private void openExhibitor() throws Exception {
		menu("Exhibitors", "Software");
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exhibitor_expandlist);
		// The first tap expands the group at position 1; the second taps the row now below it,
		// Northwind Labs.
		list.performItemClick(list.getChildAt(1), 1, 0);
		idle();
		list.performItemClick(list.getChildAt(2), 2, 0);
		shows("VenuePlan");
	}

	@Test
	public void exhibitorIsKeptAndShowsLinkMapAndPeople() throws Exception {
		openEvent(true);
		openExhibitor();
		assertTrue(AppRun.texts(main.findViewById(R.id.content_frame)).contains("+1 555 0103"));
		// Keeping while joined confirms with the Kept toast.
		main.findViewById(R.id.exhibitorDetail_collect).performClick();
		assertEquals("Kept", ShadowToast.getTextOfLatestToast());
		tap(R.id.current_lv_products, 0);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(AddWebViewActivity.class.getName(), link.getComponent().getClassName());
		// The product row opens AddWebViewActivity, whose link bundle ends with the sponsor's id.
		assertTrue(link.getBundleExtra("link").getString("link").endsWith("sponsorId=1"));
		main.findViewById(R.id.exhibitorDetail_map).performClick();
		idle();
		// The map button switches to MapDetailFragment, which must show an image.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapDetailFragment);
		assertTrue(((ImageView) main.findViewById(R.id.mapImage)).getDrawable() != null);
		main.back();
		shows("VenuePlan");
		// The person button opens a person page that uses the same speakers_web view.
		main.findViewById(R.id.exhibitorDetail_person).performClick();
		idle();
		pageCall(R.id.speakers_web, "HtmlAppAddFriend");
		assertTrue(dialog().contains("Added"));
		accepts("101");
		messageFromPage("Hello Alice");
		// The kept exhibitor must be listed under My exhibitors.
		menu("My exhibitors", "Northwind Labs");
	}

	@Test
	public void keepingTwiceRemovesAndOfflineDetailKeepsProducts() throws Exception {
		openEvent(false);
		openExhibitor();
		main.findViewById(R.id.exhibitorDetail_collect).performClick();
		idle();
		// Not joined, so keeping sends the user to LoginFragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoginFragment);
		AppRun.join(main);
		AppRun.openEvent(main);
		openExhibitor();
		main.findViewById(R.id.exhibitorDetail_collect).performClick();
		// The second tap undoes the first keep.
		main.findViewById(R.id.exhibitorDetail_collect).performClick();
		assertEquals("No longer kept", ShadowToast.getTextOfLatestToast());
		// the request fails: the detail is read from the copy the app kept
		ExhibitorDetailFragment detail = (ExhibitorDetailFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// A failed request makes the detail come from the kept copy, which must still show its
		// products.
		detail.callBackFailed("3exhibitordetail.txt");
		shows("VenuePlan");
		// An empty text makes the wait succeed as soon as the page shows anything.
		menu("My exhibitors", "");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyExhibitorFragment);
		// Northwind Labs is no longer listed after it was removed.
		assertFalse(AppRun.texts(main.findViewById(R.id.content_frame)).contains("Northwind"));
	}
}
