/*
 * Shows a splash layout, creates the ApplicationData singleton early, and after one second opens
 * MainActivity. It then finishes itself so that Back does not return to the splash.
 */
package de.melvafen.Asthmahelfer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.bralevel.data.ApplicationData;
import com.bralevel.tabs.ui.MainActivity;

public class StartUpActivity extends Activity {
	
	CountDownTimer lTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		
		// The call is made only so the singleton exists before MainActivity starts.
		ApplicationData.getSharedInstance();
		
		// Runs for 1000 ms in total with 100 ms ticks. The ticks do nothing; only onFinish acts.
		lTimer = new CountDownTimer(1000L, 100){
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				closeScreen();
			}
		}.start();
		
	}

	// Leaving during the splash cancels the timer, so it does not open the main screen.
	@Override
	protected void onDestroy() {
		lTimer.cancel();
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig){
		  super.onConfigurationChanged(newConfig);
	}
	private void closeScreen(){
		Intent lIntent = new Intent();
		lIntent.setClass(StartUpActivity.this,MainActivity.class);
		startActivity(lIntent);
		// Finishing removes the splash screen from the back stack.
		this.finish();
	}

}
