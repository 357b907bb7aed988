/*
 * Robolectric tests of the event menu's Maps, Documents, Scan and Photo wall rows. Each test
 * drives MainActivity through AppRun, then checks files written to the map and PDF directories,
 * intents the activity started, toasts, dialogs and the photo wall's WebView. Robolectric records
 * started activities without launching them, so the tests take intents from getNextStartedActivity
 * or getNextStartedActivityForResult and build the target activity themselves. Those queues are
 * consumed in order, so the order of clicks and reads matters. The helpers share the work:
 * openEventMenu opens an event and one menu row, tapRow polls a list until a row shows a text and
 * clicks it, and writePng draws the images that stand for camera or gallery pictures.
 */
package com.privetia.meetme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privetia.meetme.activity.MipcaActivityCapture;
import com.privetia.meetme.activity.PicturesDetailsActivity;
import com.privetia.meetme.map.poisearch.PoiKeywordSearchActivity;
import com.privetia.meetme.seebigpic.ImagePagerActivity;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-19, 21: maps, documents, scan, photo wall (event menu 207, 208, 209, 211). */
@RunWith(RobolectricTestRunner.class)
public class EventMediaTest {

	@Test
	public void mapDownloadsZoomsAndSearchesItsAddress() throws Exception {
		final MainActivity main = AppRun.start();
		openEventMenu(main, "Maps");
		tapRow(main, R.id.mapListView, "Main Auditorium");
		// The map counts as shown only once its ImageView exists, holds a drawable and has been
		// laid out with a non-zero width, so the image matrix read below is the fitted one.
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView map = (ImageView) main.findViewById(R.id.mapImage);
				return map != null && map.getDrawable() != null && map.getWidth() > 0;
			}
		}));
		// The finished download must leave the PNG under this name in the map directory.
		assertTrue(new File(FileUtils.getMapDirPath() + "summit-auditorium.png").isFile());
		// a double tap zooms in twice
		ImageView map = (ImageView) main.findViewById(R.id.mapImage);
		// fit is the X scale after the image was fitted to the view, read through the scale
		// helper.
		float fit = scale(map.getImageMatrix());
		long t = SystemClock.uptimeMillis();
		// Down and up at 50,50 form the first tap; the second down comes 150 ms after the first.
		// The assertion runs right after that second down, with no second up sent.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// The scale must double from the fitted one, for example 0.5 becoming 1.0, within 0.001.
		assertEquals(2 * fit, scale(map.getImageMatrix()), 0.001f);

		// The title bar's right button asks for the POI search. Its intent is given to a
		// PoiKeywordSearchActivity built here, because Robolectric does not start it.
		main.findViewById(R.id.right_button).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		Activity poi = Robolectric.buildActivity(PoiKeywordSearchActivity.class, search).setup().get();
		// The search screen must show the map's address text.
		assertTrue(AppRun.texts(poi.getWindow().getDecorView()).contains("Level 1"));
	}

	@Test
	public void leavingTheMapsWhileAMapDownloadsOpensNoMap() throws Exception {
		final MainActivity main = AppRun.start();
		openEventMenu(main, "Maps");
		// The map download is started and the screen left at once for News, before the file
		// arrives.
		tapRow(main, R.id.mapListView, "Exhibition Hall");
		AppRun.eventMenu(main, "News");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the download finishes in the background.
				return new File(FileUtils.getMapDirPath() + "summit-hall.png").isFile();
			}
		}));
		assertTrue(AppRun.waitForText(main, "Registration desk opens at 08:00"));
		// After the download has completed, the News page stays and no map image view was put
		// back.
		assertTrue(main.findViewById(R.id.mapImage) == null);
	}

	@Test
	public void documentDownloadsToThePhoneAndOpens() throws Exception {
		final MainActivity main = AppRun.start();
		openEventMenu(main, "Documents");
		assertTrue(AppRun.waitForText(main, "Summit programme"));
		// one header a category
		assertTrue(AppRun.texts(main.findViewById(R.id.pdfListView)).matches("(?s).*Programme.*Slides.*"));
		tapRow(main, R.id.pdfListView, "Summit programme");
		// A one-element array lets the anonymous Callable hand out the intent.
		// getNextStartedActivity removes what it returns, so the intent is kept the first time it
		// is non-null.
		final Intent[] open = new Intent[1];
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				open[0] = shadowOf(main).getNextStartedActivity();
				return open[0] != null;
			}
		}));
		assertTrue(new File(FileUtils.getPdfDirPath() + "summit-programme.pdf").isFile());
		// The intent that opens the PDF is given to MuPDFActivity, which must show the file name.
		Activity pdf = Robolectric.buildActivity(MuPDFActivity.class, open[0]).setup().get();
		assertTrue(AppRun.texts(pdf.getWindow().getDecorView()).contains("summit-programme.pdf"));
	}

	@Test
	public void scanReturnsTheCodesText() throws Exception {
		MainActivity main = AppRun.start();
		AppRun.join(main);
		// The app menu's Events row opens the events list as a logged-in user.
		tapRow(main, R.id.listView, "Events");
		openEventMenu(main, "Scan");
		// The QR frame is written before the scan screen starts.
		writeFrame("meetme-checkin-42");
		final Activity capture = startCapture(main);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The scan screen is expected to finish itself once it has decoded the frame.
				return capture.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The decoded text is returned in the result intent's "result" extra.
		assertEquals("meetme-checkin-42", shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void photoWallOpensOneLargeAndShowsAnUploadedPhoto() throws Exception {
		final MainActivity main = AppRun.start();
		AppRun.join(main);
		tapRow(main, R.id.listView, "Events");
		openEventMenu(main, "Photo wall");
		// the page's photo links call the app's interface (a page can reach annotated methods only)
		WebView wall = (WebView) main.findViewById(R.id.pictures_webview);
		// The greedy leading .* backtracks from the end, so this takes the quoted argument of the
		// last HtmlAppPhotoView(' call in the page. If there is no call, replaceAll returns the
		// page unchanged.
		String photo = page(main).replaceAll("(?s).*HtmlAppPhotoView\\('([^']*)'.*", "$1");
		// The interface object registered on the WebView under this name is called by reflection,
		// as the page's script would call it.
		Object js = shadowOf(wall).getJavascriptInterface("AndroidWebAppInterface");
		Method view = js.getClass().getMethod("HtmlAppPhotoView", String.class);
		assertTrue(view.isAnnotationPresent(JavascriptInterface.class));
		view.invoke(js, photo);
		// Runs what the call posted to the main thread, so the large-picture intent is queued
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		final Activity large = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup pager = (ViewGroup) large.findViewById(R.id.pager);
				// The pager's first page must get a drawable for the chosen photo.
				return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
			}
		}));

		// take a photo with the camera and upload it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.right_button).performClick();
		// Clicks the chooser dialog's row whose text is the current_Photo string.
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.current_Photo));
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		// The camera intent names the file to write in EXTRA_OUTPUT, and a blank 200x200 PNG is
		// written there.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(new File(shot.getPath()), null);
		// RESULT_OK with null data is delivered back to the activity, as a camera that wrote to
		// EXTRA_OUTPUT answers.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		final String uid = StringUtils.getSharedpreferenceData(main, "UID");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A photo whose name carries -u<uid>- in the served page is taken as this user's
				// upload.
				return page(main).contains("-u" + uid + "-");
			}
		}));
	}

	@Test
	public void photoWallKeepsOtherSitesOutTakesEmptyOrFileAnswersAndShowsTheLogo() throws Exception {
		final MainActivity main = AppRun.start();
		AppRun.join(main);
		tapRow(main, R.id.listView, "Events");
		openEventMenu(main, "Photo wall");
		// the wall comes over https; its own pages load in the web view that has the app's
		// interface, another site opens outside it
		WebView wall = (WebView) main.findViewById(R.id.pictures_webview);
		// The wall's address must be https on the photo host.
		String own = AppRun.loadedUrl(wall);
		assertTrue(own.startsWith("https://photos.example/"));
		WebViewClient client = shadowOf(wall).getWebViewClient();
		// Another site is passed to the client. The WebView keeps its own page, and the address is
		// sent in a started intent instead.
		client.shouldOverrideUrlLoading(wall, "https://www.example.org/");
		assertEquals(own, shadowOf(wall).getLastLoadedUrl());
		assertEquals("https://www.example.org/", shadowOf(main).getNextStartedActivity().getDataString());
		// An address of the wall itself, here with &page=2, loads in the WebView.
		client.shouldOverrideUrlLoading(wall, own + "&page=2");
		assertEquals(own + "&page=2", shadowOf(wall).getLastLoadedUrl());

		// a camera app that answers with an empty intent, then a gallery that answers with a file
		final String uid = StringUtils.getSharedpreferenceData(main, "UID");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// i is 1 for the camera, answering with an empty Intent, and 2 for the gallery, answering
		// with the picked file's Uri as data.
		for (int i = 1; i <= 2; i++) {
			main.findViewById(R.id.right_button).performClick();
			tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
					main.getString(i == 1 ? R.string.current_Photo : R.string.current_Gallery));
			ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
			File shot = i == 1 ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
					: new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
			writePng(shot, null);
			shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK,
					i == 1 ? new Intent() : new Intent().setData(Uri.fromFile(shot)));
			final int uploads = i;
			assertTrue(AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Splitting on this user's photo call gives one more piece than there are
					// calls. After the i-th upload, more than i pieces means at least i uploads,
					// for example three pieces after the second.
					return page(main).split("HtmlAppPhotoView\\('[^']*-u" + uid + "-").length > uploads;
				}
			}));
		}

		// the picture details screen shows the event's logo
		Activity details = Robolectric.buildActivity(PicturesDetailsActivity.class).setup().get();
		final ImageView logo = (ImageView) details.findViewById(R.id.signup_img_icon);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any drawable not created from event_logo_default passes, so the logo must have
				// been replaced.
				return shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.event_logo_default;
			}
		}));
	}

	@Test
	public void scanAsksALoggedOutUserToLogInAndSaysWhenTheFrameHasNoCode() throws Exception {
		final MainActivity main = AppRun.start();
		openEventMenu(main, "Scan");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A logged-out user's Scan leads to the page with the gotoRegist button.
				return main.findViewById(R.id.gotoRegist) != null;
			}
		}));

		AppRun.join(main);
		tapRow(main, R.id.listView, "Events");
		openEventMenu(main, "Scan");
		// A null text writes an all-white frame with no code in it.
		writeFrame(null);
		Activity capture = startCapture(main);
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The no-code message is shown as a toast.
				return main.getString(R.string.scan_no_code).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// The scan screen stays open so the user can try again.
		assertFalse(capture.isFinishing());
	}

	@Test
	public void withoutNetworkAMapIsNotFetchedAndNoPhotoIsTaken() throws Exception {
		final MainActivity main = AppRun.start();
		openEventMenu(main, "Maps");
		// The network is dropped after the Maps list has loaded, so only the tap on a map meets
		// the missing network.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tapRow(main, R.id.mapListView, "Exhibition Hall");
		// The toast is read right after the tap, with no wait, so the check is made at tap time.
		assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		// exists() rather than isFile(), so not even a directory of that name may be left.
		assertFalse(new File(FileUtils.getMapDirPath() + "summit-hall.png").exists());

		// Clears the earlier toast, so the next check cannot pass on it.
		ShadowToast.reset();
		tapRow(main, R.id.menuListView, "Photo wall");
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is kept before the right button is clicked.
		Dialog shown = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.right_button).performClick();
		assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		// The same dialog still being the latest means no photo source chooser was opened.
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	/** Opens the first event from the events list, then the event menu row with the text. */
	private static void openEventMenu(final MainActivity main, String row) throws Exception {
		// Idling the main looper runs the work the menu click posted, so the row's page exists
		// before the caller goes on.
		AppRun.openEvent(main);
		AppRun.eventMenu(main, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row that shows the text (rows counted with the list's header), once loaded. */
	private static void tapRow(final MainActivity main, final int listId, final String text) throws Exception {
		// The arrays let the Callable hand out the position and the row it found.
		final int[] pos = { -1 };
		final View[] row = new View[1];
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(listId);
				// The list and its adapter are checked on each poll because they may not exist
				// yet. Every row is built fresh with getView and no recycled view, so rows off
				// screen are searched too.
				for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					row[0] = list.getAdapter().getView(i, null, list);
					if (AppRun.texts(row[0]).contains(text)) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		}));
		((ListView) main.findViewById(listId)).performItemClick(row[0], pos[0], 0);
	}

	/** Opens the scan screen the event menu asked for. */
	private static Activity startCapture(MainActivity main) {
		Intent scan;
		// Intents started before the scan one, such as those from opening the event, are taken off
		// the queue and skipped.
		do {
			scan = shadowOf(main).getNextStartedActivity();
		} while (!scan.getComponent().getClassName().equals(MipcaActivityCapture.class.getName()));
		return Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
	}

	/** The camera stand-in's frame: the QR code of the text, or a blank picture. */
	private static void writeFrame(String text) throws Exception {
		// The frame is written to meetme/camera/frame.png under external storage.
		writePng(new File(Environment.getExternalStorageDirectory(), "meetme/camera/frame.png"), text);
	}

	private static void writePng(File file, String qrText) throws Exception {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// The QR matrix is encoded at 200x200, the image's size, so each pixel maps to one matrix
		// cell.
		BitMatrix qr = qrText == null ? null : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 200, 200);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Set cells are black (0) and all others white (0xffffff); a null text leaves the
				// whole image white.
				img.setRGB(x, y, qr != null && qr.get(x, y) ? 0 : 0xffffff);
			}
		}
		// The parent directories are created so ImageIO can write the file into them.
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
	}

	private static void tapText(View view, String text) {
		// The search is depth first and does not stop, so every TextView whose whole text equals
		// the given one is clicked.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tapText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The page the photo wall's WebView loaded last (Robolectric runs no page). */
	private static String page(MainActivity main) throws Exception {
		// The page text comes from AppRun.served, since the WebView here runs no page.
		return AppRun.served((WebView) main.findViewById(R.id.pictures_webview));
	}

	private static float scale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		// The matrix has nine values, and MSCALE_X is its horizontal scale.
		return v[Matrix.MSCALE_X];
	}
}
