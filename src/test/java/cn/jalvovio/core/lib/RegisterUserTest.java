/*
 * Registers the same uid twice and checks that UserTokenStore keeps the same openId while holding
 * a different access token after the second registration, so each registration replaces the stored
 * token without changing the user's identity.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import cn.jalvovio.core.lib.store.UserTokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {

    @Test
    public void registerStoresOpenIdAndANewTokenEachTime() throws Exception {
        SdkTestSupport.start();
        SdkTestSupport.register("user-a");
        String openId = UserTokenStore.getOpenId();
        String token = UserTokenStore.getAccessToken();
        assertNotNull(openId);
        SdkTestSupport.register("user-a");
        assertEquals(openId, UserTokenStore.getOpenId());
        assertNotEquals(token, UserTokenStore.getAccessToken());
    }
}
