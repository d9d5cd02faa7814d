/*
 * Shows the weekly special image and lets a tap zoom it. updateImage starts a BitmapWorkerTask on
 * special.jpg in the app's files directory and shows the host's progress dialog. passBitmap then
 * keeps the decoded bitmap and dismisses the dialog. mActivity is set in onAttach, so updateImage
 * depends on the fragment being attached first.
 */
package com.obvero.tandt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.File;

public class SpecialImageFragment extends Fragment implements DecodeBitmapCallBack{

	public View fragView;
	public ImageView special;
	public ScrollView scrollView;
	public HorizontalScrollView horizontalScrollView;
	/**
	 * Unscaled decoded bitmap, the source for every zoom level.
	 */
	public Bitmap bm;
	public MainActivity mActivity;
	public ViewGroup mcontainer;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
		fragView = inflater.inflate(R.layout.fragment_special, container, false);
		special = (ImageView)fragView.findViewById(R.id.special_image);
		scrollView = (ScrollView)fragView.findViewById(R.id.scrollview);
		horizontalScrollView = (HorizontalScrollView)
				fragView.findViewById(R.id.horizontalscrollview);
		
		special.setOnClickListener(new View.OnClickListener() {
			
			float ratioX;
			float ratioY;
			@Override
			public void onClick(View v) {
				
				try{
				Bitmap bitmap = ((BitmapDrawable)special.getDrawable()).getBitmap();
				 
				Bitmap bitmapOrigin = bm;
				
				// reset to original size if already enlarged, otherwise zoom in
				if (bitmap.getWidth() > bitmapOrigin.getWidth()) {
					ratioX = 1;
					ratioY = 1;
				}
				else {
					ratioX = 1.5f;
					ratioY = 1.5f;
				}
			    Matrix scaleMatrix = new Matrix();
			    scaleMatrix.setScale(ratioX, ratioY, 0.0f, 0.0f);
			    
				// Scaling always starts from bm, never from the displayed bitmap, so repeated taps
				// never compound the zoom.
				Bitmap scaledBitmap = Bitmap.createBitmap(bitmapOrigin, 
						0, 0,
						bitmapOrigin.getWidth(), bitmapOrigin.getHeight(),
				                     scaleMatrix, false);
				special.setImageBitmap(scaledBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		
		return fragView;
    }
	
	public void updateImage(){

		try{
		Log.e("FragImage update", "true");
		
		File myfile = new File(mActivity.getFilesDir(),
				"special.jpg");	
		BitmapWorkerTask task = new BitmapWorkerTask(special, myfile, this);
		task.execute(0);

		// The dialog opens only if none is already showing; passBitmap dismisses it when decoding
		// ends.
		if (mActivity.pDialog == null 
				|| ! mActivity.pDialog.isShowing()) {
			mActivity.showProgressDialog();
		}
		
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public void passBitmap(Bitmap bm) {
		this.bm = bm;
		// The host activity gets the same bitmap.
		mActivity.bm = bm;
		if (MainActivity.pDialog != null 
				&& MainActivity.pDialog.isShowing()) {
			MainActivity.pDialog.dismiss();
		}
		
	}

}
