/*
 * Checks that the app-name id held in AppResources equals the generated R id and resolves to the
 * packaged app name.
 */
package app.buildinfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.R;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void packagedAppNameHasTheIdTheCodeHolds() {
        assertEquals(AppResources.Strings.app_name, R.string.app_name);
        assertEquals("健康助手", RuntimeEnvironment.getApplication().getString(AppResources.Strings.app_name));
    }
}
