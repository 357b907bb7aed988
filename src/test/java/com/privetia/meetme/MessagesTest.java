/*
 * Robolectric tests of messages between two users, in the app menu's Messages list and in the
 * conversation page detail.SendMessageFragment. twoUsers joins user A and then user B, so B stays
 * logged in, and returns A's email and uid so login can switch back to A later. send opens the
 * conversation through switchFragment with the arguments the friends list passes, and type fills
 * the box and clicks send. shows and gone poll a view until it shows or stops showing a text, and
 * each wait's result is asserted. The tests also feed cache files and direct callbacks to the
 * current BaseFragment to check what a bad cache or reply does to the lists.
 */
package com.privetia.meetme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;

import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: messages (app menu 3) and a conversation with another user (detail.SendMessageFragment). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void messageSentIsListedAndReadByTheOtherUserWhoReplies() throws Exception {
		MainActivity main = AppRun.start();
		// a[0] is A's email and a[1] A's uid; B is the one logged in.
		String[] a = twoUsers(main);
		send(main, a[1], "Hello from B");

		login(main, a[0], a[1]);
		menu(main, "Messages");
		assertTrue(shows(main, R.id.messageListView, "Hello from B"));
		ListView list = (ListView) main.findViewById(R.id.messageListView);
		// Position 1 is the first message row, after the header.
		list.performItemClick(row(list, 1), 1, 0);
		assertTrue(shows(main, R.id.listview, "Hello from B"));
		type(main, "Hi B");
		assertTrue(shows(main, R.id.listview, "Hi B"));
	}

	@Test
	public void unreadCountFetchedInAnEventShowsOnTheAppMenu() throws Exception {
		// The static count is cleared before the app starts, so the 2 checked below comes from
		// this test.
		MainActivity.unReadMessageCount = 0;
		final MainActivity main = AppRun.start();
		String[] a = twoUsers(main);
		send(main, a[1], "one");
		type(main, "two");
		assertTrue(shows(main, R.id.listview, "two"));

		login(main, a[0], a[1]);
		assertTrue(AppRun.waitForText(main, "Open Mobile Summit"));
		ListView events = (ListView) main.findViewById(R.id.eventListView);
		events.performItemClick(row(events, 1), 1, 0);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count is 2 because B sent "one" and "two" to A.
				return main.findViewById(R.id.backEvent) != null && MainActivity.unReadMessageCount == 2;
			}
		}));
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		View messages = menu.getAdapter().getView(AppRun.eventMenuRow(menu, "Messages"), null, menu);
		// The event menu's Messages row must show the count after its name.
		assertTrue(AppRun.texts(messages).contains("Messages\n2\n"));
		main.findViewById(R.id.backEvent).performClick();
		assertTrue(shows(main, R.id.menu_frame, "Messages\n2\n"));
	}

	@Test
	public void deletesOneMessageThenTheConversation() throws Exception {
		final MainActivity main = AppRun.start();
		String[] a = twoUsers(main);
		send(main, a[1], "one");
		type(main, "two");
		assertTrue(shows(main, R.id.listview, "two"));
		ListView chat = (ListView) main.findViewById(R.id.listview);
		// A long press on the first bubble's text asks to delete it, and btn_pos confirms.
		chat.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(gone(main, R.id.listview, "one"));
		assertTrue(shows(main, R.id.listview, "two"));

		menu(main, "Messages");
		assertTrue(shows(main, R.id.messageListView, "two"));
		ListView list = (ListView) main.findViewById(R.id.messageListView);
		// the long press is taken, so the row's click does not open the chat as well
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(gone(main, R.id.messageListView, "two"));
		// the list was reloaded on the main thread
		assertEquals(0, ShadowLog.getLogsForTag("AsyncHttpRequest").size());
	}

	@Test
	public void withoutNetworkTheMessageIsNotSent() throws Exception {
		MainActivity main = AppRun.start();
		String[] a = twoUsers(main);
		send(main, a[1], "one");
		// The network is dropped after the conversation is open.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		type(main, "two");
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
		// The unsent text is not added to the conversation.
		assertFalse(AppRun.texts(main.findViewById(R.id.listview)).contains("two"));
	}

	@Test
	public void cacheOrReplyWithoutItsListShowsNoRows() throws Exception {
		MainActivity main = AppRun.start();
		String[] a = twoUsers(main);
		send(main, a[1], "one");
		// The conversation cache is named <current uid>-<other uid>-chatlist.txt; the current user
		// here is B. The JSON written is cut short.
		String chat = uid(main) + "-" + a[1] + "-chatlist.txt";
		FileUtils.saveMeetmeCacheData(chat, "{\"msg_detail\":[{\"id\"".getBytes("UTF-8"));
		((BaseFragment) page(main)).callBackFailed(chat);
		// After the failure with a broken cache, the row already shown stays.
		assertTrue(shows(main, R.id.listview, "one"));

		menu(main, "Messages");
		assertTrue(shows(main, R.id.messageListView, "one"));
		String list = uid(main) + "-messagelist.txt";
		((BaseFragment) page(main)).callBackSuccess(new JSONObject("{\"ems_code\":\"200\"}"), list);
		assertTrue(gone(main, R.id.messageListView, "one"));
		// A cut-short cache after a failed load also shows no rows.
		FileUtils.saveMeetmeCacheData(list, "{\"msg_list\":[".getBytes("UTF-8"));
		((BaseFragment) page(main)).callBackFailed(list);
		assertTrue(gone(main, R.id.messageListView, "one"));
	}

	@Test
	public void leavingTheChatWhileTheMessageIsSent() throws Exception {
		final MainActivity main = AppRun.start();
		String[] a = twoUsers(main);
		send(main, a[1], "one");
		type(main, "two");
		// The left button leaves the conversation while the send is still under way.
		main.findViewById(R.id.left_button).performClick();
		// Asks the server for the logged-in user's message list to see that "two" reached it.
		final URL sent = new URL("http://api.service.example/api/user/get_message_list?uid=" + uid(main));
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new String(sent.openStream().readAllBytes(), "UTF-8").contains("two");
			}
		}));
		// The half second lets a late reply come back before the check.
		Thread.sleep(500);
		// The conversation page must not come back after the reply.
		assertTrue(gone(main, R.id.et_sendmessage));
	}

	/** Joins user A, then user B, who stays logged in; returns A's email and uid. */
	private static String[] twoUsers(MainActivity main) throws Exception {
		String email = join(main);
		// The uid is read before the second join replaces it.
		String uid = uid(main);
		join(main);
		return new String[] {email, uid};
	}

	private static String uid(MainActivity main) {
		return StringUtils.getSharedpreferenceData(main, "UID");
	}

	/** AppRun.join, then waits until the login page has closed. */
	private static String join(MainActivity main) throws Exception {
		String email = AppRun.join(main);
		// The login page is closed once its gotoRegist button is gone.
		assertTrue(gone(main, R.id.gotoRegist));
		return email;
	}

	private static void login(final MainActivity main, String email, final String uid) throws Exception {
		// The login page is opened directly.
		main.switchFragment("LoginFragment", 1, "LoginFragment", null);
		// An empty text only waits for the login button to exist.
		assertTrue(shows(main, R.id.gotoLogin, ""));
		((EditText) main.findViewById(R.id.userName)).setText(email);
		((EditText) main.findViewById(R.id.password)).setText("secret1");
		main.findViewById(R.id.gotoLogin).performClick();
		assertTrue(gone(main, R.id.gotoLogin));
		// The stored uid must be A's again after logging in.
		assertEquals(uid, uid(main));
	}

	/** Opens the conversation with the user as the friends list does, and sends the text. */
	private static void send(MainActivity main, String toUid, String text) throws Exception {
		Bundle args = new Bundle();
		args.putString("name", "friend");
		args.putString("toUid", toUid);
		args.putString("type", "message");
		// The conversation page is opened with the name, the other user's uid and the type
		// "message".
		main.switchFragment("detail.SendMessageFragment", 2, "SendMessageFragment", args);
		// An empty text only waits for the message box.
		assertTrue(shows(main, R.id.et_sendmessage, ""));
		type(main, text);
		assertTrue(shows(main, R.id.listview, text));
	}

	private static void type(MainActivity main, String text) {
		((EditText) main.findViewById(R.id.et_sendmessage)).setText(text);
		View send = main.findViewById(R.id.btn_send);
		// The send button must be enabled for the given text before it is clicked.
		assertTrue(send.isEnabled());
		send.performClick();
	}

	private static Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void menu(MainActivity main, String name) throws Exception {
		assertTrue(shows(main, R.id.menu_frame, name));
		ListView lv = (ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.listView);
		// Every row whose text starts with the name is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (AppRun.texts(row(lv, i)).startsWith(name)) {
				lv.performItemClick(row(lv, i), i, i);
			}
		}
	}

	/** Waits until the view is there and shows the text. */
	private static boolean shows(final MainActivity main, final int id, final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = main.findViewById(id);
				return v != null && AppRun.texts(v).contains(text);
			}
		});
	}

	/** Waits until the view is gone, or with a text, until it no longer shows it. */
	private static boolean gone(final MainActivity main, final int id, final String... text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = main.findViewById(id);
				// With no text given, the wait ends when the view is gone; with a text, it ends
				// when the view no longer shows it.
				return text.length == 0 ? v == null : !AppRun.texts(v).contains(text[0]);
			}
		});
	}
}
