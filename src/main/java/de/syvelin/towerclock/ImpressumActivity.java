/*
 * Shows the impressum layout over the same three-colour gradient as the clock and appends a banner
 * ad built in code. The AdView is created in onCreate, and its lifecycle is forwarded in onPause,
 * onResume and onDestroy.
 */
package de.syvelin.towerclock;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ImpressumActivity extends Activity {

	private AdView admobView;
	
	
	
	public ImpressumActivity() {
		System.gc();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum);
        LinearLayout impressum_Holder = findViewById(R.id.impressum);
        
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
    			new int[] {
						Color.argb(255, 15, 12, 33),
						Color.argb(255, 41, 51, 86),
						Color.argb(255, 81, 116, 148)
				});
		
        // These are the same colours as ClockView's background, so both screens match.
        impressum_Holder.setBackgroundDrawable(grad);
        
        admobView = new AdView(this);
        // The ad unit id and size are set before loadAd. The view is appended after the layout's
        // existing children.
        admobView.setAdUnitId(getString(R.string.impressum_ad_unit_id));
        admobView.setAdSize(AdSize.SMART_BANNER);
        impressum_Holder.addView(admobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);
	}
	
	
    @Override
    public void onDestroy() {
      // Destroy the AdView.
      admobView.destroy();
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
    
}
