package com.renvavik;

import android.util.Log;

public class BT_debugger {

	// writes a line to the device's log
	public static void showIt(String theMessage){
		// Every message is logged at info level under the one tag "renvavik".
		Log.i("renvavik", theMessage);
	}
}
