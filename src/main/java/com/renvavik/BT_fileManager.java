/*
 * Static helpers over the application context for three kinds of data: drawable resources looked
 * up by file name, files in the app's private storage used as a cache, and read-only project
 * assets. Both text readers decode UTF-8 through readBytes, which BT_downloader also uses for
 * network streams. On a read failure they log it and return "". Every helper takes its context
 * from renvavik_appDelegate, so none works before that application's onCreate has run.
 */
package com.renvavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's drawables, its assets and its cache (the app's private files).
 */
public class BT_fileManager {

	private static Context getContext(){
		return renvavik_appDelegate.getApplication();
	}

	// "name.png" gives the drawable resource "name", or null when there is none
	public static Drawable getDrawableByName(String fileName){
		// Only the last extension is cut, so "a.b.png" looks up "a.b", and a name with no dot is
		// used as it is.
		String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
		int resId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		// getIdentifier gives 0 when there is no drawable resource of that name in this package.
		if(resId == 0){
			BT_debugger.showIt("BT_fileManager: no drawable named " + fileName);
			return null;
		}
		return getContext().getResources().getDrawable(resId);
	}

	public static void deleteFile(String fileName){
		getContext().deleteFile(fileName);
	}

	public static boolean doesCachedFileExist(String fileName){
		return getContext().getFileStreamPath(fileName).exists();
	}

	public static String readTextFileFromCache(String fileName){
		try{
			return readText(getContext().openFileInput(fileName));
		}catch(IOException e){
			BT_debugger.showIt("BT_fileManager: can not read cached file " + fileName + ": " + e.toString());
			return "";
		}
	}

	public static Bitmap getBitmapFromCache(String fileName){
		return BitmapFactory.decodeFile(getContext().getFileStreamPath(fileName).getPath());
	}

	public static Drawable getDrawableFromCache(String fileName){
		return new BitmapDrawable(getContext().getResources(), getBitmapFromCache(fileName));
	}

	public static boolean doesProjectAssetExist(String folderName, String fileName){
		try{
			// Opening and closing a stream is the existence test: any IOException, such as a
			// missing file, counts as absent.
			getContext().getAssets().open(folderName + "/" + fileName).close();
			return true;
		}catch(IOException e){
			return false;
		}
	}

	// an empty folder name reads from the top of the assets
	public static String readTextFileFromAssets(String folderName, String fileName){
		// With folder "BT_Docs" and file "quiz.txt" the path is "BT_Docs/quiz.txt". With folder ""
		// it is just "quiz.txt", which is how the configuration is read.
		String path = folderName.length() > 0 ? folderName + "/" + fileName : fileName;
		try{
			return readText(getContext().getAssets().open(path));
		}catch(IOException e){
			BT_debugger.showIt("BT_fileManager: can not read asset " + path + ": " + e.toString());
			return "";
		}
	}

	static byte[] readBytes(InputStream in) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		// Copies 8192-byte chunks until read reports -1 at the end of the stream, then closes the
		// stream the caller passed in.
		while((count = in.read(buffer)) != -1){
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	private static String readText(InputStream in) throws IOException{
		return new String(readBytes(in), "UTF-8");
	}
}
