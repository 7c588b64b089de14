/*
 * Robolectric tests of the circle-menu home screen on a configuration of its own with four child
 * items. Each item names its target in a different way: a nickname, an inline screen object, an
 * itemId that matches no screen, and no target at all. The tests check where the item buttons sit
 * with the ring open or closed, with and without animation, and what a tap on each button opens or
 * shows.
 */
package com.renvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CircleMenuTest {

	private static final String CONFIG = "{\"BT_screens\":["
			+ "{\"itemId\":\"home\",\"itemType\":\"CR_animated_circlemenu\",\"childItems\":["
			+ "{\"loadScreenWithNickname\":\"Target\"},"
			+ "{\"loadScreenObject\":{\"itemId\":\"obj\",\"itemType\":\"CM_anUserEvent\",\"calTitleHint\":\"From object\"}},"
			+ "{\"loadScreenWithItemId\":\"none\"},"
			+ "{\"titleText\":\"not connected\"}]},"
			+ "{\"itemId\":\"target\",\"itemType\":\"CM_anUserEvent\",\"itemNickname\":\"Target\"}]}";

	/**
	 * Offsets of each open item from the ring center, 150 pixels to the top, right, bottom and
	 * left for items 0 to 3.
	 */
	private static final int[][] RING = {{0, -150}, {150, 0}, {0, 150}, {-150, 0}};

	private void assertPlaced(BT_activity_host host, int i, int size, int x, int y){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) host.findViewById(4000 + i).getLayoutParams();
		// The expected center is the display size minus the 75-pixel button, halved, with the
		// vertical center raised by 20. Margins are checked only for full-size buttons, since a
		// closed one is 1 pixel wide.
		int centerX = (host.getWindowManager().getDefaultDisplay().getWidth() - 75) / 2;
		int centerY = (host.getWindowManager().getDefaultDisplay().getHeight() - 75) / 2 - 20;
		assertEquals(size, lp.width);
		if(size > 1){
			assertEquals(centerX + x, lp.leftMargin);
			assertEquals(centerY + y, lp.topMargin);
		}
	}

	@Test
	public void centerButtonOpensAndClosesTheRing(){
		BT_activity_host host = AppStartTest.start(CONFIG);
		ViewGroup container = (ViewGroup) host.findViewById(R.id.containerView);
		View center = null;
		for(int i = 0; i < container.getChildCount(); i++){
			// The first Button child of the container is taken as the center button, while item
			// buttons are found by their ids.
			if(container.getChildAt(i) instanceof Button && center == null){
				center = container.getChildAt(i);
			}
		}
		assertEquals(1, host.findViewById(4000).getLayoutParams().width);

		center.performClick();
		// Advances the looper clock by 1.5 seconds so the open animation has finished before the
		// positions are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		for(int i = 0; i < 4; i++){
			assertPlaced(host, i, 75, RING[i][0], RING[i][1]);
		}

		center.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		for(int i = 0; i < 4; i++){
			assertPlaced(host, i, 1, 0, 0);
		}

		// without animation, sharing the same open or closed state
		CR_animated_circlemenu menu = (CR_animated_circlemenu) AppStartTest.currentScreen(host);
		// The two taps left the ring closed, so this direct call must open it at once, without
		// animation, from that shared state.
		menu.menuButtonPressed();
		for(int i = 0; i < 4; i++){
			assertPlaced(host, i, 75, RING[i][0], RING[i][1]);
			assertEquals(View.VISIBLE, host.findViewById(4000 + i).getVisibility());
		}
		menu.menuButtonPressed();
		// Closing this way leaves the buttons full size at the center but hidden, while the
		// animated close shrinks them to width 1.
		assertPlaced(host, 0, 75, 0, 0);
		assertEquals(View.INVISIBLE, host.findViewById(4000).getVisibility());
	}

	@Test
	public void itemTapBranches(){
		BT_activity_host host = AppStartTest.start(CONFIG);
		host.findViewById(4000).performClick();
		// Item 0 resolves the nickname Target to the screen whose id is "target".
		assertEquals("target", ((BT_fragment) AppStartTest.currentScreen(host)).screenItemId);
		host.onBackPressed();

		AppStartTest.currentScreen(host);
		host.findViewById(4001).performClick();
		BT_fragment fromObject = (BT_fragment) AppStartTest.currentScreen(host);
		assertTrue(fromObject instanceof CM_anUserEvent);
		// Item 1 opens the screen object given inline, with its own id, though that object is not
		// in the screens list.
		assertEquals("obj", fromObject.screenItemId);
		host.onBackPressed();

		AppStartTest.currentScreen(host);
		host.findViewById(4002).performClick();
		// An itemId that matches no screen must leave the menu in place and show no alert. An item
		// with no target must show the error alert instead.
		assertTrue(AppStartTest.currentScreen(host) instanceof CR_animated_circlemenu);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		host.findViewById(4003).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.errorTitle), shadowOf(alert).getTitle());
		assertEquals(host.getString(R.string.errorNoScreenConnected), shadowOf(alert).getMessage());
		assertTrue(AppStartTest.currentScreen(host) instanceof CR_animated_circlemenu);
	}
}
