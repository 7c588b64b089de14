/*
 * Turns a configured color string into an Android color int, with "clear" meaning transparent.
 */
package com.renvavik;

import android.graphics.Color;

public class BT_color {

	// "#RRGGBB", "#AARRGGBB" or "clear"
	public static int getColorFromHexString(String theColor){
		if(theColor.equalsIgnoreCase("clear")){
			return Color.TRANSPARENT;
		}
		return Color.parseColor(theColor);
	}
}
