/*
 * Drives the account screens under Robolectric the way a user would. Each test starts the app
 * through AppRun, joins or logs in with a fresh email built from System.nanoTime, then taps menu
 * rows, profile rows and buttons. It then polls for the result with AppRun.waitFor, because
 * answers from the server land on the main looper later. The private helpers share one pattern:
 * type into EditTexts, click, then either idle the main looper or wait on a condition. waitProfile
 * and tapMenu are the checkpoints most steps rely on, and they read text from the menu and profile
 * lists rather than from fixed views.
 */
package com.privetia.meetme.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.meetme.AppRun;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.LoginActivity;
import com.privetia.meetme.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: join, log in and out; the profile, its edits, the password and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Job 6: join from the app menu; the menu turns to the logged-in items; log out; log in. */
	@Test
	public void joinLogOutAndLogInThroughTheMenu() throws Exception {
		MainActivity main = AppRun.start();
		// In this class, clicking meet_logout on the login form is the step every join takes
		// before the registration fields are filled.
		tapMenu(main, "Log in");
		main.findViewById(R.id.meet_logout).performClick();
		// nanoTime makes the email unique per run, so the join is not refused with "This email is
		// already registered" as the taken address is in joinAndLoginFormsCheckTheirInput.
		String email = "j" + System.nanoTime() + "@test.org";
		join(main, email, "secret1", "secret1");
		tapMenu(main, "My profile");
		// The menu's background colour tells its two states apart: this colour after joining,
		// rgb(62, 64, 70) after logging out.
		assertEquals(Color.rgb(48, 50, 56), menuColor(main));
		assertEquals(email, ((TextView) main.findViewById(R.id.menu_user_name)).getText().toString());
		// Passes once any profile row holds the email, which shows the profile loaded for this
		// account.
		waitProfile(main, email);
		logOut(main);
		tapMenu(main, "Log in");
		assertEquals(Color.rgb(62, 64, 70), menuColor(main));
		logIn(main, email, "secret1");
		tapMenu(main, "My profile");
		waitProfile(main, email);
	}

	/** Job 6 from LoginActivity, as the discussion screen opens it for a guest. */
	@Test
	public void loginActivityJoinsAndLogsIn() throws Exception {
		// setup() runs create, start and resume, so the form's views exist at once.
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.meet_logout).performClick();
		String email = "a" + System.nanoTime() + "@test.org";
		join(first, email, "secret1", "secret1");
		// A successful join finishes LoginActivity so the screen that opened it comes back; the
		// wait polls isFinishing.
		waitFinished(first);
		assertEquals("true", StringUtils.getSharedpreferenceData(first, "LOGIN_STATUS"));
		// the phone keeps no copy of the password
		assertEquals("", StringUtils.getSharedpreferenceData(first, "PASSWORD"));
		// A fresh LoginActivity must show the email of the account just joined in its user name
		// field, even though the kept PASSWORD is empty.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(email, ((EditText) again.findViewById(R.id.userName)).getText().toString());
		logIn(again, email, "secret1");
		waitFinished(again);
		assertEquals("", StringUtils.getSharedpreferenceData(again, "PASSWORD"));
	}

	/** Job 7: each edit screen and the gender choice save on the server; the profile shows them. */
	@Test
	public void profileEditsSaveOnTheServer() throws Exception {
		MainActivity main = profileOfANewUser();
		// Profile rows 3, 4, 7, 8 and 9 open the edit screens whose fields are named here. Each
		// edit waits until the profile shows its value, so saves never overlap.
		edit(main, 3, R.id.input_name, "Ada King");
		edit(main, 4, R.id.input_phone, "13912345678");
		edit(main, 7, R.id.input_job, "Engineer");
		edit(main, 8, R.id.input_company, "Acme Ltd");
		edit(main, 9, R.id.input_content, "Likes maths");
		// Row 6 opens the gender chooser as an AlertDialog list, and item 1 is the choice that
		// shows as Female.
		profileList(main).performItemClick(null, 6, 0);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
		waitProfile(main, "Female");
		// forget the phone's copy: the profile opened again shows what the server keeps
		for (String key : new String[] { "NAME", "MOBILE", "GENDER", "JOB", "COMPANY_NAME", "CONTENT" }) {
			StringUtils.setSharedpreferenceData(main, key, "");
		}
		tapMenu(main, "My profile");
		// The labels and values must appear in this order in the joined row texts, so each value
		// has to sit under its own label.
		waitProfile(main, "Ada King\nPhone\n13912345678\nGender\nFemale\nJob\nEngineer\nCompany\nAcme Ltd\n"
				+ "Introduction\nLikes maths\n");
	}

	/** Job 7: a wrong current password is refused; after the change only the new one logs in. */
	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		final MainActivity main = profileOfANewUser();
		String email = StringUtils.getSharedpreferenceData(main, "USER_NAME");
		// Row 11 opens the password change screen; waitView holds until its old_password field is
		// inflated.
		profileList(main).performItemClick(null, 11, 0);
		waitView(main, R.id.old_password);
		type(main, R.id.new_password, "secret2");
		type(main, R.id.confirm_password, "secret2");
		// Both new fields match, so only the wrong current password can be refused; the refusal
		// shows as that field's error, not as a dialog.
		type(main, R.id.old_password, "wrong12");
		main.findViewById(R.id.right_button).performClick();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Current password is wrong".equals(error(main, R.id.old_password));
			}
		}));
		// Only the current password is corrected; the new and confirm fields still hold secret2.
		type(main, R.id.old_password, "secret1");
		main.findViewById(R.id.right_button).performClick();
		// The profile's Log out row showing again means the change screen closed after the save.
		waitProfile(main, "Log out");
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		logOut(main);
		tapMenu(main, "Log in");
		// The old password must now fail with the dialog, whose positive button is tapped to close
		// it before the retry.
		logIn(main, email, "secret1");
		assertEquals("Wrong user name or password", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		logIn(main, email, "secret2");
		// The menu offering My profile after logging in with secret2 shows the new password was
		// accepted.
		tapMenu(main, "My profile");
	}

	/** Job 7: a picked, cropped picture is uploaded and the profile shows the server's new avatar. */
	@Test
	public void pickedAvatarIsUploadedAndShown() throws Exception {
		final MainActivity main = profileOfANewUser();
		// Row 1 is the avatar row; it opens a sheet dialog whose content view holds the choice
		// rows.
		profileList(main).performItemClick(null, 1, 0);
		// the sheet's second item: from the album
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
		// A small 8x8 PNG written to the cache dir is what the album pick returns.
		File png = new File(main.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The pick is answered with the PNG's file Uri. The app must then start a crop for that
		// same Uri, which is answered with the decoded bitmap under the data extra.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(png), crop.intent.getData());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
		// The new avatar's path holds the user's UID; for example, UID 42 gives
		// "/public/uploads/avatar/u42-". The wait needs the row's tag to contain it and a drawable
		// to be set.
		final String uploaded = "/public/uploads/avatar/u" + StringUtils.getSharedpreferenceData(main, "UID") + "-";
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = profileList(main).getChildAt(1);
				ImageView avatar = row == null ? null : (ImageView) row.findViewById(R.id.avatarItem);
				return avatar != null && String.valueOf(avatar.getTag()).contains(uploaded) && avatar.getDrawable() != null;
			}
		}));
	}

	/** The forms check what is typed before anything is sent; the server refuses a taken email. */
	@Test
	public void joinAndLoginFormsCheckTheirInput() throws Exception {
		MainActivity main = AppRun.start();
		// AppRun.join returns the email of the account it made, which is used below as the taken
		// address.
		String taken = AppRun.join(main);
		logOut(main);
		tapMenu(main, "Log in");
		main.findViewById(R.id.meet_logout).performClick();
		// Each bad input is reported as an EditText error. An empty email gives "Can not be
		// empty", "abc" gives the 6-character error, and secret1 against secret2 gives the
		// mismatch error.
		join(main, "", "secret1", "secret1");
		assertEquals("Can not be empty", error(main, R.id.et_regist_username));
		String fresh = "x" + System.nanoTime() + "@test.org";
		join(main, fresh, "abc", "abc");
		assertEquals("At least 6 characters", error(main, R.id.regist_password));
		join(main, fresh, "secret1", "secret2");
		assertEquals("The passwords do not match", error(main, R.id.regist_password_confirm));
		// Only the taken email passes the form's checks, and its refusal comes as a dialog rather
		// than a field error.
		join(main, taken, "secret1", "secret1");
		assertEquals("This email is already registered", dialogMessage());
		// This name is refused on the user name field itself, with no dialog, and LOGIN_STATUS
		// stays "false".
		logIn(main, "a_name_longer_than_16", "secret1");
		assertEquals("Wrong user name or password", error(main, R.id.userName));
		assertEquals("false", StringUtils.getSharedpreferenceData(main, "LOGIN_STATUS"));
	}

	/** Edits refuse an empty field, a bad phone number and, without a network, send nothing. */
	@Test
	public void profileEditsRefuseBadInput() throws Exception {
		MainActivity main = profileOfANewUser();
		profileList(main).performItemClick(null, 3, 0);
		waitView(main, R.id.input_name);
		// A lone space gets the empty error, so whitespace-only input counts as empty.
		type(main, R.id.input_name, " ");
		main.findViewById(R.id.right_button).performClick();
		assertEquals("Can not be empty", error(main, R.id.input_name));
		// left_button leaves the edit screen without saving. Waiting for Log out makes sure the
		// profile is back before row 4 is clicked.
		main.findViewById(R.id.left_button).performClick();
		waitProfile(main, "Log out");
		profileList(main).performItemClick(null, 4, 0);
		waitView(main, R.id.input_phone);
		// Five digits fail the phone check, which is reported by a toast rather than a field
		// error.
		type(main, R.id.input_phone, "12345");
		main.findViewById(R.id.right_button).performClick();
		assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
		// With the active network cleared, a valid number ends with the "No network" toast instead
		// of a save.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		type(main, R.id.input_phone, "13912345678");
		main.findViewById(R.id.right_button).performClick();
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
		// a number whose second digit is 7 is valid too
		type(main, R.id.input_phone, "17912345678");
		main.findViewById(R.id.right_button).performClick();
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
	}

	/** Job 7: a password change the server answers after the screen was left still holds. */
	@Test
	public void passwordChangeAnsweredAfterTheScreenWasLeft() throws Exception {
		MainActivity main = profileOfANewUser();
		String email = StringUtils.getSharedpreferenceData(main, "USER_NAME");
		profileList(main).performItemClick(null, 11, 0);
		waitView(main, R.id.old_password);
		type(main, R.id.old_password, "secret1");
		type(main, R.id.new_password, "secret2");
		type(main, R.id.confirm_password, "secret2");
		// Save and leave are clicked back to back, so the server answers after the change screen
		// has gone.
		main.findViewById(R.id.right_button).performClick();
		main.findViewById(R.id.left_button).performClick();
		// Finishes the back navigation before logOut looks for the profile.
		main.getSupportFragmentManager().executePendingTransactions();
		logOut(main);
		tapMenu(main, "Log in");
		// Logging in with secret2 shows the change held even though its answer had no screen to
		// come back to.
		logIn(main, email, "secret2");
		tapMenu(main, "My profile");
	}

	/** Job 7: the threads that load the profile end once it is loaded, however often it opens. */
	@Test
	public void profileOpenedAgainLeavesNoLoadingThreads() throws Exception {
		MainActivity main = profileOfANewUser();
		// Counts the Volley threads before reopening, so only threads added by the three loads can
		// raise the count.
		final int before = volleyThreads();
		for (int i = 0; i < 3; i++) {
			tapMenu(main, "My profile");
			waitProfile(main, "Log out");
		}
		// Threads end some time after their requests, so this polls rather than checking once; an
		// equal or lower count passes.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return volleyThreads() <= before;
			}
		}));
	}

	/**
	 * A thread counts only when its class name starts with "com.android.volley.", so threads whose
	 * class is plain java.lang.Thread are never counted.
	 */
	private static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")) {
				n++;
			}
		}
		return n;
	}

	/** A new user's profile, opened from the app menu. */
	private static MainActivity profileOfANewUser() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		tapMenu(main, "My profile");
		// Waiting for Log out makes sure the profile list is loaded before callers click its rows
		// by position.
		waitProfile(main, "Log out");
		return main;
	}

	/**
	 * Nothing here waits, so callers check field errors or dialogs themselves.
	 */
	private static void join(Activity screen, String email, String password, String confirm) {
		type(screen, R.id.et_regist_username, email);
		type(screen, R.id.regist_password, password);
		type(screen, R.id.regist_password_confirm, confirm);
		screen.findViewById(R.id.gotoRegist).performClick();
	}

	/**
	 * Idling runs the work the click posted. A server answer may come later, so callers follow
	 * with a wait such as tapMenu or dialogMessage.
	 */
	private static void logIn(Activity screen, String name, String password) throws Exception {
		type(screen, R.id.userName, name);
		type(screen, R.id.password, password);
		screen.findViewById(R.id.gotoLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Row 13 is Log out; its confirm dialog's btn_pos logs out, and the idle runs what the tap
	 * posted.
	 */
	private static void logOut(MainActivity main) throws Exception {
		tapMenu(main, "My profile");
		waitProfile(main, "Log out");
		profileList(main).performItemClick(null, 13, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a profile row's edit screen, saves the value and waits for the profile to show it. */
	private static void edit(MainActivity main, int row, int field, String value) throws Exception {
		profileList(main).performItemClick(null, row, 0);
		waitView(main, field);
		type(main, field, value);
		main.findViewById(R.id.right_button).performClick();
		// Waiting for the value also keeps the next edit from starting while this save is still in
		// flight.
		waitProfile(main, value);
	}

	/**
	 * Throws ClassCastException if the view is not an EditText, and NullPointerException if it is
	 * not on screen.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String error(Activity screen, int id) {
		// String.valueOf turns a missing error into "null", so comparisons fail instead of
		// throwing.
		return String.valueOf(((EditText) screen.findViewById(id)).getError());
	}

	/** The message of the dialog the app shows, once it shows. */
	private static String dialogMessage() throws Exception {
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// txt_msg is required as well as showing, so a dialog of another layout does not
				// end the wait.
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txt_msg) != null;
			}
		}));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	private static void waitFinished(final Activity screen) throws Exception {
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls isFinishing, which turns true once the activity has called finish().
				return screen.isFinishing();
			}
		}));
	}

	private static void waitView(final Activity screen, final int id) throws Exception {
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Edit screens are inflated after the click is handled, so their fields show up
				// only after a wait.
				return screen.findViewById(id) != null;
			}
		}));
	}

	private static ListView profileList(MainActivity main) {
		// Returns null until the profile page is inflated, which waitProfile checks.
		return (ListView) main.findViewById(R.id.currentListView);
	}

	/** Waits until the profile's rows (all of them, shown or scrolled off) hold the text. */
	private static void waitProfile(final MainActivity main, final String text) throws Exception {
		// The failure message is the text that never appeared.
		assertTrue(text, AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = profileList(main);
				if (list == null || list.getAdapter() == null) {
					return false;
				}
				StringBuilder sb = new StringBuilder();
				// Each row is built through the adapter with no convertView, so rows scrolled out
				// of the ListView are searched too.
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					sb.append(AppRun.texts(list.getAdapter().getView(i, null, list)));
				}
				return sb.toString().contains(text);
			}
		}));
	}

	private static int menuColor(MainActivity main) {
		// Assumes the menu fragment's root background is a ColorDrawable; any other drawable
		// throws ClassCastException.
		return ((ColorDrawable) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.getBackground()).getColor();
	}

	/** Opens the app menu and taps the row, once it shows. */
	private static void tapMenu(final MainActivity main, final String name) throws Exception {
		assertTrue(name, AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// showMenu is called on every poll, so the menu is opened again if it closed
				// before its rows loaded.
				main.showMenu();
				return AppRun.texts(main.findViewById(R.id.listView)).contains(name);
			}
		}));
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Only rows laid out as children are searched, so a matching row scrolled off screen gets
		// no click and the method returns quietly.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppRun.texts(row).contains(name)) {
				// getPositionForView gives the adapter position even when the list is scrolled.
				list.performItemClick(row, list.getPositionForView(row), 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}
}
