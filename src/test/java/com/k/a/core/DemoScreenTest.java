/*
 * Starts MainActivity after resetting the SDK's ApiManager singleton, then checks its layout, the
 * toast it shows when the meta_data registration is absent, and the registration URL resource.
 */
package com.k.a.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {

	@Test
	public void demoScreenShowsItsLayoutAndWithoutAppKeyStartsNoMeter() throws Exception {
		Field instance = ApiManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The static instance is cleared before the activity starts, so state left by an earlier
		// test does not carry over.
		instance.set(null, null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		assertEquals("没有注册meta_data信息", ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1/open-api/v1/regist.php", activity.getString(com.mhealth37.open.sdk.R.string.bp37_regist_url));
	}
}
