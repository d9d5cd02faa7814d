/*
 * Downloads the weekly flyer JPEG for a location and language, saves it as special.jpg in the
 * app's files directory, then calls the callback on the UI thread. Callers pass the location and
 * then the language to execute, and set callBack beforehand; download errors are printed and
 * swallowed, so the callback also runs after a failed attempt.
 */
package com.obvero.tandt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class GetImageTask
	extends AsyncTask<String, Integer, String>
{
	public Context context;
	public Bitmap imageBitmap;
	public GetImageCallBack callBack;
	public final String imageUrlBase = "http://www.tnt-supermarket.com/data/weekly_flyers/tnt_weekly_flyer_image_";
	public String locationId;
	public String languageId;
	
	public GetImageTask (Context context) 
	{
		this.callBack = null;
		this.locationId = "";
		this.languageId = "";
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params)
	{			
		// At least two parameters are required; these reads sit outside the try, so a shorter
		// array makes the task throw.
		locationId = params[0];
		languageId = params[1];
		
		if ( languageId.equals( "gb" ))
		{
			// A "gb" request downloads the "en" image instead.
			languageId = "en";
		}
		
		try
		{
			Date now = new Date();
			long sec = now.getTime() / 1000;	
		   	// With location "1", language "big5" and sec 1234, this builds
		   	// ...image_1_big5.jpg?1234; the seconds value makes the query differ on each new
		   	// second.
		   	String imageUrl = imageUrlBase + locationId + "_" + languageId + ".jpg?" + sec;   	
			Log.d("imageUrl", imageUrl);    	
		    HttpURLConnection httpConnection = (HttpURLConnection) (new URL( imageUrl )).openConnection();
	       	httpConnection.setDoInput(true); 
	        httpConnection.setDoOutput(false);  
	        httpConnection.setUseCaches(true);
	        httpConnection.setConnectTimeout(10000);
	        // Timeouts surface as IOException and end up in the catches below.
	        httpConnection.setReadTimeout(30000);
	        httpConnection.setRequestMethod( "GET" );
	        httpConnection.setRequestProperty("Connection", "keep-alive");  
        	httpConnection.connect();
	        
	        // writing the special.jpg into local
	        InputStream is = httpConnection.getInputStream();
	        // Each run overwrites the same file.
	        File file = new File( context.getFilesDir(), "special.jpg" );
	        OutputStream os = new FileOutputStream( file );  
	            
	        long total = 0;  
	        int count;
	        byte data[] = new byte[8 * 1024 * 1024];
	        while ((count = is.read(data)) != -1) 
	        {  
	            total += count;  
	            os.write(data, 0, count);
	        }  
	  
	        is.close();  
	        os.close();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		// The result is always empty; onPostExecute ignores it.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			// A null callBack throws here and is caught, so the task just ends.
			callBack.updateDate();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
}
