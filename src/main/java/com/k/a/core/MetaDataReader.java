/*
 * Reads one string from the app's manifest meta-data and hands it to a callback instead of
 * returning it. setListener must run first, since readMetaData calls the listener without a null
 * check, and a failed package lookup is thrown to the caller instead of reaching the callback.
 */
package com.k.a.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {

    private MetaDataCallback listener;

    public void setListener(MetaDataCallback listener) {
        this.listener = listener;
    }

    // Reads the meta-data entry named by metaDataName, or null if there is no meta-data.
    public void readMetaData(String metaDataName, Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        Bundle bundle = applicationInfo.metaData;
        String metaData = bundle != null ? bundle.getString(metaDataName) : null;
        // Runs synchronously on the caller's thread; the value is also null when the bundle exists
        // but has no such key.
        listener.onResult(metaData);
    }

    public interface MetaDataCallback {
        void onResult(String result);
    }
}
