/*
 * Robolectric tests of the form screen against a local HTTP server started before, and stopped
 * after, each test. The server records the path and body of the last request and can be held on a
 * latch to act slow. It answers /rows paths with the rows field and all others with "thanks",
 * using the status field as its response code. config builds a one-screen form with three fields,
 * and withDataURL adds a data URL carrying the [itemId] marker. The tests use menu items 1 to
 * refresh, 2 to save, 3 to open and 4 to submit.
 */
package com.renvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EasyFormsTest {

	private HttpServer server;
	/**
	 * These fields are volatile because the server's handler runs on its own threads while the
	 * test thread reads and sets them.
	 */
	private volatile String rows = "";
	private volatile String lastPath = "";
	private volatile String posted = "";
	private volatile CountDownLatch hold = null;
	private volatile boolean answered = false;
	private volatile int status = 200;

	@Before
	public void startServer() throws Exception{
		// Port 0 lets the system choose a free port, which config reads back through
		// server.getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastPath = exchange.getRequestURI().getPath();
			posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try{
				if(hold != null){
					// When a latch is set, the answer waits up to five seconds until the test
					// counts it down, so the test can see that the screen does not block on the
					// request.
					hold.await(5, TimeUnit.SECONDS);
				}
			}catch(InterruptedException e){
			}
			answered = true;
			byte[] body = (lastPath.startsWith("/rows") ? rows : "thanks").getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, so an empty rows string gives an
			// empty response, which the download-failure test relies on.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer(){
		server.stop(0);
	}

	private String config(String dataURL){
		return "{\"BT_screens\":[{\"itemId\":\"form\",\"itemType\":\"CR_easyForms\",\"headerText\":\"Contact us\","
				+ "\"scriptURL\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/submit\"," + dataURL
				+ "\"childItems\":[{\"titleText\":\"Name\",\"fieldName\":\"name\"},"
				+ "{\"titleText\":\"City\",\"fieldName\":\"city\",\"defaultValue\":\"Reykjavik\"},"
				+ "{\"titleText\":\"Secret\",\"fieldName\":\"secret\",\"hideField\":\"1\",\"cellHeightIphone\":\"90\"}]}]}";
	}

	private String withDataURL(){
		return config("\"dataURL\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/rows/[itemId]\",");
	}

	private static ListView list(BT_activity_host host){
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) host.findViewById(R.id.listView);
	}

	private static EditText field(BT_activity_host host, int row){
		return (EditText) list(host).getChildAt(row).findViewById(R.id.textField);
	}

	private static String label(BT_activity_host host, int row){
		return ((TextView) list(host).getChildAt(row).findViewById(R.id.label)).getText().toString();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException{
		// Polls up to 250 times, 20 ms apart, about five seconds in all, idling the main looper
		// each time so results posted from background work reach the views. The final assert makes
		// a timeout fail.
		for(int i = 0; i < 250 && !condition.getAsBoolean(); i++){
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void save(BT_activity_host host, String name){
		// Menu item 2 opens the save dialog, whose name field is filled before its positive button
		// is pressed.
		assertTrue(shadowOf(host).clickMenuItem(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.saveAsFileName)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsShowTheirLabelsDefaultsAndHeader(){
		BT_activity_host host = AppStartTest.start(config(""));
		assertEquals("Contact us", ((TextView) host.findViewById(R.id.headerView)).getText().toString());
		assertEquals(3, list(host).getChildCount());
		assertEquals("Name", label(host, 0));
		assertEquals("City", label(host, 1));
		assertEquals("Reykjavik", field(host, 1).getText().toString());
		// hideField "1" must hide the row's text field, and cellHeightIphone "90" must set the row
		// height to 90.
		assertEquals(View.INVISIBLE, field(host, 2).getVisibility());
		assertEquals(90, list(host).getChildAt(2).getLayoutParams().height);

		Menu menu = shadowOf(host).getOptionsMenu();
		// Refresh, item 1, must be missing when the form has no data URL, while save, open and
		// submit are always there.
		assertNull(menu.findItem(1));
		assertNotNull(menu.findItem(2));
		assertNotNull(menu.findItem(3));
		assertNotNull(menu.findItem(4));

		// values typed before another activity came up stay
		field(host, 0).setText("Ann");
		// Typed values must survive a pause, stop, restart and resume of the activity.
		AppStartTest.controller.pause().stop().restart().start().resume();
		assertEquals("Ann", field(host, 0).getText().toString());
	}

	@Test
	public void saveWritesTheValuesAndListsTheNameOnce() throws Exception{
		BT_activity_host host = AppStartTest.start(config(""));
		field(host, 0).setText("Ann");

		assertTrue(shadowOf(host).clickMenuItem(2));
		Calendar today = Calendar.getInstance();
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.saveAsFileName);
		// The default save name is month-day-year built from Calendar, with the zero-based month
		// as Calendar gives it.
		assertEquals(today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH) + "-" + today.get(Calendar.YEAR), name.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		save(host, "Trip");
		// Saving as Trip on the screen with id "form" writes the file Trip_form to the app's files
		// as JSON. It holds each field name with its value, including defaults the user never
		// changed.
		String saved = new String(Files.readAllBytes(new File(host.getFilesDir(), "Trip_form").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("\"name\":\"Ann\"") && saved.contains("\"city\":\"Reykjavik\""));
		// Saved names are kept in the preference savedFiles_form, joined by ",,". A name that
		// differs only in case is not added again, so TRIP leaves a single entry.
		assertEquals("Trip", BT_strings.getPrefString("savedFiles_form"));

		save(host, "TRIP");
		assertEquals("Trip", BT_strings.getPrefString("savedFiles_form"));
		save(host, "Home");
		assertEquals("Trip,,Home", BT_strings.getPrefString("savedFiles_form"));
	}

	@Test
	public void openFillsTheFieldsFromTheChosenFile(){
		BT_activity_host host = AppStartTest.start(config(""));
		field(host, 0).setText("Ann");
		save(host, "Trip");
		field(host, 0).setText("Zed");
		field(host, 1).setText("Oslo");

		assertTrue(shadowOf(host).clickMenuItem(3));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The open dialog lists saved names in the order they were saved. Picking one refills
		// every field from that file, undoing both later edits.
		assertEquals("Trip", shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(0);
		assertEquals("Ann", field(host, 0).getText().toString());
		assertEquals("Reykjavik", field(host, 1).getText().toString());

		// a name with a slash
		field(host, 0).setText("Zed");
		// A name containing a slash must still save, and open as the second entry.
		save(host, "12/24");
		field(host, 0).setText("Bob");
		assertTrue(shadowOf(host).clickMenuItem(3));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Zed", field(host, 0).getText().toString());
	}

	@Test
	public void submitPostsTheFilledFieldsUrlEncodedAndShowsAFailure() throws Exception{
		BT_activity_host host = AppStartTest.start(config(""));
		field(host, 0).setText("Ann");
		field(host, 1).setText("New York");
		// the screen does not wait for a slow server
		hold = new CountDownLatch(1);
		assertTrue(shadowOf(host).clickMenuItem(4));
		// The menu click must return while the server is still held, so the post runs off the main
		// thread.
		assertFalse(answered);
		hold.countDown();
		waitFor(() -> answered);
		assertEquals("/submit", lastPath);
		// Values are form-encoded, with a space sent as "+". The empty hidden field is not sent.
		assertEquals("name=Ann&city=New+York", posted);

		status = 500;
		assertTrue(shadowOf(host).clickMenuItem(4));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(host.getString(R.string.errorTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A 500 answer must show the error alert with the status code in its message.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("500"));
	}

	@Test
	public void refreshDownloadsCachesAndShowsTheRows() throws Exception{
		rows = "{\"childItems\":[{\"titleText\":\"First\",\"fieldName\":\"first\"}]}";
		BT_activity_host host = AppStartTest.start(withDataURL());
		waitFor(() -> list(host).getChildCount() == 1 && label(host, 0).equals("First"));
		assertNotNull(shadowOf(host).getOptionsMenu().findItem(1));

		rows = "{\"childItems\":[{\"titleText\":\"Email\",\"fieldName\":\"email\",\"defaultValue\":\"a@b.is\"},"
				+ "{\"titleText\":\"Phone\",\"fieldName\":\"phone\"}]}";
		assertTrue(shadowOf(host).clickMenuItem(1));
		waitFor(() -> list(host).getChildCount() == 2);
		// The [itemId] marker in the data URL is replaced with the screen's id, giving /rows/form.
		assertEquals("/rows/form", lastPath);
		assertEquals("a@b.is", field(host, 0).getText().toString());
		// The downloaded text must be cached unchanged as form_screenData.txt.
		assertEquals(rows, BT_fileManager.readTextFileFromCache("form_screenData.txt"));
	}

	@Test
	public void downloadBranches() throws Exception{
		rows = "{\"childItems\":[{\"titleText\":\"Cached\",\"fieldName\":\"cached\"}]}";
		BT_activity_host host = AppStartTest.start(withDataURL());
		waitFor(() -> list(host).getChildCount() == 1);

		// an empty download keeps the rows and shows the alert
		rows = "";
		assertTrue(shadowOf(host).clickMenuItem(1));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& host.getString(R.string.errorDownloadingData).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// An empty download must show errorDownloadingData and keep the earlier rows on screen.
		assertEquals("Cached", label(host, 0));

		// the next start uses the cached copy, not the server
		rows = "{\"childItems\":[{\"titleText\":\"New\",\"fieldName\":\"new\"}]}";
		lastPath = "";
		BT_activity_host again = AppStartTest.start(withDataURL());
		assertEquals("Cached", label(again, 0));
		// A new start with a cached copy must show that copy and make no request, which lastPath
		// staying "" proves.
		assertEquals("", lastPath);
	}
}
