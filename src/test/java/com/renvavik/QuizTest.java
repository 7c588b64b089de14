/*
 * Robolectric tests drive the quiz screen through a whole run: questions are built from JSON
 * strings, answered by clicking their buttons, moved on by advancing the main looper, and finished
 * through the results buttons. Each test builds a configuration with screens() and quiz(), starts
 * it with AppStartTest.start, and fetches the live screen through AppStartTest.currentScreen
 * before checking views. Delays between questions and before explanation alerts run on simulated
 * time via wait(). The loading test sleeps in real time instead, because questions and images come
 * from a local HTTP server. The tests check button colors, sounds, the share intent, alerts and
 * which screen is shown next.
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
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * Q1 and Q2 leave their question object open, so each use can append more fields before adding
	 * the closing brace.
	 */
	private static final String Q1 = "{\"questionText\":\"What is 2 + 2?\",\"correctAnswerText\":\"4\","
			+ "\"incorrectText1\":\"3\",\"incorrectText2\":\"5\",\"incorrectText3\":\"22\"";
	private static final String Q2 = "{\"questionText\":\"Closest planet to the sun?\",\"correctAnswerText\":\"Mercury\","
			+ "\"incorrectText1\":\"Venus\",\"incorrectText2\":\"Mars\",\"incorrectText3\":\"Earth\"";

	/**
	 * The settings string must end with a comma because it is spliced in just before childItems;
	 * questions is a comma-joined list of closed question objects and may be empty.
	 */
	private static String quiz(String settings, String questions){
		return "{\"itemId\":\"quiz\",\"itemType\":\"NAD_advanced_quiz\",\"itemNickname\":\"Quiz\"," + settings
				+ "\"childItems\":[" + questions + "]}";
	}

	/**
	 * The tests find the first item given here showing right after start, unless it is a menu that
	 * opens the quiz.
	 */
	private static String screens(String... screens){
		return "{\"BT_screens\":[" + String.join(",", screens) + "]}";
	}

	/**
	 * The home screen's only child loads the quiz; the tests open it by clicking the view with id
	 * 4000.
	 */
	private static final String MENU = "{\"itemId\":\"home\",\"itemType\":\"CR_animated_circlemenu\",\"childItems\":[{\"loadScreenWithItemId\":\"quiz\"}]}";

	/**
	 * Only a visible button with exactly this text matches, so hidden buttons left over with an
	 * old label are skipped. The AssertionError also lets a bare call act as a check that a button
	 * is present.
	 */
	private static Button button(BT_activity_host host, String text){
		NAD_advanced_quiz quiz = (NAD_advanced_quiz) AppStartTest.currentScreen(host);
		for(Button b : quiz.buttonArray){
			if(b.getText().toString().equals(text) && b.getVisibility() == View.VISIBLE){
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static String text(BT_activity_host host, int id){
		AppStartTest.currentScreen(host);
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes the background is a ColorDrawable; any other background fails the cast.
	 */
	private static int color(Button b){
		return ((ColorDrawable) b.getBackground()).getColor();
	}

	/**
	 * Moves the main looper's clock forward and runs the tasks that come due; wait(0) runs only
	 * tasks already due.
	 */
	private static void wait(int seconds){
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void playToTheEnd(){
		// Gives every sound source a 200 ms duration and no preparation delay, so the correct and
		// incorrect sounds can load and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Four answers, 5 points each, a 1 second delay, and a pass at 50 percent; only Q1 has an
		// image.
		BT_activity_host host = AppStartTest.start(screens(quiz("\"number_of_answers\":\"4\",\"points_per\":\"5\","
				+ "\"delay_between_questions\":\"1\",\"show_correct_answers\":\"1\",\"show_incorrect_answers\":\"1\","
				+ "\"enablePassingScore\":\"1\",\"passing_score\":\"50\",\"correct_sound\":\"correct.wav\",\"incorrect_sound\":\"incorrect.wav\",",
				Q1 + ",\"isImageIncluded\":\"1\",\"ImageNameIphoneLandscape\":\"cr_open.png\"}," + Q2 + "}")));
		NAD_advanced_quiz quiz = (NAD_advanced_quiz) AppStartTest.currentScreen(host);
		assertEquals("What is 2 + 2?", text(host, R.id.questionText));
		assertEquals("1 of 2", text(host, R.id.questionNumberLabel));
		// Each of Q1's four answers must sit on a visible button; the fifth button stays hidden.
		for(String answer : new String[]{"3", "4", "5", "22"}){
			button(host, answer);
		}
		assertEquals(View.GONE, quiz.buttonArray[4].getVisibility());
		ImageView image = (ImageView) host.findViewById(R.id.questionImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(R.drawable.cr_open, shadowOf(image.getDrawable()).getCreatedFromResId());

		Button right = button(host, "4");
		right.performClick();
		// A second click in the same question changes nothing: the score stays 5 and the "3"
		// button stays white.
		button(host, "3").performClick();
		assertEquals("5", text(host, R.id.scoreView));
		assertEquals(0xFF00FF00, color(right));
		assertEquals(0xFFFFFFFF, color(button(host, "3")));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(quiz.soundPlayerCorrect).getState());
		// The question stays on screen during the 1 second delay.
		assertEquals("What is 2 + 2?", text(host, R.id.questionText));

		// another activity comes up and goes: the quiz goes on, with its sounds
		AppStartTest.controller.pause().stop().restart().start().resume();
		wait(1);
		assertEquals("Closest planet to the sun?", text(host, R.id.questionText));
		assertEquals("2 of 2", text(host, R.id.questionNumberLabel));
		// The timer reads minutes:seconds and is still under ten seconds.
		assertTrue(text(host, R.id.timerView).matches("0:0\\d"));
		Button wrong = button(host, "Venus");
		wrong.performClick();
		// The clicked wrong answer turns red, and because correct answers are shown, "Mercury"
		// turns green.
		assertEquals(0xFFFF0000, color(wrong));
		assertEquals(0xFF00FF00, color(button(host, "Mercury")));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(quiz.soundPlayerIncorrect).getState());

		wait(1);
		String results = text(host, R.id.questionText);
		// One of two answers is right at 5 points each, so Points is 5 and Percent is 1/2 = 50.00,
		// which reaches passing_score 50 and gives Passed.
		assertTrue(results, results.contains("Answers: 1 / 2\nPoints: 5\nElapsed Time: 0:0"));
		assertTrue(results, results.endsWith("Percent: 50.00\nResult: Passed\n"));
		assertEquals("Quiz Complete", text(host, R.id.scoreView));
		button(host, "Try Again");
		button(host, "Continue");
		button(host, "Quit");
		// The finish menu uses three buttons, so the fourth stays hidden.
		assertEquals(View.GONE, quiz.buttonArray[3].getVisibility());
	}

	@Test
	public void explanationAlertAfterAWrongAnswerAndTheExplanationScreen(){
		// Explanation fields are appended to each open question object, and the string closes it.
		String explained = ",\"exp_screen_enable\":\"1\",\"exp_screen_text\":\"Because.\",\"expScreenNicknameId\":\"explain\"}";
		String config = screens(
				quiz("\"delay_between_questions\":\"1\",\"enableWrongAnswerExplanation\":\"1\",", Q1 + explained + "," + Q2 + explained),
				"{\"itemId\":\"explain\",\"itemType\":\"CM_anUserEvent\"}");
		BT_activity_host host = AppStartTest.start(config);
		// a right answer goes straight on
		button(host, "4").performClick();
		wait(1);
		// After a right answer the delay passes with no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Closest planet to the sun?", text(host, R.id.questionText));

		button(host, "Mars").performClick();
		wait(1);
		// After a wrong answer the explanation alert appears while the question is still showing;
		// Q2 is the last question, so its positive button leads to the results.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Because.", shadowOf(alert).getMessage());
		assertEquals("Closest planet to the sun?", text(host, R.id.questionText));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(text(host, R.id.questionText).contains("Answers: 1 / 2"));

		((NAD_advanced_quiz) AppStartTest.currentScreen(host)).showBigAlert();
		assertEquals("explain", ((BT_fragment) AppStartTest.currentScreen(host)).screenItemId);

		// the alert comes back after a rotation, and its Continue goes on with the quiz
		host = AppStartTest.start(config);
		button(host, "3").performClick();
		wait(1);
		host = AppStartTest.rotate();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Because.", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("What is 2 + 2?", text(host, R.id.questionText));
	}

	@Test
	public void finishOptions(){
		// No delay, a share text and URL, and a reward screen to offer on the finish menu.
		String finishing = "\"delay_between_questions\":\"0\",\"enableShareViaAndy\":\"1\",\"andyText\":\"Beat that\","
				+ "\"andyURL\":\"http://example.com/quiz\",\"show_reward\":\"1\",\"reward_screen_nicknameID\":\"reward\",";
		BT_activity_host host = AppStartTest.start(screens(MENU, quiz(finishing + "\"finishedScreenId\":\"finish\",", Q1 + "}"),
				"{\"itemId\":\"reward\",\"itemType\":\"CM_anUserEvent\"}", "{\"itemId\":\"finish\",\"itemType\":\"CM_anUserEvent\"}"));
		host.findViewById(4000).performClick();
		button(host, "4").performClick();
		// Runs the zero-delay step to the results.
		wait(0);
		String results = text(host, R.id.questionText);

		// Share Score starts a chooser that wraps a SEND intent; its text is the results, then
		// andyText, then andyURL, each on a new line.
		button(host, "Share Score").performClick();
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(results + "\nBeat that\nhttp://example.com/quiz", send.getStringExtra(Intent.EXTRA_TEXT));
		// Once the host comes back from the share, the results are still shown.
		AppStartTest.controller.pause().stop().restart().start().resume();
		assertEquals(results, text(host, R.id.questionText));

		button(host, "Show Reward").performClick();
		assertEquals("reward", ((BT_fragment) AppStartTest.currentScreen(host)).screenItemId);
		host.onBackPressed();

		// Each round from here answers the single question again, then takes a different finish
		// button.
		button(host, "3").performClick();
		wait(0);
		// With finishedScreenId set, Continue opens that screen.
		button(host, "Continue").performClick();
		assertEquals("finish", ((BT_fragment) AppStartTest.currentScreen(host)).screenItemId);
		host.onBackPressed();

		button(host, "22").performClick();
		wait(0);
		// Try Again starts over at the first question.
		button(host, "Try Again").performClick();
		assertEquals("What is 2 + 2?", text(host, R.id.questionText));
		assertEquals("1 of 1", text(host, R.id.questionNumberLabel));

		button(host, "4").performClick();
		wait(0);
		// Quit goes back to the menu that opened the quiz.
		button(host, "Quit").performClick();
		assertTrue(AppStartTest.currentScreen(host) instanceof CR_animated_circlemenu);

		// with neither reward nor finish screen, Continue opens the home screen
		host = AppStartTest.start(screens(MENU, quiz("\"delay_between_questions\":\"0\",", Q1 + "}")));
		host.findViewById(4000).performClick();
		button(host, "3").performClick();
		wait(0);
		button(host, "Continue").performClick();
		assertEquals("home", ((BT_fragment) AppStartTest.currentScreen(host)).screenItemId);
	}

	@Test
	public void loadingTheQuestions() throws Exception{
		// from an http dataURL, with a downloaded image, fewer questions and answers per question
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Each question limits itself to two answers and loads its image from the local server.
		String question = Q1 + ",\"number_of_answers\":\"2\",\"isImageIncluded\":\"1\",\"imageURLSmallDevice\":\"" + base + "/q1.png\"}";
		// The list holds two copies of the question; number_of_questions of 1 shows only one of
		// them.
		byte[] questions = ("{\"childItems\":[" + question + "," + question + "]}").getBytes(StandardCharsets.UTF_8);
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/cr_save.png"));
		// The latch holds back the image response until the test has seen the question without it;
		// the 5 second cap keeps the handler from waiting forever.
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean imageSent = new AtomicBoolean();
		server.createContext("/", exchange -> {
			// A path ending in .png gets the image, and any other path gets the question list.
			boolean image = exchange.getRequestURI().getPath().endsWith(".png");
			try{
				if(image){
					release.await(5, TimeUnit.SECONDS);
					imageSent.set(true);
				}
			}catch(InterruptedException e){
			}
			byte[] body = image ? png : questions;
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try{
			BT_activity_host host = AppStartTest.start(screens("{\"itemId\":\"quiz\",\"itemType\":\"NAD_advanced_quiz\","
					+ "\"number_of_questions\":\"1\",\"randomize_question_order\":\"1\",\"dataURL\":\"" + base + "/[itemId].txt\"}"));
			// Polls up to 250 × 20 ms, about 5 seconds, because the download finishes off the main
			// thread.
			for(int i = 0; i < 250 && !text(host, R.id.questionNumberLabel).equals("1 of 1"); i++){
				Thread.sleep(20);
			}
			assertEquals("1 of 1", text(host, R.id.questionNumberLabel));
			NAD_advanced_quiz quiz = (NAD_advanced_quiz) AppStartTest.currentScreen(host);
			// With two answers, buttons 0 and 1 are visible and button 2 is hidden.
			assertEquals(View.VISIBLE, quiz.buttonArray[1].getVisibility());
			assertEquals(View.GONE, quiz.buttonArray[2].getVisibility());
			// The downloaded text is cached under quiz_screenData.txt.
			assertEquals(new String(questions, StandardCharsets.UTF_8), BT_fileManager.readTextFileFromCache("quiz_screenData.txt"));
			// the question shows while its image is on its way, and the image when it comes
			assertFalse(imageSent.get());
			release.countDown();
			ImageView image = (ImageView) host.findViewById(R.id.questionImage);
			// Polls until the blank placeholder is replaced, fetching the current screen on each
			// pass.
			for(int i = 0; i < 250 && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.bt_blank; i++){
				Thread.sleep(20);
				AppStartTest.currentScreen(host);
			}
			assertTrue(shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.bt_blank);
			// The image is cached under a file name derived from its URL.
			assertTrue(BT_fileManager.doesCachedFileExist(BT_strings.getSaveAsFileNameFromURL(base + "/q1.png")));
		}finally{
			// Stopping in finally frees the server even when an assertion fails.
			server.stop(0);
		}

		// from the BT_Docs asset of the shipped configuration
		renvavik_appDelegate.rootApp = new BT_application(BT_fileManager.readTextFileFromAssets("", "BT_config.txt"));
		BT_activity_host host = AppStartTest.start();
		// Clicking the view with id 4002 opens the quiz from the shipped configuration's first
		// screen.
		host.findViewById(4002).performClick();
		assertEquals("What is 2 + 2?", text(host, R.id.questionText));

		// no questions anywhere
		AppStartTest.start(screens("{\"itemId\":\"quiz\",\"itemType\":\"NAD_advanced_quiz\"}"));
		// With neither childItems nor a dataURL, an alert shows the errorItems string.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(host.getString(R.string.errorItems), shadowOf(alert).getMessage());

		// an empty question list ends at once, and its finish menu works
		host = AppStartTest.start(screens(quiz("", "")));
		// Try Again on an empty list ends again at once, so "Quiz Complete" stays.
		button(host, "Try Again").performClick();
		assertEquals("Quiz Complete", text(host, R.id.scoreView));
	}
}
