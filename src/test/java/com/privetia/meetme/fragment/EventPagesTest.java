/*
 * Drives an event's pages in MainActivity under Robolectric. Most tests open the first event, move
 * through the event menu with AppRun.eventMenu, and use waitPage to wait until content_frame holds
 * a fragment of the expected class with a view. Text is checked on screen with AppRun.waitForText,
 * and for web views through what the server returns for the loaded address. Some tests write cache
 * files under external storage, or set preferences and DAO rows directly, to reach cases the
 * server's data does not give. The nested Calendar provider gives the calendar step in-memory
 * tables to write to.
 */
package com.privetia.meetme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.meetme.AppRun;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.activity.AddWebViewActivity;
import com.privetia.meetme.adapter.HomeComingEventAdapter;
import com.privetia.meetme.adapter.HomeCurrentEventAdapter;
import com.privetia.meetme.database.MyDataDao;
import com.privetia.meetme.entity.MyScheduleNoteModel;
import com.privetia.meetme.fragment.detail.AddNoteFragment;
import com.privetia.meetme.fragment.detail.ExhibitorDetailFragment;
import com.privetia.meetme.fragment.detail.MapDetailFragment;
import com.privetia.meetme.fragment.detail.ScheduleDetailFragment;
import com.privetia.meetme.fragment.detail.SchedulesDetailContentFragment;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12, 16 and 25: an event's home, schedules, introduction and the lists kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class EventPagesTest {

	@Test
	public void homeShowsSurveysOpensBannerLinkAndComingSession() throws Exception {
		MainActivity main = openEvent(AppRun.start());
		assertTrue(AppRun.waitForText(main, "Keynote feedback"));
		ViewPager banners = (ViewPager) main.findViewById(R.id.vp);
		// Clicking the first banner starts AddWebViewActivity, and that intent is then used to
		// build the activity so its web view's URL can be checked.
		banners.getChildAt(0).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(AddWebViewActivity.class.getName(), link.getComponent().getClassName());
		WebView page = (WebView) Robolectric.buildActivity(AddWebViewActivity.class, link).setup().get().findViewById(R.id.webview);
		// The banner link loads the content page for mid=1.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/meet/get_meet_content?mid=1"));
		ListView coming = (ListView) main.findViewById(R.id.coming_listview);
		// The first text line of the first coming row is the session title, which the detail page
		// must show after the tap.
		String session = AppRun.texts(coming.getAdapter().getView(0, null, coming)).split("\n")[0];
		coming.performItemClick(null, 0, 0);
		waitSession(main, session);
		// keeping a session needs a login
		main.findViewById(R.id.collect).performClick();
		// With no login, collect switches to LoginFragment instead of keeping the session.
		waitPage(main, LoginFragment.class);
	}

	@Test
	public void schedulesByDayDetailContentCommentMapAndCalendar() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		openKeynote(openEvent(main), true);
		// right_button on the session page opens its full content page, and left_button returns to
		// the session.
		main.findViewById(R.id.right_button).performClick();
		waitPage(main, SchedulesDetailContentFragment.class);
		assertTrue(served(main, R.id.webview).contains("How venues, networks and apps fit together."));
		main.findViewById(R.id.left_button).performClick();
		waitSession(main, "Alice Moreau");
		String text = "Question " + System.nanoTime();
		((EditText) main.findViewById(R.id.content)).setText(text);
		main.findViewById(R.id.send).performClick();
		assertTrue(waitToast("Sent"));
		// The sent comment must appear in what the server gives for the comment web view's
		// address.
		assertTrue(served(main, R.id.scheduleWebview).contains(text));
		// the phone's calendar
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		// write asks for confirmation, and after btn_pos exactly one event with the keynote's
		// title must be in the provider.
		main.findViewById(R.id.write).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The where clause matches a prefix, so text after the title is allowed.
		assertEquals(1, main.getContentResolver().query(Events.CONTENT_URI, null, "title like 'Opening keynote%'", null, null).getCount());
		main.findViewById(R.id.map).performClick();
		waitPage(main, MapDetailFragment.class);
		// The map page must have set an image on mapImage.
		assertNotNull(((ImageView) main.findViewById(R.id.mapImage)).getDrawable());
	}

	@Test
	public void sessionPageBearsACutShortCopyAndACommentAnsweredAfterItWasLeft() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		openKeynote(openEvent(main), false);
		// the request fails and the kept copy was cut short: the page stays as it is
		ScheduleDetailFragment session = (ScheduleDetailFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// The cache name joins the event id and the session's scheduleId; for example, event 1 and
		// schedule 5 give 1-5scheduledetail.txt under meetme/cache/data/0.
		File kept = new File(Environment.getExternalStorageDirectory(), "meetme/cache/data/0/"
				+ StringUtils.getSharedpreferenceData(main, "EVENT_ID") + "-"
				+ session.getArguments().getString("scheduleId") + "scheduledetail.txt");
		FileWriter out = new FileWriter(kept);
		// The JSON ends inside a string, so the kept copy cannot be parsed.
		out.write("{\"ems_code\":\"200\",\"schedule_info\":{\"title\":\"Open");
		out.close();
		// Passing the cache file's name reports the failed request; the speaker must still show
		// afterwards.
		session.callBackFailed("scheduledetail.txt");
		assertTrue(AppRun.waitForText(main, "Alice Moreau"));
		// a comment sent just before leaving the page: its answer comes to a page that has gone
		final String text = "Question " + System.nanoTime();
		// The comment web view's address is read while the page is still shown, so the server's
		// copy can be polled later.
		URL page = new URL(AppRun.loadedUrl((WebView) main.findViewById(R.id.scheduleWebview)));
		((EditText) main.findViewById(R.id.content)).setText(text);
		main.findViewById(R.id.send).performClick();
		// the main looper stands still until the server has the comment and the page is left
		for (int i = 0; i < 200 && !new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next().contains(text); i++) {
			Thread.sleep(50);
		}
		// The extra half second gives the answer time to be queued before back() leaves the page.
		Thread.sleep(500);
		main.back();
		main.getSupportFragmentManager().executePendingTransactions();
		// The page must be detached before the idle delivers the late answer, which must not
		// throw.
		assertFalse(session.isAdded());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void introductionShowsTheEventsContent() throws Exception {
		MainActivity main = openEvent(AppRun.start());
		AppRun.eventMenu(main, "Introduction");
		waitPage(main, IntroductionFragment.class);
		assertTrue(served(main, R.id.introduction).contains("Two days of talks"));
		// the page's load timeout message arrives after the page was left
		IntroductionFragment intro = (IntroductionFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AppRun.eventMenu(main, "Schedule");
		waitPage(main, SchedulesFragment.class);
		// The left page's handler gets message 3. The idle delivers it, and the test passes if
		// nothing throws.
		intro.mH.sendEmptyMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeFromAnIncompleteCacheFetchesItsAdsAndRefreshes() throws Exception {
		MainActivity main = openEvent(AppRun.start());
		// the cached home: the first ad not yet on the phone, the second's image not on the
		// server, a third without a link, and no noSurvey
		final File cache = new File(Environment.getExternalStorageDirectory(), "meetme/cache/data/0/1-home.txt");
		// Reads the home JSON that opening the event cached.
		JSONObject home = new JSONObject(FileUtils.readSDFile(cache.getPath()));
		JSONArray ads = home.getJSONArray("ads_list");
		String first = ads.getJSONObject(0).getString("across_image");
		// The second ad gets an image name the server lacks, and the added third ad copies the
		// first's image with no link field.
		ads.getJSONObject(1).put("across_image", first.replace("summit-banner-1", "no-such-banner"));
		ads.put(new JSONObject().put("across_image", first));
		home.remove("noSurvey");
		FileUtils.saveMeetmeCacheData(cache.getName(), home.toString().getBytes());
		// Deleting the first banner's file means it must be fetched again.
		new File(FileUtils.getAddPath() + FileUtils.getNameFromUrl(first)).delete();

		AppRun.eventMenu(main, "Home");
		waitPage(main, HomeFragment.class);
		ViewPager banners = (ViewPager) main.findViewById(R.id.vp);
		// Three cached ads give two banner pages, and no file is written for the image the server
		// lacks.
		assertEquals(2, banners.getAdapter().getCount());
		assertNotNull(((ImageView) banners.getChildAt(0)).getDrawable());
		assertFalse(new File(FileUtils.getAddPath() + "no-such-banner.png").exists());
		// The refresh rewrites the cache with the server's home, which has noSurvey again.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FileUtils.readSDFile(cache.getPath()).contains("noSurvey");
			}
		}));
	}

	@Test
	public void aRecycledHomeRowShowsTheNextSessionsAddress() throws Exception {
		// Row 0 has no place and row 1 has one, so reusing row 0's view for row 1 checks that a
		// recycled row makes its address visible again.
		JSONArray rows = new JSONArray("[{typeName:'', map_name:'', map_addr:'', title:'Break', start_time:'10:00', end_time:'10:30', type:'1'},"
				+ "{typeName:'Talk', map_name:'Hall A', map_addr:'Level 1', title:'Keynote', start_time:'11:00', end_time:'12:00', type:'5'}]");
		Context app = RuntimeEnvironment.getApplication();
		// Both home adapters get the same rows and the same checks.
		for (BaseAdapter rowsAdapter : new BaseAdapter[] { new HomeCurrentEventAdapter(app, rows), new HomeComingEventAdapter(app, rows) }) {
			View row = rowsAdapter.getView(0, null, null);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.homeschedule_mapaddr).getVisibility());
			TextView addr = (TextView) rowsAdapter.getView(1, row, null).findViewById(R.id.homeschedule_mapaddr);
			// The address is map_name then map_addr in brackets: Hall A and Level 1 give "Hall
			// A(Level 1)".
			assertEquals("Hall A(Level 1)", addr.getText().toString());
			assertEquals(View.VISIBLE, addr.getVisibility());
		}
	}

	@Test
	public void keptSessionNoteAndExhibitorAreListedAndRemoved() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		openKeynote(openEvent(main), false);
		// collect keeps the session, note opens AddNoteFragment, and right_button saves the note
		// before returning to the session.
		main.findViewById(R.id.collect).performClick();
		main.findViewById(R.id.note).performClick();
		waitPage(main, AddNoteFragment.class);
		((EditText) main.findViewById(R.id.editText)).setText("Ask about venues");
		main.findViewById(R.id.right_button).performClick();
		waitSession(main, "Alice Moreau");

		AppRun.eventMenu(main, "My schedule");
		waitPage(main, MySchedulesFragment.class);
		tapChild(main, R.id.scheduleexpandlist, "Opening keynote");
		waitSession(main, "Alice Moreau");
		// collect on a kept session removes it, so the keynote is gone from My schedule
		// afterwards.
		main.findViewById(R.id.collect).performClick();
		main.findViewById(R.id.left_button).performClick();
		waitPage(main, MySchedulesFragment.class);
		assertFalse(AppRun.texts(main.findViewById(R.id.scheduleexpandlist)).contains("Opening keynote"));

		AppRun.eventMenu(main, "My notes");
		waitPage(main, NoteFragment.class);
		ListView notes = (ListView) main.findViewById(R.id.noteListView);
		// The note list shows both the note text and the session's place, Level 1.
		assertTrue(AppRun.texts(notes).contains("Ask about venues\n"));
		assertTrue(AppRun.texts(notes).contains("Level 1\n"));

		AppRun.eventMenu(main, "Exhibitors");
		assertTrue(AppRun.waitForText(main, "Devices"));
		// The first pass keeps Tailspin Toys from the full list. The second opens it from My
		// exhibitors, where collect removes it, so the final list lacks it.
		for (Class<?> list : new Class<?>[] { ExhibitorFragment.class, MyExhibitorFragment.class }) {
			waitPage(main, list);
			tapChild(main, R.id.exhibitor_expandlist, "Tailspin Toys");
			waitPage(main, ExhibitorDetailFragment.class);
			assertTrue(AppRun.waitForText(main, "Booth: A12"));
			main.findViewById(R.id.exhibitorDetail_collect).performClick();
			AppRun.eventMenu(main, "My exhibitors");
		}
		waitPage(main, MyExhibitorFragment.class);
		assertFalse(AppRun.texts(main.findViewById(R.id.exhibitor_expandlist)).contains("Tailspin"));
	}

	@Test
	public void commentNeedsTextAndNetwork() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		openKeynote(openEvent(main), false);
		main.findViewById(R.id.send).performClick();
		assertTrue(waitToast("Content can not be empty"));
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		((EditText) main.findViewById(R.id.content)).setText("Offline question");
		main.findViewById(R.id.send).performClick();
		assertTrue(waitToast("No network"));
	}

	@Test
	public void notesAreGroupedByDayAndTheTappedOneIsDeleted() throws Exception {
		MainActivity main = AppRun.start();
		// Notes are listed for the event in EVENT_ID, which is set to 1 to match the notes' mMId.
		StringUtils.setSharedpreferenceData(main, "EVENT_ID", "1");
		MyDataDao dao = new MyDataDao(main);
		// Three notes on two days, inserted out of order: ids 2 and 3 on 2026-01-01 and id 7 on
		// 2026-01-02.
		for (String[] n : new String[][] { { "7", "2026-01-02" }, { "2", "2026-01-01" }, { "3", "2026-01-01" } }) {
			MyScheduleNoteModel m = new MyScheduleNoteModel();
			m.setmMId("1");
			m.setmScheduleId(n[0]);
			m.setScheduleCalendar(n[1]);
			if (n[0].equals("2")) {
				m.setmScheduleMap("Level 1");
				m.setmScheduleAddr("Hall A");
			}
			dao.insertScheduleNote(m);
		}
		main.switchFragment("NoteFragment", 1, "NoteFragment", null);
		waitPage(main, NoteFragment.class);
		ListView notes = (ListView) main.findViewById(R.id.noteListView);
		ListAdapter rows = notes.getAdapter();
		// Five rows: two day headers and three notes, with the 2026-01-02 header at 3 and note 7
		// at 4.
		assertEquals(5, rows.getCount());
		assertEquals("2026-01-02", ((MyScheduleNoteModel) rows.getItem(3)).getScheduleCalendar());
		assertEquals("7", ((MyScheduleNoteModel) rows.getItem(4)).getmScheduleId());
		// a row view drawn for the note with a map, then reused for the note without one
		int withMap = "2".equals(((MyScheduleNoteModel) rows.getItem(1)).getmScheduleId()) ? 1 : 2;
		View row = rows.getView(withMap, null, notes);
		assertEquals("Hall A", ((TextView) row.findViewById(R.id.s_map_detail)).getText().toString());
		// Reusing the map row's view for the other note must clear both place fields.
		rows.getView(3 - withMap, row, notes);
		assertEquals("", ((TextView) row.findViewById(R.id.s_map)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.s_map_detail)).getText().toString());
		// Deleting note 7 also drops its day header, leaving 3 rows and 2 notes in the database.
		rows.getView(4, null, notes).findViewById(R.id.item_right).performClick();
		assertEquals(3, rows.getCount());
		assertEquals(2, dao.findAllScheduleNotes("1").size());
		// the screen's reload keeps the day headers and the delete
		((NoteFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).mH.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		rows = notes.getAdapter();
		assertEquals(3, rows.getCount());
		// Row 1 is the first 2026-01-01 note; deleting it leaves the header and one note.
		rows.getView(1, null, notes).findViewById(R.id.item_right).performClick();
		assertEquals(2, rows.getCount());
		assertEquals(1, dao.findAllScheduleNotes("1").size());
	}

	/** Taps the first event in the events list: its home page and its menu. */
	private static MainActivity openEvent(final MainActivity main) throws Exception {
		// The events list is shown first so that AppRun.openEvent can tap its first event.
		main.switchFragment("EventsFragment", 1, "EventsFragment", null);
		AppRun.openEvent(main);
		waitPage(main, HomeFragment.class);
		return main;
	}

	/** Schedule menu, its days and the keynote's detail. */
	private static void openKeynote(MainActivity main, boolean days) throws Exception {
		AppRun.eventMenu(main, "Schedule");
		waitPage(main, SchedulesFragment.class);
		assertTrue(AppRun.waitForText(main, "Opening keynote"));
		if (days) {
			// next_button and pre_button move a day forward and back; Closing reception is on the
			// next day.
			main.findViewById(R.id.next_button).performClick();
			assertTrue(AppRun.waitForText(main, "Closing reception"));
			main.findViewById(R.id.pre_button).performClick();
			assertTrue(AppRun.waitForText(main, "Opening keynote"));
		}
		tapChild(main, R.id.scheduleexpandlist, "Opening keynote");
		waitSession(main, "Alice Moreau");
	}

	/** Opens the group holding the row that shows this text, and taps the row. */
	private static void tapChild(MainActivity main, int id, String text) throws Exception {
		ExpandableListView list = (ExpandableListView) main.findViewById(id);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Child views are built from the adapter, so rows in collapsed groups are searched
				// too. Only the matching group is expanded, so the child has a flat position.
				if (AppRun.texts(a.getChildView(g, c, false, null, list)).contains(text)) {
					list.expandGroup(g);
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					return;
				}
			}
		}
		// Fails the test when no group holds a row with the text.
		throw new AssertionError("no row " + text);
	}

	/** The session page, once it shows the text and has given its web view an address. */
	private static void waitSession(MainActivity main, String text) throws Exception {
		waitPage(main, ScheduleDetailFragment.class);
		assertTrue(AppRun.waitForText(main, text));
		// Called for its wait only: it returns once the web view has an address.
		AppRun.loadedUrl((WebView) main.findViewById(R.id.scheduleWebview));
	}

	private static void waitPage(final MainActivity main, final Class<?> page) throws Exception {
		assertTrue(page.getSimpleName(), AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				// A fragment whose view is not yet created does not count, so callers can find its
				// views at once.
				return page.isInstance(f) && f.getView() != null;
			}
		}));
	}

	private static boolean waitToast(final String text) throws Exception {
		return AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a newer toast shown before the check hides
				// the expected one.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The page the server gives for the web view's address. */
	private static String served(MainActivity main, int id) throws Exception {
		return AppRun.served((WebView) main.findViewById(id));
	}

	/** The phone's calendar. */
	public static class Calendar extends ContentProvider {
		/**
		 * Created in memory by onCreate, so each provider setup starts with empty tables and only
		 * calendar 1.
		 */
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("create table calendars(_id integer primary key)");
			mDb.execSQL("insert into calendars values(1)");
			// Columns without a declared type accept any value they are given.
			mDb.execSQL("create table events(_id integer primary key, title, description, calendar_id, dtstart integer, dtend, hasAlarm, eventTimezone)");
			mDb.execSQL("create table reminders(_id integer primary key, event_id, method, minutes)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The first path segment names the table, so events URIs read the events table.
			return mDb.query(uri.getPathSegments().get(0), columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row's id is appended to the URI that was passed in.
			return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(uri.getPathSegments().get(0), null, values)));
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return mDb.delete(uri.getPathSegments().get(0), where, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// Updates change nothing and report 0 rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
