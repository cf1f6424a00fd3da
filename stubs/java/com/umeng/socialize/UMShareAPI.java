// Stand-in for the Umeng share SDK (not served): app checks through the PackageManager; third-party sign-in
// (getPlatformInfo) answers with the phone's account for the platform (AccountManager, account type = the platform's
// app package): uid and name = the account's name, iconurl = its user data "iconurl"; onError when it holds none.
package com.umeng.socialize;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Shares report their outcome when they are handed to Android, so results carry nothing for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "onActivityResult " + requestCode + " " + resultCode);
    }

    public void release() {
        instance = null;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        AccountManager accounts = AccountManager.get(activity);
        Account[] held = accounts.getAccountsByType(platform.getAppPackage());
        if (held.length == 0) {
            listener.onError(platform, 2, new IllegalStateException("no " + platform + " account on this phone"));
            return;
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("uid", held[0].name);
        info.put("name", held[0].name);
        info.put("iconurl", accounts.getUserData(held[0], "iconurl"));
        listener.onComplete(platform, 2, info);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onComplete(platform, 1, new HashMap<String, String>());
    }
}
