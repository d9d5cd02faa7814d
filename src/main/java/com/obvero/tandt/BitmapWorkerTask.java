/*
 * Decodes an image file off the UI thread, then on the UI thread shows the bitmap in the given
 * view, if that view still exists, and hands the bitmap to the callback.
 */
package com.obvero.tandt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

// used to decode bitmap in background thread
class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	
    private File file;
    private DecodeBitmapCallBack callBack;
    /**
     * Held weakly so a pending decode does not keep the view alive.
     */
    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView, File file, DecodeBitmapCallBack callBack) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.file = file;
        this.callBack = callBack;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
    	Log.e("file", file.getPath());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
    	
    	// A failed decode yields null, in which case neither the view nor the callback is touched.
    	if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            callBack.passBitmap(bitmap);
        }
    	
    }
}
