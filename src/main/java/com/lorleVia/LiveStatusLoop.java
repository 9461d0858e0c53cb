/*
 * Paints the status circle green when a server status string equals "1" and red for any other
 * value. One method reads the status from preferences; the other takes it as an argument.
 */
package com.lorleVia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

public class LiveStatusLoop extends Activity{
	public void updateStatusCircle(RelativeLayout liveStatusCircle, SharedPreferences sharedPreferences, Context context){
		try{
			// A missing key yields the default "serverstatus", which turns the circle red. Any
			// exception, such as a non-string value under the key, is swallowed and leaves the
			// circle unchanged.
			String serverstatus = sharedPreferences.getString("serverstatus", "serverstatus");
			if (serverstatus == ("1") || serverstatus.equals("1")) {
				liveStatusCircle.setBackgroundResource(R.drawable.live_circle_green);
    		}
    		else{
				liveStatusCircle.setBackgroundResource(R.drawable.live_circle_red);
    		}
		}
		catch(Exception e){
		}
	}
	
	public void setStatusCircle(RelativeLayout liveStatusCircle, String serverstatus){
		// Unlike updateStatusCircle, nothing is caught here, so a null status makes equals throw.
		if (serverstatus == ("1") || serverstatus.equals("1")) {
			liveStatusCircle.setBackgroundResource(R.drawable.live_circle_green);
		}
		else{
			liveStatusCircle.setBackgroundResource(R.drawable.live_circle_red);
		}
	}

}
