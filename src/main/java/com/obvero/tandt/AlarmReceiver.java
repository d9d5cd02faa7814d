/*
 * Handles a broadcast by reading the intent's extras without using them; any exception shows a
 * short "Error in Intent" toast and prints its stack trace.
 */
package com.obvero.tandt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver
	extends BroadcastReceiver {
		@Override
        public void onReceive( Context context, Intent intent ) {
                
                try {
                		// do nothing for now
                		intent.getExtras();
                }
                catch( Exception e ) {
                        Toast.makeText( context, "Error in Intent", Toast.LENGTH_SHORT ).show();
                        e.printStackTrace(); 
                }
        }
}
