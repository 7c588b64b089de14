/*
 * Builds a form screen for a new calendar event and hands it to a calendar app through an insert
 * intent. onCreateView inflates the layout and colors the background, the four text fields' hints
 * and four picker buttons from the screen's style values. It then wires each button to open a date
 * or time picker dialog. Each picker reports through its own listener into the start fields
 * pYear..pDay, tpH and tpM or their end counterparts ending in 2, which the listeners and the add
 * button share. The add button copies those fields into startCalendar and endCalendar and sends
 * their millisecond times with the typed title, description, location and invitee text.
 */
package com.renvavik;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * screenData and fragmentName are used but not declared here, so they come from BT_fragment;
 * screenData supplies every style value and the add-button image name read below.
 */
public class CM_anUserEvent extends BT_fragment {
	RelativeLayout userBack;
	ImageButton addEvent;
	/**
	 * Created once per view and reused by every press of the add button, which overwrites their
	 * year through minute fields on each press.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \""+screenData.getItemId()+"\" itemType: \""+screenData.getItemType()+"\" itemNickname: \""+screenData.getItemNickname()+"\"");
		
        // Inflated with attachToRoot false: container only supplies layout parameters, and the
        // fragment framework attaches the returned view itself.
        View thisScreensView = inflater.inflate(R.layout.cm_anuserevent, container, false);
        userBack = (RelativeLayout) thisScreensView.findViewById(R.id.containerView);
        
        String userBackBottom=BT_strings.getStyleValueForScreen(screenData, "userBackBottom", "#707070");
        String userBackTop=BT_strings.getStyleValueForScreen(screenData, "userBackTop", "#707070");
        
        // Two-color vertical gradient, top color first; no corner radii are set, so the container
        // background stays a plain rectangle.
        GradientDrawable userBackGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {BT_color.getColorFromHexString(userBackTop),BT_color.getColorFromHexString(userBackBottom)});
        userBack.setBackgroundDrawable(userBackGradient);
        
        // Declared final because the add button's click handler reads its text when pressed, not
        // now.
        final EditText titleField = (EditText) thisScreensView.findViewById(R.id.editText1);
        String title=BT_strings.getStyleValueForScreen(screenData, "calTitleHint", "Title Of Event");
		titleField.setHint(title);
        titleField.setHintTextColor(BT_color.getColorFromHexString(BT_strings.getStyleValueForScreen(screenData, "calTitleHintColor", "#0099CC")));
        
        final EditText descriptionField = (EditText) thisScreensView.findViewById(R.id.editText2);
        String descript=BT_strings.getStyleValueForScreen(screenData, "caldescriptionHint", "Description Of Event");
        descriptionField.setHint(descript);
        descriptionField.setHintTextColor(BT_color.getColorFromHexString(BT_strings.getStyleValueForScreen(screenData, "caldescriptionHintColor", "#0099CC")));
        
        
        final EditText locationField = (EditText) thisScreensView.findViewById(R.id.editText3);
        String location=BT_strings.getStyleValueForScreen(screenData, "calLocationHint", "Location Of Event");
        locationField.setHint(location);
        locationField.setHintTextColor(BT_color.getColorFromHexString(BT_strings.getStyleValueForScreen(screenData, "calLocationHintColor", "#0099CC")));
        
        final EditText emailField = (EditText) thisScreensView.findViewById(R.id.editText4);
        // The hint asks for commas because the whole field text is later sent as one invitee
        // string.
        String emails=BT_strings.getStyleValueForScreen(screenData, "calEmailHint", "Separate with commas");
        emailField.setHint(emails);
        emailField.setHintTextColor(BT_color.getColorFromHexString(BT_strings.getStyleValueForScreen(screenData, "calEmailHintColor", "#0099CC")));
        
        // Calendar.set below replaces only year through minute, so seconds and milliseconds stay
        // at the moment these calendars were created.
        startCalendar=Calendar.getInstance();
        endCalendar=Calendar.getInstance();
        // Until a picker reports a value, start and end are today at the current time, as the
        // pickers first show them.
        pYear=pYear2=startCalendar.get(Calendar.YEAR);
        pMonth=pMonth2=startCalendar.get(Calendar.MONTH);
        pDay=pDay2=startCalendar.get(Calendar.DAY_OF_MONTH);
        tpH=tpH2=startCalendar.get(Calendar.HOUR_OF_DAY);
        tpM=tpM2=startCalendar.get(Calendar.MINUTE);
        
      //----------From Time------ 
        
        startTime=(Button) thisScreensView.findViewById(R.id.button3);
        String calStartTimeButTop=BT_strings.getStyleValueForScreen(screenData, "calStartTimeButTop", "#707070");
        String calStartTimeButBottom=BT_strings.getStyleValueForScreen(screenData, "calStartTimeButBottom", "#707070");
        
        GradientDrawable startTimeGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {BT_color.getColorFromHexString(calStartTimeButTop),BT_color.getColorFromHexString(calStartTimeButBottom)});
        
        // The drawable is shaped after being set as the background; it is the same object, so
        // setShape and setCornerRadii still apply to the button.
        startTime.setBackgroundDrawable(startTimeGradient);
        startTimeGradient.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners, here 8 pixels each.
        startTimeGradient.setCornerRadii(new float[] {8,8,8,8,8,8,8,8});
        String calStartColorText=BT_strings.getStyleValueForScreen(screenData, "calStartTimeColorText", "#000000");
        startTime.setTextColor(BT_color.getColorFromHexString(calStartColorText));
        
        startTime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				TimePickerFragment time = new TimePickerFragment();
				 /**
                  * Set Up Current Time Into dialog
                  */
				Calendar calender = Calendar.getInstance();
				Bundle args = new Bundle();
				args.putInt("hour", calender.get(Calendar.HOUR_OF_DAY));
				args.putInt("minute", calender.get(Calendar.MINUTE));
				// Arguments go in before show, since a fragment's arguments cannot be set once it
				// is added; the override in TimePickerFragment also copies hour and minute into
				// its fields here.
				time.setArguments(args);
                 /**
                  * Set Call back to capture selected time
                  */
				time.setCallBack(ontime);
				// The picker dialog calls the listener stored by setCallBack. If the system
				// recreates the dialog (for example on rotation), the new instance takes the
				// listener of the recreated screen, found by the target's request code.
				time.setTargetFragment(CM_anUserEvent.this, TIME_DIALOG_ID);
				// Both time and date pickers use the tag Date Picker; the tag only labels the
				// fragment in the fragment manager.
				time.show(getFragmentManager(), "Date Picker");
			}
		});
        //--------END TIME--------
	 ontime = new TimePickerDialog.OnTimeSetListener() {
			
			// hourOfDay runs 0 to 23 even though the dialog shows a 12-hour clock: picking 2:30 PM
			// gives tpH 14 and tpM 30.
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				tpH = hourOfDay;
				tpM = minute;
				
			}
		};
		
      //--------====TO TIME====-------
	 endTime=(Button) thisScreensView.findViewById(R.id.button5);
     String endTimeButColorTop=BT_strings.getStyleValueForScreen(screenData, "endTimeButColorTop", "#707070");
     String endTimeButColorBottom=BT_strings.getStyleValueForScreen(screenData, "endTimeButColorBottom", "#707070");

     GradientDrawable endTimeGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
             new int[] {BT_color.getColorFromHexString(endTimeButColorTop),BT_color.getColorFromHexString(endTimeButColorBottom)});
     
     endTime.setBackgroundDrawable(endTimeGradient);
     endTimeGradient.setShape(GradientDrawable.RECTANGLE);
     endTimeGradient.setCornerRadii(new float[] {8,8,8,8,8,8,8,8});
     String calendColorText=BT_strings.getStyleValueForScreen(screenData, "calendTimeColorText", "#000000");
     endTime.setTextColor(BT_color.getColorFromHexString(calendColorText));
     
     
     endTime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				TimePickerFragment time = new TimePickerFragment();
				 /**
                  * Set Up Current Time Into dialog
                  */
				Calendar calender = Calendar.getInstance();
				
				Bundle args2 = new Bundle();
				args2.putInt("hour", calender.get(Calendar.HOUR_OF_DAY));
				args2.putInt("minute", calender.get(Calendar.MINUTE));
				time.setArguments(args2);
                 /**
                  * Set Call back to capture selected time
                  */
				time.setCallBack(ontime2);
				// TIME_DIALOG_ID2 makes a recreated picker take ontime2 rather than ontime.
				time.setTargetFragment(CM_anUserEvent.this, TIME_DIALOG_ID2);
				time.show(getFragmentManager(), "Date Picker");
			}
		});
	 ontime2 = new TimePickerDialog.OnTimeSetListener() {
			
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				tpH2 = hourOfDay;
				tpM2 = minute;
				
			}
		};
        
      //-----------FROM DATE----------------------------- 
        startDate=(Button) thisScreensView.findViewById(R.id.button2);
        String startButColorTop=BT_strings.getStyleValueForScreen(screenData, "startButColorTop", "#707070");
        String startButColorBottom=BT_strings.getStyleValueForScreen(screenData, "startButColorBottom", "#707070");
        
        GradientDrawable startDateGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {BT_color.getColorFromHexString(startButColorTop),BT_color.getColorFromHexString(startButColorBottom)});
        
        startDate.setBackgroundDrawable(startDateGradient);
        startDateGradient.setShape(GradientDrawable.RECTANGLE);
        startDateGradient.setCornerRadii(new float[] {8,8,8,8,8,8,8,8});
        String startButTxtcolor=BT_strings.getStyleValueForScreen(screenData, "calstartdateColorText", "#000000");
        startDate.setTextColor(BT_color.getColorFromHexString(startButTxtcolor));
        startDate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DatePickerFragment date = new DatePickerFragment();
				 /**
                  * Set Up Current Date Into dialog
                  */
				Calendar calender = Calendar.getInstance();
				Bundle args = new Bundle();
				args.putInt("year", calender.get(Calendar.YEAR));
				args.putInt("month", calender.get(Calendar.MONTH));
				args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
				date.setArguments(args);
                 /**
                  * Set Call back to capture selected date
                  */
				date.setCallBack(ondate);
				date.setTargetFragment(CM_anUserEvent.this, DATE_DIALOG_ID);
				date.show(getFragmentManager(), "Date Picker");		
			}
		});
        
        // Writes only the start date; the start time stays in tpH and tpM.
        ondate = new DatePickerDialog.OnDateSetListener() {
            
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pYear = year;
                pMonth = monthOfYear;
                pDay = dayOfMonth;
                // monthOfYear is zero-based, matching Calendar.MONTH.
                
            }
        };
       //-----------END FROM DATE------------------------ 
    	//______To Date_____
        endDate=(Button) thisScreensView.findViewById(R.id.button4);
        String endButColorTop=BT_strings.getStyleValueForScreen(screenData, "endButColorTop", "#707070");
        String endButColorBottom=BT_strings.getStyleValueForScreen(screenData, "endButColorBottom", "#707070");
        
        GradientDrawable endDateGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {BT_color.getColorFromHexString(endButColorTop),BT_color.getColorFromHexString(endButColorBottom)});
        
        endDate.setBackgroundDrawable(endDateGradient);
        endDateGradient.setShape(GradientDrawable.RECTANGLE);
        endDateGradient.setCornerRadii(new float[] {8,8,8,8,8,8,8,8});
        String enddateTxtcolor=BT_strings.getStyleValueForScreen(screenData, "calenddateColorText", "#000000");
        
        endDate.setTextColor(BT_color.getColorFromHexString(enddateTxtcolor));
        
        endDate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DatePickerFragment date = new DatePickerFragment();
				 /**
                  * Set Up Current Date Into dialog
                  */
				Calendar calender = Calendar.getInstance();
				Bundle args2 = new Bundle();
				args2.putInt("year", calender.get(Calendar.YEAR));
				args2.putInt("month", calender.get(Calendar.MONTH));
				args2.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
				date.setArguments(args2);
                 /**
                  * Set Call back to capture selected date
                  */
				date.setCallBack(ondate2);
				// With DATE_DIALOG_ID2, a recreated picker falls to the second branch of its
				// lookup and takes ondate2.
				date.setTargetFragment(CM_anUserEvent.this, DATE_DIALOG_ID2);
				date.show(getFragmentManager(), "Date Picker");		
			}
		});
        
        ondate2 = new DatePickerDialog.OnDateSetListener() {
            
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pYear2 = year;
                pMonth2 = monthOfYear;
                pDay2 = dayOfMonth;
                
            }
        };
     
       //____________ADD-Button----------
       addEvent = (ImageButton) thisScreensView.findViewById(R.id.button1);
       // The add button's drawable name is read from the screen's JSON under addToUser, with
       // addtouser passed as the default.
       String addImageName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "addToUser","addtouser");
       // Resolves that name to a drawable id in the com.renvavik package; getIdentifier returns 0
       // when no drawable has that name.
       int imageResId = getResources().getIdentifier(addImageName, "drawable", "com.renvavik");
	   addEvent.setImageResource(imageResId);
	   addEvent.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Fields pYear..pDay2 and tpH..tpM2 hold today and the current time until a picker
			// reports a value.
			startCalendar.set(pYear, pMonth, pDay,tpH,tpM);
			endCalendar.set(pYear2, pMonth2, pDay2,tpH2,tpM2);
			
				// Begin and end are epoch milliseconds from getTimeInMillis, with the fields read
				// in the default time zone; EXTRA_EMAIL carries the raw field text, which calendar
				// apps read as a comma-separated invitee list.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setData(CalendarContract.Events.CONTENT_URI)	
				        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCalendar.getTimeInMillis())
				        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,endCalendar.getTimeInMillis())
				        .putExtra(CalendarContract.Events.TITLE,titleField.getText().toString())
				        .putExtra(CalendarContract.Events.DESCRIPTION,descriptionField.getText().toString())
				        .putExtra(CalendarContract.Events.EVENT_LOCATION, locationField.getText().toString())
				        .putExtra(Intent.EXTRA_EMAIL, emailField.getText().toString());
				startActivity(intent);
		}
	});
	   
       
        
        return thisScreensView;
	} //end of onCreateView
	
		 /**
		  * Package-private, so the nested picker fragments can read ondate, ondate2, ontime and
		  * ontime2 from their target screen.
		  */
		 Button startDate,endDate,startTime,endTime;
		 DatePickerDialog.OnDateSetListener ondate,ondate2;
		 TimePickerDialog.OnTimeSetListener ontime,ontime2;
		 /**
		  * Start date and end date, month zero-based as Calendar uses it.
		  */
		 private int pYear,pMonth,pDay, pYear2,pMonth2,pDay2;
		 /**
		  * Start and end hour, 0 to 23, and minute.
		  */
		 int tpH,tpM,tpH2,tpM2;
		 
		/**
		 * The pickers' request codes, which tell a recreated picker which listener is its own.
		 */
		static final int DATE_DIALOG_ID = 0;
		static final int TIME_DIALOG_ID=1;
		static final int DATE_DIALOG_ID2 = 2;
		static final int TIME_DIALOG_ID2=3;
		    
		/**
		 * Static, so that the framework can recreate it through its public no-argument
		 * constructor after a configuration change.
		 */
		public static class DatePickerFragment extends DialogFragment {
		    /**
		     * Listener the dialog reports to; it is null after the framework recreates this
		     * fragment, since only the no-argument constructor runs then.
		     */
		    DatePickerDialog.OnDateSetListener ondateSet;
		    private int year, month, day;

		    public DatePickerFragment() {
		    }

		    /**
		     * Must be called before the dialog is created; onCreateDialog keeps a listener set
		     * here and skips the target lookup.
		     */
		    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
		            ondateSet = ondate;
		    }
		    
		    
		    /**
		     * Copies year, month and day at the time of the call as well as storing args; a
		     * missing key reads as 0, and a null args throws at args.getInt.
		     */
		    public void setArguments(Bundle args) {
		            super.setArguments(args);
		            year = args.getInt("year");
		            month = args.getInt("month");
		            day = args.getInt("day");
		    }


		    /**
		     * Without a listener, fetches one from the target screen: request code DATE_DIALOG_ID
		     * (0) gives ondate, any other code gives ondate2; the target must be a CM_anUserEvent
		     * or the cast throws.
		     */
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		            if (ondateSet == null) {
		                CM_anUserEvent screen = (CM_anUserEvent) getTargetFragment();
		                ondateSet = getTargetRequestCode() == DATE_DIALOG_ID ? screen.ondate : screen.ondate2;
		            }
		            // The dialog is bound to the hosting activity and opens at the stored year,
		            // month and day.
		            return new DatePickerDialog(getActivity(), ondateSet, year, month, day);
		    }
		}
		//-----TIME PICKER
		public static class TimePickerFragment extends DialogFragment {
			TimePickerDialog.OnTimeSetListener onTimeSet;
			private int hour,minute;

			public TimePickerFragment() {
			}

			public void setCallBack(TimePickerDialog.OnTimeSetListener ontime) {
				onTimeSet=ontime;
			}
			
			/**
			 * As in DatePickerFragment, hour and minute are copied when this is called; missing
			 * keys read as 0.
			 */
			public void setArguments(Bundle args) {
				super.setArguments(args);
				hour=args.getInt("hour");
				minute=args.getInt("minute");
			}

			/**
			 * TIME_DIALOG_ID (1) selects ontime; any other request code, including
			 * TIME_DIALOG_ID2, selects ontime2.
			 */
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				if (onTimeSet == null) {
					CM_anUserEvent screen = (CM_anUserEvent) getTargetFragment();
					onTimeSet = getTargetRequestCode() == TIME_DIALOG_ID ? screen.ontime : screen.ontime2;
				}
				// The last argument false selects a 12-hour clock face for the dialog.
				return new TimePickerDialog(getActivity(),onTimeSet,hour,minute, false);
			}
		}
		
	}
