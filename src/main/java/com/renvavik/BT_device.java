package com.renvavik;

import android.content.res.Configuration;

/**
 * The device the app runs on.
 */
public class BT_device {

	// large and extra large screens (tablets) use the "large" settings of the screens
	public boolean getIsLargeDevice(){
		// The mask keeps only the size bits, so both LARGE and XLARGE pass the comparison.
		int screenSize = renvavik_appDelegate.getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
