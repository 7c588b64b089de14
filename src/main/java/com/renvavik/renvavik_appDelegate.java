package com.renvavik;

import android.app.Application;

/**
 * The app's Application: it holds the configuration (rootApp), read from assets/BT_config.txt.
 */
public class renvavik_appDelegate extends Application {

	public static BT_application rootApp;
	private static renvavik_appDelegate theApplication;

	@Override
	public void onCreate(){
		super.onCreate();
		// Set before the configuration is read, because BT_fileManager reaches the assets through
		// getApplication.
		theApplication = this;
		// Runs once per process, before any activity is created.
		rootApp = new BT_application(BT_fileManager.readTextFileFromAssets("", "BT_config.txt"));
	}

	public static renvavik_appDelegate getApplication(){
		return theApplication;
	}
}
