/*
 * Robolectric tests of the public events list as MainActivity shows it. They cover paging and
 * refresh, opening an event with its menu and skin colours, registering for an invitation-only
 * event through SignUpActivity, the My events list, failed loads over a corrupt cache, and going
 * back. The register helper taps the invitation-only event and clicks the dialog's button, and
 * returns the started intent. signUp builds the form from that intent and sends a name.
 * waitForPage and waitForMenuText poll the content_frame and menu_frame fragments, and tap clicks
 * by adapter position, shifted by the first visible position.
 */
package com.privetia.meetme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.privetia.meetme.activity.SignUpActivity;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.FileUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-5 and 26: the public events list, registering, the event's look, my events, back. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void listPagesRefreshesAndOpensAnEventWithItsMenu() throws Exception {
		MainActivity main = AppRun.start();
		assertTrue(AppRun.waitForText(main, "Open Mobile Summit"));
		final ListView list = list(main);
		// Clicking the footer loads the next page. idleFor moves the main looper's clock on two
		// seconds, so delayed work posted by the list runs.
		main.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(AppRun.waitForText(main, "Developer Meetup Bangor"));
		// The title's right button refreshes the list.
		main.findViewById(R.id.right_button).performClick();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 22; // header, 20 events, footer
			}
		}));
		// Position 1 is the first event, since the header is at 0.
		tap(list, 1);
		// Opening an event puts HomeFragment in the content frame and the event's menu, titled
		// with its name, in the menu frame.
		assertTrue(waitForPage(main, R.id.content_frame, "HomeFragment"));
		assertTrue(waitForMenuText(main, "Open Mobile Summit"));
		assertTrue(AppRun.texts(main.findViewById(R.id.menu_frame)).contains("Schedule"));
	}

	@Test
	public void registeringGivesAccessToAnInvitationOnlyEvent() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		// A logged-in user without access goes from the invitation dialog to the sign-up form and
		// sends a name.
		SignUpActivity form = signUp(register(main), "Ann Lee");
		assertTrue(form.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("registered for Partner Forum"));
		// The same row, tapped again after registering, now opens the event.
		tap(list(main), 2);
		assertTrue(waitForPage(main, R.id.content_frame, "HomeFragment"));
		assertTrue(waitForMenuText(main, "Partner Forum (invitation only)"));
	}

	@Test
	public void eventSkinColoursTitleBarAndMenu() throws Exception {
		MainActivity main = AppRun.start();
		assertTrue(AppRun.waitForText(main, "Developer Meetup Leeds"));
		tap(list(main), 3);
		assertTrue(waitForPage(main, R.id.content_frame, "HomeFragment"));
		assertTrue(waitForMenuText(main, "Developer Meetup Leeds"));
		// standskin in data.json: HomeNavigationBar, MenuNavigationBar, MenuCell
		assertEquals(0xFF1E88E5, colour(main, R.id.titleParent));
		assertEquals(0xFF2B2D33, colour(main, R.id.backEvent));
		assertEquals(0xFF3E4046, colour(main, R.id.menuListView));
	}

	@Test
	public void myEventsListsTheEventsTheUserRegisteredFor() throws Exception {
		final MainActivity main = AppRun.start();
		AppRun.join(main);
		// The form's intent is kept and not sent yet, so My events can first be seen empty.
		Intent form = register(main);
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Child 0 of the app menu's list is its first row.
		menu.performItemClick(menu.getChildAt(0), 0, 0); // My events
		assertTrue(waitForPage(main, R.id.content_frame, "PersonalEventFragment"));
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(main).getAdapter() != null;
			}
		}));
		assertEquals(2, list(main).getAdapter().getCount()); // none yet: header and footer
		signUp(form, "Ann Lee");
		// The right button reloads the list after the sign-up.
		main.findViewById(R.id.right_button).performClick(); // refresh
		assertTrue(AppRun.waitForText(main, "Partner Forum (invitation only)"));
		// Only registered events are listed, not the public ones.
		assertFalse(AppRun.texts(list(main)).contains("Open Mobile Summit"));
	}

	@Test
	public void aFailedLoadOverACorruptCachedPageKeepsTheList() throws Exception {
		MainActivity main = AppRun.start();
		assertTrue(AppRun.waitForText(main, "Open Mobile Summit"));
		// the load fails as the network layer reports it, and the cached page is cut short
		FileUtils.saveMeetmeCacheData("1-event.txt", "{\"total_page\":".getBytes());
		page(main).callBackFailed("1-event.txt");
		assertTrue(AppRun.waitForText(main, "Open Mobile Summit"));

		// The My events page is opened directly through switchFragment, and its own cache is
		// corrupted in the same way.
		main.switchFragment("PersonalEventFragment", 1, "PersonalEventFragment", null);
		assertTrue(waitForPage(main, R.id.content_frame, "PersonalEventFragment"));
		FileUtils.saveMeetmeCacheData("1-myevent.txt", "{\"meet_list\":[".getBytes());
		page(main).callBackFailed("1-myevent.txt");
		// The page still shows its title text after the failure.
		assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.my_events_list)));
	}

	@Test
	public void backFromAnEventShowsTheEventsListAndAppMenu() throws Exception {
		MainActivity main = AppRun.start();
		assertTrue(AppRun.waitForText(main, "Open Mobile Summit"));
		tap(list(main), 1);
		assertTrue(waitForMenuText(main, "Back to events"));
		main.findViewById(R.id.backEvent).performClick();
		assertTrue(waitForPage(main, R.id.content_frame, "EventsFragment"));
		// Going back restores both frames: the events list and the app menu.
		assertTrue(waitForPage(main, R.id.menu_frame, "MenuFragment"));
		assertTrue(AppRun.waitForText(main, "Partner Forum (invitation only)"));
	}

	@Test
	public void invitationOnlyEventSendsALoggedOutUserToLogIn() throws Exception {
		MainActivity main = AppRun.start();
		assertTrue(AppRun.waitForText(main, "Partner Forum (invitation only)"));
		tap(list(main), 2);
		// A logged-out user who taps the invitation-only row is sent to LoginFragment instead of
		// the event.
		assertTrue(waitForPage(main, R.id.content_frame, "LoginFragment"));
	}

	@Test
	public void signUpWithoutANameIsRefusedAndTheFormStays() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		// An empty name is sent; signUp returns once a dialog owned by the form appears.
		final SignUpActivity form = signUp(register(main), "");
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please give your name"));
		assertFalse(form.isFinishing());
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.eventListView);
	}

	private static void tap(ListView list, int position) {
		// getChildAt counts only attached rows, so the position is shifted by the first visible
		// one, for example position 3 with row 1 first becomes child 2. The position is also
		// passed as the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	private static BaseFragment page(MainActivity main) {
		// The cast assumes the content frame holds a BaseFragment.
		return (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static int colour(MainActivity main, int id) {
		return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
	}

	private static boolean waitForPage(final MainActivity main, final int frame, final String name) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentById(frame);
				// The fragment must be of the named class and already have its view, not only be
				// attached.
				return f != null && f.getClass().getSimpleName().equals(name) && f.getView() != null;
			}
		});
	}

	private static boolean waitForMenuText(final MainActivity main, final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.menu_frame) != null
						&& AppRun.texts(main.findViewById(R.id.menu_frame)).contains(text);
			}
		});
	}

	/** Taps the invitation-only event (a logged-in user without access), then the dialog's Regist. */
	private static Intent register(MainActivity main) throws Exception {
		assertTrue(AppRun.waitForText(main, "Partner Forum (invitation only)"));
		tap(list(main), 2);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The access dialog is recognised by its text containing "permission".
				return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("permission");
			}
		}));
		Dialog tips = ShadowDialog.getLatestDialog();
		// The dialog's first button starts the sign-up form; its intent is returned for signUp.
		tips.findViewById(R.id.dialog_btn_one).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Fills the form's name and sends it; waits until it closes or a dialog answers. */
	private static SignUpActivity signUp(Intent intent, String name) throws Exception {
		final SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
		// The dialog shown before sending is kept, so an earlier dialog is not taken for the
		// form's answer.
		final Dialog before = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.signup_edit_name)).setText(name);
		form.findViewById(R.id.right_button).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// && binds tighter than ||: the wait ends when the form is finishing, or when a
				// new dialog owned by the form is the latest. The wait's result is not checked, so
				// callers assert the outcome themselves.
				return form.isFinishing() || d != before && d.getOwnerActivity() == form;
			}
		});
		return form;
	}
}
