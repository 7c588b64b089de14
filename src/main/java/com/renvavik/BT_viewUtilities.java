package com.renvavik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BT_viewUtilities {

	// density independent pixels to pixels on this device
	public static int convertToPixels(int dips){
		float density = renvavik_appDelegate.getApplication().getResources().getDisplayMetrics().density;
		// Rounds to nearest: 10 dips at density 1.5 give 15, and 3 dips give 5 (4.5 + 0.5).
		return (int) (dips * density + 0.5f);
	}

	// a copy of the bitmap with its corners rounded by the radius
	public static Bitmap getRoundedImage(Bitmap theBitmap, int cornerRadius){
		// ARGB_8888 keeps an alpha channel, so the cut-off corners can be transparent.
		Bitmap output = Bitmap.createBitmap(theBitmap.getWidth(), theBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the picture only where
		// the mask has pixels.
		canvas.drawRoundRect(new RectF(0, 0, theBitmap.getWidth(), theBitmap.getHeight()), cornerRadius, cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(theBitmap, 0, 0, paint);
		return output;
	}
}
