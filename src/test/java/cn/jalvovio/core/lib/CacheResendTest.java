/*
 * Checks the offline cache path for uploads. A glucose upload is posted to a port with nothing
 * listening, and the test waits until that failure leaves exactly one cached record. It then
 * rewrites the record's url to the real send endpoint and asks CachedRequestSender to resend it by
 * file name. Afterwards the cache must be empty and the server must hold one glucose reading.
 * SdkTestSupport.start and register run first so the SDK points at the server and has a user
 * token.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jalvovio.core.lib.cache.CacheStore;
import cn.jalvovio.core.lib.cache.CachedRequestSender;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.HttpRequestManager;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.lib.enums.DataTypeEnum;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An upload that fails is cached, and the resend pass delivers it and drops the file. */
@RunWith(RobolectricTestRunner.class)
public class CacheResendTest {

    @Test
    public void aFailedUploadIsCachedAndResent() throws Exception {
        SdkTestSupport.start();
        SdkTestSupport.register("cache-user");
        // Saved before the upload so this reachable URL can later be written into the cached
        // record.
        String goodSendUrl = ApiUrls.SEND_BLOOD_GLUCOSE_URL;
        int closedPort;
        // Binding port 0 lets the OS pick a free port, and the try-with-resources closes the
        // socket straight away, so the POST below has no listener and fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_sn", "TANGPLUS");
        params.put("device_no", "GLU-7");
        params.put("glucose_value", 6.4f);
        params.put("measure_time", 1700000000000L);
        NetPostParameter upload = new NetPostParameter();
        upload.setParams(params);
        upload.setTag(10009);
        upload.setUrl("http://127.0.0.1:" + closedPort + "/miao/upload/glucose");
        HttpRequestManager.getInstance().sendPostRequest(upload);
        // Exactly one cached file means the failed POST was stored once and not duplicated.
        SdkTestSupport.await(() -> cached().size() == 1);

        // the resend pass of MiaoCoreApp.resendCachedRecords, after the record's URL is reachable again
        String name = cached().get(0);
        // The cached file holds JSON with a "url" key, and overwriting that key is what lets the
        // resend reach the server.
        JSONObject record = new JSONObject(CacheStore.getInstance().read(name));
        record.put("url", goodSendUrl);
        CacheStore.getInstance().save(name, record.toString());
        CachedRequestSender.getInstance().resendPost(name);
        // Runs the tasks queued on the main looper, so whatever the resend posted there is handled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, cached().size());
        // The query covers all time for this serial and device number, so a count of one means
        // exactly one upload landed.
        assertEquals(1, SdkTestSupport.query("TANGPLUS", "GLU-7", DataTypeEnum.DATA_BLOOD_GLUCOSE).size());
    }

    /**
     * Names of the files CacheStore currently holds, counted before and after the resend.
     */
    private static List<String> cached() {
        return CacheStore.getInstance().getCachedFileNames();
    }
}
