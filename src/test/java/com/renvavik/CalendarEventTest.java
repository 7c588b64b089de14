/*
 * Robolectric tests of the calendar-event screen opened by the first home button: its hint, icon
 * and fields, its date and time buttons, and its add button. The add button must start an
 * ACTION_INSERT intent on CalendarContract.Events carrying the picked begin and end times and the
 * typed text. The pickDate and pickTime helpers open a picker through its button, set it and press
 * its positive button, as a user would.
 */
package com.renvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

	private void pickDate(BT_activity_host host, int buttonId, int year, int month, int day){
		host.findViewById(buttonId).performClick();
		// Idles the main looper so the picker dialog the click showed exists before it is fetched.
		AppStartTest.currentScreen(host);
		// getLatestDialog returns the most recently shown dialog, so the click must have opened
		// the picker of that type.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void pickTime(BT_activity_host host, int buttonId, int hour, int minute){
		host.findViewById(buttonId).performClick();
		AppStartTest.currentScreen(host);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addButtonHandsTheEventToTheCalendar(){
		BT_activity_host host = AppStartTest.start();
		host.findViewById(4000).performClick();
		AppStartTest.currentScreen(host);

		EditText title = (EditText) host.findViewById(R.id.editText1);
		assertEquals("Title Of Event", title.getHint().toString());
		// The hint color must be 0099CC at full alpha.
		assertEquals(0xFF0099CC, title.getHintTextColors().getDefaultColor());
		ImageButton add = (ImageButton) host.findViewById(R.id.button1);
		// The add button's image is checked through the resource id its drawable was created from.
		assertEquals(R.drawable.addtouser, shadowOf(add.getDrawable()).getCreatedFromResId());
		title.setText("Team meeting");
		((EditText) host.findViewById(R.id.editText2)).setText("Plans for spring");
		((EditText) host.findViewById(R.id.editText3)).setText("Room 4");
		((EditText) host.findViewById(R.id.editText4)).setText("ann@example.com,bob@example.com");
		// Buttons 2 and 3 set the begin date and time, and buttons 4 and 5 set the end date and
		// time. Months are the zero-based Calendar constants.
		pickDate(host, R.id.button2, 2027, Calendar.MARCH, 15);
		pickTime(host, R.id.button3, 9, 30);
		pickDate(host, R.id.button4, 2027, Calendar.MARCH, 16);
		pickTime(host, R.id.button5, 17, 45);

		add.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// Calendar.MONTH is zero-based, so March reads back as 2 in the expected text.
		assertEquals("2027-2-15 9:30", String.format("%d-%d-%d %d:%d", begin.get(Calendar.YEAR), begin.get(Calendar.MONTH),
				begin.get(Calendar.DAY_OF_MONTH), begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE)));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("2027-2-16 17:45", String.format("%d-%d-%d %d:%d", end.get(Calendar.YEAR), end.get(Calendar.MONTH),
				end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)));
		assertEquals("Team meeting", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Plans for spring", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Room 4", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("ann@example.com,bob@example.com", intent.getStringExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void withNothingPickedTheEventStartsAndEndsNow(){
		BT_activity_host host = AppStartTest.start();
		host.findViewById(4000).performClick();
		AppStartTest.currentScreen(host);
		host.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		// With no picker used, both extras must lie within 120000 ms, two minutes, of the clock,
		// so the event starts and ends now.
		assertTrue(Math.abs(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) - System.currentTimeMillis()) < 120000);
		assertTrue(Math.abs(intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - System.currentTimeMillis()) < 120000);
	}

	@Test
	public void pickersShownDuringARotationComeBackAndStillSetTheEvent(){
		BT_activity_host host = AppStartTest.start();
		host.findViewById(4000).performClick();
		AppStartTest.currentScreen(host);
		host.findViewById(R.id.button2).performClick();
		// The activity is re-created while the date picker is showing. The latest dialog must
		// still be a date picker whose answer reaches the new screen.
		host = AppStartTest.rotate();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2027, Calendar.MARCH, 15);
		// Confirming the picker after the rotation must set the begin date that the next add hands
		// over.
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStartTest.currentScreen(host);
		host.findViewById(R.id.button1).performClick();
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(shadowOf(host).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals("2027-2-15", begin.get(Calendar.YEAR) + "-" + begin.get(Calendar.MONTH) + "-" + begin.get(Calendar.DAY_OF_MONTH));

		// The same check for the end time picker behind button 5, across a second rotation.
		host.findViewById(R.id.button5).performClick();
		host = AppStartTest.rotate();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(17, 45);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStartTest.currentScreen(host);
		host.findViewById(R.id.button1).performClick();
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(shadowOf(host).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("17:45", end.get(Calendar.HOUR_OF_DAY) + ":" + end.get(Calendar.MINUTE));
	}
}
