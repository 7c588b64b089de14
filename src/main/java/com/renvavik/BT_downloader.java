/*
 * Fetches one URL into memory and, when a save-as name is set, writes the bytes to the app's
 * private files before handing them back as text or as a drawable. Both public methods go through
 * download, which logs any exception and returns null. Each method turns that null into its own
 * empty result.
 */
package com.renvavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL and saves what came to the cache under the save-as file name.
 */
public class BT_downloader {

	private String downloadURL = "";
	private String saveAsFileName = "";

	public BT_downloader(String theURL){
		this.downloadURL = theURL;
	}

	public void setSaveAsFileName(String theFileName){
		this.saveAsFileName = theFileName;
	}

	// the text, or "" when the download failed
	public String downloadTextData(){
		byte[] data = download();
		try{
			return data == null ? "" : new String(data, "UTF-8");
		}catch(Exception e){
			return "";
		}
	}

	// the image, or null when the download failed
	public Drawable downloadDrawable(){
		byte[] data = download();
		Bitmap theBitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		// Null here comes from a failed download or from bytes that BitmapFactory can not decode.
		if(theBitmap == null){
			return null;
		}
		return new BitmapDrawable(renvavik_appDelegate.getApplication().getResources(), theBitmap);
	}

	private byte[] download(){
		BT_debugger.showIt("BT_downloader: downloading " + downloadURL);
		try{
			HttpURLConnection connection = (HttpURLConnection) new URL(downloadURL).openConnection();
			// The whole body is read into memory through readBytes before anything is written to
			// the cache.
			byte[] data = BT_fileManager.readBytes(connection.getInputStream());
			connection.disconnect();
			// A non-empty body replaces the cached file, because MODE_PRIVATE truncates it. An
			// empty body leaves any earlier copy under that name in place.
			if(saveAsFileName.length() > 0 && data.length > 0){
				OutputStream out = renvavik_appDelegate.getApplication().openFileOutput(saveAsFileName, Context.MODE_PRIVATE);
				out.write(data);
				out.close();
			}
			return data;
		}catch(Exception e){
			BT_debugger.showIt("BT_downloader: EXCEPTION downloading " + downloadURL + ": " + e.toString());
			return null;
		}
	}
}
