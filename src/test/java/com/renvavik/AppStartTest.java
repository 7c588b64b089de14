/*
 * Robolectric tests of start-up, navigation and shared helpers, run on the app's own configuration
 * unless a test passes its own text. The static helpers start or re-create the host activity and
 * keep its controller, so other test classes can pause, stop or rotate it. They then idle the main
 * looper so that posted fragment transactions have run before a screen is looked up.
 */
package com.renvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.text.SpannableStringBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	// the last started app's controller, to pause, stop, resume or re-create it
	static ActivityController<BT_activity_host> controller;

	static BT_activity_host start(){
		controller = Robolectric.buildActivity(BT_activity_host.class).setup();
		// Fragment commits are posted to the main looper, and idling runs them so the home screen
		// is in place when start returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	// re-creates the activity, as a rotation does
	static BT_activity_host rotate(){
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	// starts the app on a configuration of the test's own
	static BT_activity_host start(String configurationText){
		// The configuration is swapped in before the activity is built, so its onCreate shows the
		// first screen of this text.
		renvavik_appDelegate.rootApp = new BT_application(configurationText);
		return start();
	}

	static Fragment currentScreen(BT_activity_host host){
		shadowOf(Looper.getMainLooper()).idle();
		// showScreen places each screen in android.R.id.content, so the fragment found there is
		// the one on top.
		return host.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void startShowsTheHomeScreenWithItsButtons(){
		BT_activity_host host = start();
		BT_fragment home = (BT_fragment) currentScreen(host);
		assertTrue(home instanceof CR_animated_circlemenu);
		assertEquals("home", home.screenItemId);
		// Menu button ids start at 4000. The app's configuration must give exactly three, so 4000
		// to 4002 have backgrounds and 4003 does not exist.
		for(int i = 0; i < 3; i++){
			assertNotNull(host.findViewById(4000 + i).getBackground());
		}
		assertNull(host.findViewById(4003));
	}

	@Test
	public void menuItemOpensTheScreenWithItsItemIdAndBackReturns(){
		BT_activity_host host = start();
		// The tap pushes the next screen with addToBackStack set, so onBackPressed must pop back
		// to the circle menu instead of finishing the activity.
		host.findViewById(4001).performClick();
		BT_fragment second = (BT_fragment) currentScreen(host);
		assertTrue(second instanceof CR_easyForms);
		assertEquals("form", second.screenItemId);
		assertEquals("CR_easyForms", second.fragmentName);

		host.onBackPressed();
		assertTrue(currentScreen(host) instanceof CR_animated_circlemenu);
		assertNotNull(host.findViewById(4001));
	}

	@Test
	public void coreRules() throws Exception{
		JSONObject json = new JSONObject("{\"count\":3,\"name\":\"x\"}");
		// A Spannable value such as typed text must read back through its toString as plain text,
		// and a number must read back as its text, "3".
		json.put("typed", new SpannableStringBuilder("typed text"));
		assertEquals("fallback", BT_strings.getJsonPropertyValue(json, "missing", "fallback"));
		assertEquals("3", BT_strings.getJsonPropertyValue(json, "count", ""));
		assertEquals("typed text", BT_strings.getJsonPropertyValue(json, "typed", ""));

		// "clear" is Color.TRANSPARENT, 0. Six hex digits get alpha FF, and eight digits keep
		// their own alpha, here 80.
		assertEquals(0, BT_color.getColorFromHexString("clear"));
		assertEquals(0xFF0099CC, BT_color.getColorFromHexString("#0099CC"));
		assertEquals(0x800099CC, BT_color.getColorFromHexString("#800099CC"));

		renvavik_appDelegate.rootApp.setCurrentScreenData(renvavik_appDelegate.rootApp.getScreenDataByItemNickname("Quiz"));
		// Every "[itemId]" marker, not just the first, is replaced with the current screen's id,
		// which for the nickname Quiz is "quiz".
		assertEquals("http://h/quiz/data?id=quiz", BT_strings.mergeBTVariablesInString("http://h/[itemId]/data?id=[itemId]"));

		assertEquals("", BT_strings.getPrefString("neverSet"));
		BT_strings.setPrefString("set", "a,,b");
		assertEquals("a,,b", BT_strings.getPrefString("set"));

		assertNotNull(BT_fileManager.getDrawableByName("cr_save.png"));
		assertNull(BT_fileManager.getDrawableByName("no_such_image.png"));
		assertTrue(BT_fileManager.doesProjectAssetExist("BT_Docs", "quiz.txt"));
		assertTrue(!BT_fileManager.doesProjectAssetExist("BT_Docs", "none.txt"));
	}
}
