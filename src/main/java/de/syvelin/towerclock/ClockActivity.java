/*
 * Full-screen activity that shows an ad banner above a ClockView and ties the view's clock thread
 * and the ad to the activity lifecycle. onCreate builds the layout and the view, and a tap on the
 * clock opens ImpressumActivity. The back key, the mback menu item and onDestroy each clear the
 * view's notClosedThread flag so its thread ends.
 */
package de.syvelin.towerclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.syvelin.lib.ClockView;

public class ClockActivity extends Activity {
	
	private AdView admobView;
	ClockView cv;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keine Titlebar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Vollbild...
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must stay after requestWindowFeature and setFlags above, because requesting a window
        // feature once content is set throws.
        setContentView(R.layout.clockview);

        System.gc();
        // The ad view comes from the layout and is loaded once here; onPause, onResume and
        // onDestroy forward to it.
        admobView = findViewById(R.id.adMob);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);  
        
        RelativeLayout CV_Holder = findViewById(R.id.clockViewHolder);
        // The one-argument constructor is the one that loads the bitmaps and starts the clock
        // thread.
        cv = new ClockView(this);
        cv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClockActivity.this,ImpressumActivity.class);
				ClockActivity.this.startActivity(intent);
			}
		});
        // ClockView does not override onMeasure, so WRAP_CONTENT gives it the height left below
        // the ad view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW,R.id.adMob);
        CV_Holder.addView(cv,lp);

    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        if (keyCode == KeyEvent.KEYCODE_BACK){  
        	// The back key and the mback menu item stop the clock thread before finishing; onDestroy
        	// stops it on every other path.
        	cv.notClosedThread = false;
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    } 
    
    @Override
    public void onDestroy() {
      // Destroy the AdView and stop the clock thread.
      admobView.destroy();
      // Clearing the flag makes run() leave its loop within about 100 ms and recycle the bitmaps.
      cv.notClosedThread = false;
      super.onDestroy();
    }
   
    @Override
    public void onPause() {
      admobView.pause();
      super.onPause();
    }
    
    @Override
    public void onResume() {
      admobView.resume();
      super.onResume();
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns true for both handled items; any other id goes to the superclass.
		switch(item.getItemId()){
		case R.id.mimpressum:
		{
			Intent intent = new Intent();
			intent.setClass(this,ImpressumActivity.class);
			this.startActivity(intent);
		}
			break;
		case R.id.mback:
        	cv.notClosedThread = false;
        	finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
