/*
 * Splash screen that waits about 200 ms on a background thread, or less if touched, then finishes
 * itself and starts ClockActivity. onTouchEvent and the thread share the volatile isRunning flag.
 */
package de.syvelin.towerclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class TowerClock extends Activity {
	
	private Thread SplashThread;
	private volatile boolean isRunning = true;
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keine Titlebar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Vollbild...
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.splashscreen);
        
        System.gc();
        
        SplashThread = new Thread(){
        	public void run(){
        		try{
        			int waited = 0;
        			// Checks every 100 ms. With no touch, waited reaches 100 and then 200, and the
        			// loop ends after two sleeps; a touch ends it at the next check.
        			while(isRunning && waited < 200){
        				sleep(100);
        				if(isRunning) waited += 100;
        			}
        		}catch(InterruptedException e){
        			return;
        		} finally {
        			
        			// The finally block runs even after the return in the catch, so ClockActivity
        			// starts whether the wait ran out, was cut short by a touch or was
        			// interrupted.
        			TowerClock.this.finish();
        			Intent intent = new Intent();
        			intent.setClass(TowerClock.this,ClockActivity.class);
        			TowerClock.this.startActivity(intent);
        			interrupt();
        		}
        	}
        };
        SplashThread.start();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt){
    	// Only a touch-down ends the wait; returning true consumes every touch event.
    	if(evt.getAction() == MotionEvent.ACTION_DOWN)	isRunning = false;
    	return true;
    }
    
    @Override
    public void onDestroy() {
      super.onDestroy();
      System.gc();
	  finish();
    }
}
