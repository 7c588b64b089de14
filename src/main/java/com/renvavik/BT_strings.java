package com.renvavik;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class BT_strings {

	// the value's text (a number or an Editable gives its text), or the default when the key is missing
	public static String getJsonPropertyValue(JSONObject theJson, String key, String defaultValue){
		// A null JSON gives the default instead of throwing.
		if(theJson == null){
			return defaultValue;
		}
		return theJson.optString(key, defaultValue);
	}

	// the screen's own style value, or the default
	public static String getStyleValueForScreen(BT_item theScreen, String key, String defaultValue){
		return getJsonPropertyValue(theScreen.getJsonObject(), key, defaultValue);
	}

	// a file name for the cached copy of a URL: its address without the scheme, each other character a "_"
	public static String getSaveAsFileNameFromURL(String theURL){
		return theURL.replaceFirst("^[a-zA-Z]+://", "").replaceAll("[^a-zA-Z0-9._-]", "_");
	}

	private static SharedPreferences getPrefs(){
		return renvavik_appDelegate.getApplication().getSharedPreferences("renvavik", Context.MODE_PRIVATE);
	}

	// "" when the preference was never set
	public static String getPrefString(String key){
		return getPrefs().getString(key, "");
	}

	public static void setPrefString(String key, String value){
		// commit writes synchronously, so the value is stored by the time this returns.
		getPrefs().edit().putString(key, value).commit();
	}

	// fills in the variables of the current screen, such as [itemId]
	public static String mergeBTVariablesInString(String theString){
		BT_item theScreen = renvavik_appDelegate.rootApp.getCurrentScreenData();
		// Before any screen is current, the string comes back unchanged.
		if(theScreen == null){
			return theString;
		}
		// Every [itemId] is replaced: "/[itemId]/data?id=[itemId]" with id "quiz" gives
		// "/quiz/data?id=quiz".
		return theString.replace("[itemId]", theScreen.getItemId());
	}
}
