/*
 * Reads an app key and secret from the manifest meta-data, then either sends a signed checkAppkey
 * registration request or, when a stored flag shows registration already succeeded, builds a
 * BloodPressureClient directly. getInstance is the only way to create an instance, so one object
 * per process holds the key, secret and client. The client is created only in the constructor's
 * already-registered branch or in the three-argument a callback handed over with the registration
 * request. Every public lifecycle method returns quietly while it is still null, so calls made
 * before registration completes have no effect.
 */
package com.k.a.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.i.a.a.c;
import com.renrifen.sdk.core.device.BloodPressureClient;
import com.k.a.core.model.ApiRequest;
import com.k.a.core.model.AppInfo;
import com.k.a.core.model.AuthHeader;
import com.health.sdk.core.settings.SettingsStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class ApiManager {

    public final static int FLAG_ONE = 1;
    public final static int FLAG_TWO = 2;

    private static ApiManager instance = null;

    /**
     * Null until either the stored flag is non-empty at construction or the registration request's
     * three-argument callback runs; every public method below checks it first.
     */
    private BloodPressureClient client;

    private String appKey;
    private String appSecret;
    private Context context;

    private ApiManager(Context context)  {

        this.context = context;

        // Both values come from the application meta-data; if either is missing a toast is shown
        // and construction stops with client null, and because getInstance keeps that instance, no
        // later call retries.
        appKey = getMetaData("37mhealth_app_key");
        appSecret = getMetaData("37mhealth_app_secret");
        if ((appKey == null) || (appSecret == null)) {
            Toast.makeText(context, "没有注册meta_data信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty flag means no registration is recorded: the failure callback in registerApp
        // stores an empty string and the other callback stores "true", so any non-empty flag skips
        // the request.
        String isreg = SettingsStore.getInstance(context).getRegisteredFlag(context);
        if (isreg.length() <= 0) {
            // Seconds since the epoch, truncated by integer division, e.g. 1500 ms gives "1".
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            registerApp(context, timestamp, appKey);
        } else {
            client = new BloodPressureClient(context);
        }
    }

    /**
     * Returns null when the package lookup fails (stack trace printed) or when no meta-data bundle
     * exists (toast shown); otherwise the bundle's string for metaName, which is null if that key
     * is absent.
     */
    private String getMetaData(String metaName) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if ((applicationInfo == null) || (applicationInfo.metaData == null)) {
            Toast.makeText(context, "没有注册meta信息", Toast.LENGTH_SHORT).show();
            return null;
        }

        return applicationInfo.metaData.getString(metaName);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; it keeps the application
     * context so the singleton does not hold the caller's activity, and the context passed on any
     * later call is ignored.
     */
    public static synchronized ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Builds the plain text that md5 hashes into the sign field, e.g. method checkAppkey, time
     * 100, secret s gives secret:s,time:100,method:checkAppkey; any change to order or separators
     * changes the sign.
     */
    private String buildSignature(String method, String timestamp, String appSecret) {
        String baseString = "secret:" + appSecret + ",time:" + timestamp + ",method:" + method;
        return baseString;
    }

    /**
     * Fills an ApiRequest with method checkAppkey, the app's package, platform android and a
     * signed AuthHeader, then passes its Gson JSON as a StringEntity to com.i.a.a.a_2's a method
     * with content type application/json.
     */
    private void registerApp(final Context context, String timestamp, String appKey) {

        ApiRequest request = new ApiRequest();
        AppInfo appInfo = new AppInfo();
        HashMap<String, String> appInfo2 = new HashMap<>();

        appInfo.setPackageName(context.getPackageName());
        appInfo2.put("app_pack_name", context.getPackageName());
        appInfo.setPlatform("android");
        appInfo2.put("platform", "android");

        AuthHeader header = new AuthHeader();
        header.setKey(appKey);

        if (appKey != null) {
            header.setSign(md5(buildSignature("checkAppkey", String.valueOf(System.currentTimeMillis() / 1000), appSecret)));
            header.setTimestamp(System.currentTimeMillis() / 1000);


            request.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
            request.setMethod("checkAppkey");
            request.setAppInfo(appInfo);
            request.setHeader(header);


        } else {
            Toast.makeText(context, "key值获取不到或有问题", Toast.LENGTH_SHORT).show();
            return;
        }

        // Gson uses the field names as JSON keys and by default leaves out null fields.
        String reqJson = new Gson().toJson(request);
        com.i.a.a.a_2 client = new com.i.a.a.a_2();
        StringEntity entity = null;
        try {
            // If this throws, registration is abandoned with client still null and the stored flag
            // unchanged.
            entity = new StringEntity(reqJson);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        client.a(context, "http://openapi.sdk-service.example/openApi.json", entity, "application/json", new c() {
            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody) {
                // Creating the client and saving "true" makes the next process start take the
                // constructor's direct branch instead of registering again.
                ApiManager.this.client = new BloodPressureClient(context);
                SettingsStore.getInstance(context).saveRegisteredFlag(context, "true");
            }

            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // The body may be null here; only a non-null body is shown, decoded with the
                // default charset.
                if (responseBody != null) {
                    Toast.makeText(context, "初始化失败:" + new String(responseBody), Toast.LENGTH_SHORT).show();
                }

                // An empty flag makes the next construction attempt registration again.
                SettingsStore.getInstance(context).saveRegisteredFlag(context, "");
            }
        });
    }

    /**
     * Returns the lower-case hex MD5 of plainText's default-charset bytes, 32 characters for the
     * 16-byte digest, or an empty string if MD5 is unavailable.
     */
    private String md5(String plainText) {
        String ret = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            // Lower-case hex, two digits per byte
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so -1 is shifted to 255 and prints as ff; 10 alone would
                // print as a, hence the padding that gives 0a.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            ret = buf.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return ret;
    }

    /**
     * start and resume both forward to start2 on the client.
     */
    public void start() {
        if (client == null) return;
        client.start2();
    }


    /**
     * Listeners passed while client is null are dropped and not applied when registration later
     * creates it, so call this after registration has completed.
     */
    public void setListeners(BloodPressureClient.ConnectStatusListener statusListener,
                             BloodPressureClient.DataListener dataListener,
                             BloodPressureClient.ExceptionListener exceptionListener) {
        if (client == null) return;
        client.setConnectStatusListener(statusListener);
        client.setExceptionListener(exceptionListener);
        client.setDataListener(dataListener);
    }

    /**
     * Forwards to startMeasure, as pause forwards to close and release to reset.
     */
    public void stop() {
        if (client == null) return;
        client.startMeasure();
    }

    public void pause() {
        if (client == null) return;
        client.close();
    }

    public void resume() {
        if (client == null) return;
        client.start2();
    }

    public void release() {
        if (client == null) return;
        client.reset();
    }

    public interface ApiCallback {
        void onSuccess(String id);

        void onError(String error);
    }
}
