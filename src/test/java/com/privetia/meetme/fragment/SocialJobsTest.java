/*
 * Robolectric tests that drive MainActivity through posting, replying to and deleting discussion
 * posts, accepting, messaging and removing friends, and opening and answering surveys, against a
 * server the app reaches over HTTP. Each test starts the app, often joins as a user, opens the
 * first event and then polls with AppRun.waitFor until views, dialogs or toasts reach the expected
 * state. The fields main, other and otherUid are shared state that each test sets again. Tests
 * that use other or otherUid must first call openRequests, which fills both through request(). The
 * page() and menu() helpers idle the main looper so that fragment switches are committed before
 * the content frame is read.
 */
package com.privetia.meetme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.privetia.meetme.AppRun;
import com.privetia.meetme.InitActivity;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.CommentActivity;
import com.privetia.meetme.fragment.detail.FriendDetailFragment;
import com.privetia.meetme.fragment.detail.MyFriendsFragment;
import com.privetia.meetme.fragment.detail.SendMessageFragment;
import com.privetia.meetme.fragment.detail.SurveyWebviewFragment;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22-24: discussion, friends, surveys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SocialJobsTest {

	/**
	 * The activity under test; every helper reads views through it, so each test must assign it
	 * before calling them.
	 */
	private MainActivity main;
	/**
	 * Whatever AppRun.join returned for the requesting user in request(); tests look for it in row
	 * and screen text.
	 */
	private String other;
	/**
	 * The UID preference saved by the first app start in request(); it is passed to the friend
	 * page's JavaScript methods.
	 */
	private String otherUid;

	/** Job 22: the list (faces, pictures), a post, its thread and a reply, deleting it. */
	@Test
	public void discussionPostReplyDelete() throws Exception {
		// Builds MainActivity from the intent that InitActivity starts next, so the main screen
		// gets whatever the init screen puts in it; the controller is kept for the pause and
		// resume below.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity()).setup();
		main = c.get();
		// The returned value is later expected among the texts of the reply row, where the author
		// is shown.
		String email = AppRun.join(main);
		openEvent("Discussion");
		// Three rows, counting the list header.
		assertTrue(waitList(R.id.discussionListView, 3));
		final View seed = row(R.id.discussionListView, "The stage is ready");
		// Polled because pictures load asynchronously: the seeded post must end up with exactly
		// one ImageSpan in its text, and a visible avatar that has a drawable.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView t = (TextView) seed.findViewById(R.id.speakerContent);
				ImageView pic = (ImageView) seed.findViewById(R.id.imageview_avatar);
				return t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class).length == 1
						&& pic.getVisibility() == View.VISIBLE && pic.getDrawable() != null;
			}
		}));
		// The seeded post belongs to another user, so its delete button is INVISIBLE (it keeps its
		// space, unlike GONE).
		assertEquals(View.INVISIBLE, seed.findViewById(R.id.deleteBtn).getVisibility());
		// Pauses 600 ms so the next tap falls outside the 500 ms window in which the app ignores a
		// repeated tap.
		Thread.sleep(600);
		main.findViewById(R.id.right_button).performClick();
		// The right button starts CommentActivity; it is built from the intent that the shadow
		// recorded.
		final CommentActivity post = Robolectric.buildActivity(CommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) post.findViewById(R.id.editText_addContent)).setText("Where is room 2?");
		post.findViewById(R.id.right_button).performClick();
		// The post is sent asynchronously, and the comment screen finishing is taken as the sign
		// that the send is done.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return post.isFinishing();
			}
		}));
		// Pausing and resuming the main activity is expected to reload the list so that the new
		// post shows.
		c.pause().resume();
		assertTrue(AppRun.waitForText(main, "Where is room 2?"));
		((ListView) main.findViewById(R.id.discussionListView)).performItemClick(null, 1, 0);
		// Before any reply, the thread shows only the post itself as its one row.
		assertTrue(waitList(R.id.discussionDetailLayout, 1));
		((EditText) main.findViewById(R.id.content)).setText("Level 2");
		main.findViewById(R.id.send).performClick();
		// Two rows: the post and the new reply.
		assertTrue(waitList(R.id.discussionDetailLayout, 2));
		assertTrue(AppRun.texts(row(R.id.discussionDetailLayout, "Level 2")).contains(email));
		main.findViewById(R.id.left_button).performClick();
		// One more row than the three seen at the start, now that the new post is in the list.
		assertTrue(waitList(R.id.discussionListView, 4));
		View mine = row(R.id.discussionListView, "Where is room 2?");
		// The count shows the one reply added above.
		assertEquals("1", ((TextView) mine.findViewById(R.id.comment_count)).getText().toString());
		mine.findViewById(R.id.deleteBtn).performClick();
		// Confirms the deletion in the dialog that the delete button opens.
		dialogButton(R.id.btn_pos);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !screen().contains("Where is room 2?");
			}
		}));
	}

	/** Posting from the long press (AddContentFragment): an empty post is refused, a post listed. */
	@Test
	public void longPressPostRefusesEmptyText() throws Exception {
		// Unlike the first test, the app is started through AppRun.start rather than through
		// InitActivity.
		main = AppRun.start();
		AppRun.join(main);
		openEvent("Discussion");
		assertTrue(waitList(R.id.discussionListView, 3));
		// A long press opens the posting page inside MainActivity instead of a new activity;
		// page() idles so that the switch is committed.
		main.findViewById(R.id.right_button).performLongClick();
		page();
		// Sending with no text must raise the empty-note toast rather than post.
		main.findViewById(R.id.right_button).performClick();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Note can not be empty".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		((EditText) main.findViewById(R.id.editText_addContent)).setText("Coffee at 10?");
		main.findViewById(R.id.right_button).performClick();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After a successful post the app must be back on DiscussionFragment, showing the
				// new text.
				return page() instanceof DiscussionFragment && screen().contains("Coffee at 10?");
			}
		}));
	}

	/** Leaving the long-press post page while its post is sent. */
	@Test
	public void leavingThePostPageWhileSending() throws Exception {
		main = AppRun.start();
		AppRun.join(main);
		openEvent("Discussion");
		assertTrue(waitList(R.id.discussionListView, 3));
		main.findViewById(R.id.right_button).performLongClick();
		page();
		((EditText) main.findViewById(R.id.editText_addContent)).setText("Lunch at 12?");
		// Send is followed at once by back, so the page is left while the request is still in
		// flight.
		main.findViewById(R.id.right_button).performClick();
		main.findViewById(R.id.left_button).performClick();
		// Reads page 1 of the event's comments straight from the server, keyed by the EVENT_ID
		// preference, so arrival is checked without relying on the UI.
		final URL list = new URL("http://server.example/api/comment/get_comments_list?commentType=0&parentId=0&page=1&mid="
				+ StringUtils.getSharedpreferenceData(main, "EVENT_ID"));
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new String(list.openStream().readAllBytes(), "UTF-8").contains("Lunch at 12?");
			}
		}));
		// Gives a late reply from the send time to arrive; even after that, the page must still be
		// the discussion list.
		Thread.sleep(500);
		assertTrue(page() instanceof DiscussionFragment);
	}

	/** A pinned post's marker goes with it when its row is reused; a corrupt cache after a failed reload. */
	@Test
	public void discussionPinnedMarkerAndCorruptCache() throws Exception {
		// No join here: a visitor can load the discussion list.
		main = AppRun.start();
		openEvent("Discussion");
		assertTrue(waitList(R.id.discussionListView, 3));
		DiscussionFragment f = (DiscussionFragment) page();
		// Copies the first row by reparsing its string form, so adding top_time marks the copy as
		// pinned without changing the fragment's array.
		JSONObject pinned = new JSONObject(f.mDisscussionArray.get(0).toString()).put("top_time", "20260101 09:00:00");
		JSONArray rows = new JSONArray().put(pinned).put(f.mDisscussionArray.get(1));
		ListView list = (ListView) main.findViewById(R.id.discussionListView);
		// A fresh adapter over just two rows; it is an inner class, so it is created through the
		// fragment instance.
		BaseAdapter a = f.new DiscussionAdapter(main, rows, ImageCache.getInstance(main), new Handler());
		View row = a.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.top).getVisibility());
		// Passes the pinned row's view back in as convertView for row 1; the reused view must hide
		// the marker (GONE), or it would show on an unpinned post.
		assertEquals(View.GONE, a.getView(1, row, list).findViewById(R.id.top).getVisibility());

		corrupt("discuss.txt", "comment_list");
		// Acts as if the network reload failed, so the fragment reads the truncated cache; the
		// seeded post must then disappear from the screen instead of staying or crashing the app.
		f.callBackFailed("discuss.txt");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !screen().contains("The stage is ready");
			}
		}));
	}

	/** Job 23: accepting a request, the friends list, my friends, removing the friend. */
	@Test
	public void friendsAcceptListRemove() throws Exception {
		// Leaves main on the Friends requests tab, with the other user's request listed.
		openRequests();
		row(R.id.friends_request, other).findViewById(R.id.agree).performClick();
		// the accept is sent on its own thread: the friends tab reloads its list each time it is tapped
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			// Counts polls, so the tab is tapped on polls 0, 20, 40 and so on, not on every check.
			int tries;
			public Boolean call() {
				if (tries++ % 20 == 0) {
					main.findViewById(R.id.friend_list_btn).performClick();
				}
				return AppRun.texts(main.findViewById(R.id.friendsListView)).contains(other);
			}
		}));
		// The right button of the Messages page leads to MyFriendsFragment, which must list the
		// new friend.
		menu("Messages");
		main.findViewById(R.id.right_button).performClick();
		assertTrue(page() instanceof MyFriendsFragment);
		assertTrue(AppRun.waitForText(main, other));
		menu("Friends");
		// Two rows: the header and the one friend.
		assertTrue(waitList(R.id.friendsListView, 2));
		ListView list = (ListView) main.findViewById(R.id.friendsListView);
		// Calls the long-click listener directly on position 1, the friend under the header.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		// Confirms the removal in the dialog.
		dialogButton(R.id.btn_pos);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !screen().contains(other);
			}
		}));
	}

	/** A request's page: messaging needs the friendship, its Add friend accepts the request. */
	@Test
	public void friendPageChecksFriendshipBeforeMessage() throws Exception {
		openRequests();
		((ListView) main.findViewById(R.id.friends_request)).performItemClick(null, 1, 0);
		page();
		// the page reaches only annotated methods
		for (String m : new String[] { "HtmlAppAddFriend", "HtmlAppSendMessage" }) {
			// WebView exposes to page scripts only the methods marked @JavascriptInterface, so
			// both methods must carry the annotation.
			assertNotNull(FriendDetailFragment.WebAppInterface.class.getMethod(m, String.class).getAnnotation(JavascriptInterface.class));
		}
		// The object the page reaches under the name AndroidWebAppInterface.
		FriendDetailFragment.WebAppInterface js = (FriendDetailFragment.WebAppInterface) shadowOf(
				(WebView) main.findViewById(R.id.friendWebview)).getJavascriptInterface("AndroidWebAppInterface");
		// Each call waits 600 ms, past the app's 500 ms repeat-tap window.
		Thread.sleep(600);
		// Before the request is accepted there is no friendship, so messaging is refused with a
		// dialog.
		js.HtmlAppSendMessage(otherUid);
		assertTrue(waitDialog("Add this user as a friend first"));
		Thread.sleep(600);
		// On a pending incoming request, Add friend accepts it.
		js.HtmlAppAddFriend(otherUid);
		assertTrue(waitDialog("Added"));
		Thread.sleep(600);
		// Now that they are friends, the same call must open SendMessageFragment.
		js.HtmlAppSendMessage(otherUid);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page() instanceof SendMessageFragment;
			}
		}));
		((EditText) main.findViewById(R.id.et_sendmessage)).setText("Hello friend");
		main.findViewById(R.id.btn_send).performClick();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.texts(main.findViewById(R.id.listview)).contains("Hello friend");
			}
		}));
	}

	/** A failed reload over corrupt cached friend lists empties the lists. */
	@Test
	public void friendsReloadOverCorruptCache() throws Exception {
		openRequests();
		FriendsFragment f = (FriendsFragment) page();
		// Truncates both cached lists, the friends list and the requests list, under the
		// friends_list key, and reports a failed reload for each.
		for (String name : new String[] { "friendlist.txt", "friendrequest.txt" }) {
			corrupt(name, "friends_list");
			f.callBackFailed(name);
		}
		// Both lists must end up empty of the other user, rather than keep showing stale rows.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !screen().contains(other);
			}
		}));
	}

	/** A request's page: https, no send button without a friend's ids, a link with no app, leaving before it loads. */
	@Test
	public void friendRequestPageLinksAndLeaving() throws Exception {
		openRequests();
		((ListView) main.findViewById(R.id.friends_request)).performItemClick(null, 1, 0);
		page();
		WebView web = (WebView) main.findViewById(R.id.friendWebview);
		// The friend page is loaded over https.
		assertTrue(AppRun.loadedUrl(web).startsWith("https://backend.example/"));
		// Without a friend's ids, the send button must not be visible.
		assertFalse(main.findViewById(R.id.right_button).getVisibility() == View.VISIBLE);
		// With this setting, Robolectric throws when startActivity finds no matching activity, so
		// the tel link below checks that the app copes when no app can take the link.
		shadowOf(main.getApplication()).checkActivities(true);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client must take over the tel link (return true) without throwing.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:5550100"));
		main.findViewById(R.id.left_button).performClick();
		assertTrue(page() instanceof FriendsFragment);
		// Delivers the page-finished callback after the fragment has been left; the test passes
		// only if it does not throw.
		client.onPageFinished(web, AppRun.loadedUrl(web));
	}

	/** Visiting my friends again and again leaves no request threads behind. */
	@Test
	public void myFriendsVisitsLeaveNoRequestThreads() throws Exception {
		main = AppRun.start();
		AppRun.join(main);
		// Live dispatcher threads before the visits, so threads left by earlier work are not
		// counted against the visits.
		final int before = dispatchers();
		for (int i = 0; i < 3; i++) {
			// Switches to MyFriendsFragment three times in a row; the literal arguments are passed
			// as they stand.
			main.switchFragment("detail.MyFriendsFragment", 2, "MyFriendsFragment", null);
			assertTrue(page() instanceof MyFriendsFragment);
		}
		main.switchFragment("MessagesFragment", 1, "MessagesFragment", null);
		assertTrue(page() instanceof MessagesFragment);
		// After leaving, the thread count must drop back to at most the starting count, so no
		// visit may leave its request threads running.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dispatchers() <= before;
			}
		}));
	}

	/** Job 24: from the event home, the list, a survey's page; once answered the list says so. */
	@Test
	public void surveysListPageAnswered() throws Exception {
		main = AppRun.start();
		AppRun.join(main);
		// Null stays on the event home instead of opening a menu row.
		openEvent(null);
		assertTrue(AppRun.waitForText(main, "Catering survey"));
		main.findViewById(R.id.home_textView_survey).performClick();
		assertTrue(waitList(R.id.surveyListView, 3));
		// Adding the newline matches Answered as its own label; no survey is answered yet.
		assertFalse(screen().contains("Answered\n"));
		((ListView) main.findViewById(R.id.surveyListView)).performItemClick(null, 2, 0);
		assertTrue(page() instanceof SurveyWebviewFragment);
		// The title bar shortens the title to its first 12 characters plus "...", e.g. "Catering
		// survey" becomes "Catering sur...".
		assertTrue(AppRun.waitForText(main, "Catering sur..."));
		String url = AppRun.loadedUrl((WebView) main.findViewById(R.id.webview));
		// the page's form, as the user sends it
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write("q0=Good&q1=Yes".getBytes("UTF-8"));
		assertTrue(new String(http.getInputStream().readAllBytes(), "UTF-8").contains("answers were saved"));
		main.findViewById(R.id.left_button).performClick();
		// Back on the list, the reloaded survey must be marked Answered right under its title.
		assertTrue(AppRun.waitForText(main, "Catering survey\nAnswered\n"));
	}

	/** Logged out: a private survey opens the login page, a public one its page. */
	@Test
	public void privateSurveyNeedsLogin() throws Exception {
		// Not joined, so the private survey cannot open.
		main = AppRun.start();
		openEvent("Surveys");
		assertTrue(waitList(R.id.surveyListView, 3));
		((ListView) main.findViewById(R.id.surveyListView)).performItemClick(null, 2, 0);
		assertTrue(page() instanceof LoginFragment);
		menu("Surveys");
		assertTrue(waitList(R.id.surveyListView, 3));
		((ListView) main.findViewById(R.id.surveyListView)).performItemClick(null, 1, 0);
		assertTrue(page() instanceof SurveyWebviewFragment);
		assertTrue(AppRun.waitForText(main, "Keynote feed..."));
	}

	/** A failed reload whose kept copy was cut short leaves the list as it was. */
	@Test
	public void surveysStayWhenTheKeptCopyIsCutShort() throws Exception {
		main = AppRun.start();
		openEvent("Surveys");
		assertTrue(waitList(R.id.surveyListView, 3));
		// The cache name is the event id, a dash and the same name that callBackFailed is given;
		// the JSON is cut off inside the first item.
		FileUtils.saveMeetmeCacheData(StringUtils.getSharedpreferenceData(main, "EVENT_ID") + "-1-survey.txt",
				"{\"survey_list\": [{\"id\": ".getBytes("UTF-8"));
		((SurveyFragment) page()).callBackFailed("1-survey.txt");
		// The three rows already shown must stay after the failed reload.
		assertTrue(waitList(R.id.surveyListView, 3));
	}

	/** Another user joins in one app start and asks (as their app does) the user who joins next. */
	private void request() throws Exception {
		// The first app start joins as the user who will send the request.
		MainActivity first = AppRun.start();
		other = AppRun.join(first);
		// Saved before the second start, which joins as another user and replaces the UID
		// preference.
		final String uid = otherUid = StringUtils.getSharedpreferenceData(first, "UID");
		main = AppRun.start();
		AppRun.join(main);
		// Waits until the stored UID has changed, proving that the second join finished.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !uid.equals(StringUtils.getSharedpreferenceData(main, "UID"));
			}
		}));
		// Asks the server for a friend request from the first user to the current one; the reply
		// must contain 200.
		URL add = new URL("http://api-host.example/api/user/add_friend?uid=" + uid + "&touid="
				+ StringUtils.getSharedpreferenceData(main, "UID"));
		assertTrue(new String(add.openStream().readAllBytes(), "UTF-8").contains("200"));
	}

	/** A request (as above), then the event's Friends page on its requests tab, listing it. */
	private void openRequests() throws Exception {
		request();
		openEvent("Friends");
		main.findViewById(R.id.friend_request_btn).performClick();
		// Two rows: the header and the request.
		assertTrue(waitList(R.id.friends_request, 2));
	}

	/** Opens the first public event, then (unless null) its menu row. */
	private void openEvent(String menuRow) throws Exception {
		AppRun.openEvent(main);
		if (menuRow != null) {
			menu(menuRow);
		}
	}

	private void menu(String name) throws Exception {
		AppRun.eventMenu(main, name);
		// Idles after the tap so the page switch is committed before callers read views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object page() {
		// Runs pending main-looper work first, so a just-requested fragment switch is visible in
		// content_frame.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String screen() {
		return AppRun.texts(main.getWindow().getDecorView());
	}

	/** Waits until the list shows at least n rows (header included). */
	private boolean waitList(final int id, final int n) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) main.findViewById(id);
				// Both the adapter count and the laid-out child count must reach n, meaning the
				// data has arrived and the rows are drawn.
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() >= n && l.getChildCount() >= n;
			}
		});
	}

	private View row(final int id, final String text) throws Exception {
		// A one-element array, so the anonymous Callable can hand the match back.
		final View[] found = new View[1];
		// Only laid-out children are searched; if several rows match, the last one wins, and an
		// AssertionError names the text when waitFor gives up.
		if (!AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) main.findViewById(id);
				for (int i = 0; i < l.getChildCount(); i++) {
					if (AppRun.texts(l.getChildAt(i)).contains(text)) {
						found[0] = l.getChildAt(i);
					}
				}
				return found[0] != null;
			}
		})) {
			throw new AssertionError("no row " + text);
		}
		return found[0];
	}

	/** Saves a cached answer of the event cut short inside its list, as a write that broke off leaves it. */
	private void corrupt(String name, String key) {
		// Writes the entry as the event id, a dash and the name, containing a list whose first
		// object breaks off after its uid key.
		FileUtils.saveMeetmeCacheData(StringUtils.getSharedpreferenceData(main, "EVENT_ID") + "-" + name,
				("{\"" + key + "\":[{\"uid\"").getBytes());
	}

	private static int dispatchers() {
		int n = 0;
		// Counts live Volley NetworkDispatcher threads across the JVM; each started request queue
		// runs its own dispatchers.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NetworkDispatcher && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	private boolean waitDialog(final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only the latest dialog is checked, and it must be showing and contain the text.
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text);
			}
		});
	}

	private void dialogButton(int id) {
		// Clicks a button in the latest dialog; if no dialog was shown, this throws a
		// NullPointerException.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}
}
