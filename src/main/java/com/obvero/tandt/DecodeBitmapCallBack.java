/*
 * Receives the bitmap BitmapWorkerTask decoded, called on the UI thread.
 */
package com.obvero.tandt;

import android.graphics.Bitmap;

public interface DecodeBitmapCallBack {
	public void passBitmap(Bitmap bitmap);
}
