/*
 * Builds the Impressum screen and checks that its layout has a three-colour gradient background
 * and that its first child is a banner carrying the ad unit id from the app's strings.
 */
package de.syvelin.towerclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImpressumActivityTest {

	@Test
	public void showsGradientAndBannerWithItsAdUnit() {
		ActivityController<ImpressumActivity> controller = Robolectric.buildActivity(ImpressumActivity.class).setup();
		ImpressumActivity impressum = controller.get();
		LinearLayout holder = impressum.findViewById(R.id.impressum);
		// The colours must match in value and order; the cast fails if the background is not a
		// GradientDrawable.
		assertArrayEquals(new int[] {Color.rgb(15, 12, 33), Color.rgb(41, 51, 86), Color.rgb(81, 116, 148)},
				((GradientDrawable) holder.getBackground()).getColors());
		// The banner has to be the holder's first child.
		AdView banner = (AdView) holder.getChildAt(0);
		assertEquals(impressum.getString(R.string.impressum_ad_unit_id), banner.getAdUnitId());
		controller.pause().resume().pause().stop().destroy();
	}
}
