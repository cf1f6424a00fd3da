/*
 * Checks the server for a newer app version and drives the upgrade. checkUpdate posts a
 * timestamped request signed with Md5Signer to the version endpoint. A reply with success "0" and
 * a non-empty data array yields the first entry, whose versionId is compared with the installed
 * versionName. When the server version is newer, a non-cancelable dialog offers to download the
 * APK to external storage through ApkDownloader, with a cancel button only for update type "0".
 * Manual checks force that type and report an already current version with a toast.
 */
package cn.garrotro.sunjk.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garrotro.log.Logger;
import cn.garrotro.sunjk.Md5Signer;

import com.umeng.socialize.utils.DeviceConfig;

import java.io.File;
import java.util.LinkedHashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONArray;
import org.json.JSONObject;

public class SessionManager {

    /**
     * Holder idiom: the singleton is created on the first getInstance() call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final SessionManager INSTANCE = new SessionManager();
    }

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 检查是否更新，使用默认参数
     */
    public void checkUpdate(Context context) {
        checkUpdate(context, false);
    }

    /**
     * 检查是否更新，showLatestToast=true时，如果当前版本是最新，会提示已是最新版本，否则不会显示
     *
     * @param context         Activity的Context
     * @param showLatestToast 是否提示最新提示
     */
    public void checkUpdate(final Context context, final boolean showLatestToast) {

        final String url = AppConfig.API_URL + "/version/getNewVersion";
        final RequestParams request = new RequestParams(url);

        String timeStamp = "" + System.currentTimeMillis();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("updateClassify", "Android");

        // The signature is computed over the same updateClassify value and timestamp that are sent
        // as body fields below.
        String sign = new Md5Signer().signParams(params, timeStamp);

        request.addBodyParameter("updateClassify", "Android");
        request.addBodyParameter("timestamp_tag", timeStamp);
        request.addBodyParameter("sign_tag", sign);

        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String success = jsonObject.optString("success");
                    // Any success value other than the string "0", including a missing one, ends
                    // silently with no dialog.
                    if (TextUtils.isEmpty(success) || !success.equals("0")) {
                        return;
                    }
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data == null || data.length() <= 0) {
                        return;
                    }
                    // Only the first entry of data is considered.
                    JSONObject jsonObjectItem = data.getJSONObject(0);
                    if (jsonObjectItem == null) {
                        return;
                    }
                    String versionId = jsonObjectItem.optString("versionId");
                    String linkUrl = jsonObjectItem.optString("linkUrl");

                    String updateContent = jsonObjectItem.optString("updateContent");

                    String updateType = jsonObjectItem.optString("updateType");
                    // A manual check always offers a cancel button, whatever type the server sent.
                    if (showLatestToast) {
                        updateType = "0";
                    }

                    showUpdateDialog(context, linkUrl, updateContent, versionId, updateType, showLatestToast);

                } catch (Exception e) {
                    // Also catches failures thrown from showUpdateDialog, such as a version
                    // segment that is not a number, so such a reply ends without a dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Logger.debug("AppUpdate", "app undate request onError", ex);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                Logger.debug("AppUpdate", "app undate request onCancelled");
            }

            @Override
            public void onFinished() {
                Logger.debug("AppUpdate", "app undate request onFinished");
            }
        });
    }

    /**
     * Set each time the upgrade button is pressed; the singleton keeps the last path.
     */
    private String apkPath;

    private void showUpdateDialog(final Context context, final String url, final String updateContent,
                                  final String versionId, final String updateType, final boolean showLatestToast) {

        PackageManager pkgManager = context.getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Without the installed version nothing can be compared, so the user gets a toast and no
        // dialog.
        if (packageInfo == null) {
            Toast.makeText(context, "获取版本号失败", Toast.LENGTH_LONG).show();
            return;
        }

        String versionName = packageInfo.versionName;

        boolean isNewer = isNewerVersion(versionName, versionId);
        if (isNewer) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle("软件升级").setMessage(updateContent).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File folder = new File(Environment.getExternalStorageDirectory() + "/sunjk/app");
                    if (!folder.exists()) {
                        // A failed mkdirs is not reported to the user; the download is attempted
                        // anyway.
                        boolean isSuccess = folder.mkdirs();
                        if (isSuccess) {
                            Logger.debug("AppUpdate", "folder.mkdirs()  成功");
                        }
                    }

                    // The name embeds versionId, e.g. "2.1.0" gives .../sunjk/app/健康助手-2.1.0.apk,
                    // so ApkDownloader finds and offers a file already fetched for the same
                    // version.
                    apkPath = Environment.getExternalStorageDirectory()
                            + "/sunjk/app/健康助手-" + versionId + ".apk";
                    new ApkDownloader(context, url, apkPath).download();

                }
            });
            // Any type other than "0" gets no cancel button, and with cancel disabled upgrading is
            // the only choice.
            if ("0".equals(updateType)) {
                builder.setNegativeButton("取消", null);
            }
            builder.setCancelable(false).create().show();
        } else {
            if (showLatestToast) {
                Toast.makeText(DeviceConfig.context, "已是最新版本", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true when newVersion is greater, comparing dot-separated integer segments left to
     * right and padding the shorter one with 0. E.g. "1.2" vs "1.2.1": 1=1, 2=2, then 0<1 gives
     * true; "1.10" vs "1.9" stops at 10>9 with false; equal versions give false.
     */
    private boolean isNewerVersion(String oldVersion, String newVersion) {
        boolean isNewer = false;
        String[] oldVersionSegment = oldVersion.split("\\.");
        String[] newVersionSegment = newVersion.split("\\.");
        // A version made only of dots, e.g. "..", splits to an empty array and the result is
        // false.
        if (oldVersionSegment.length <= 0) {
            return false;
        }

        for (int i = 0; i < Math.max(oldVersionSegment.length, newVersionSegment.length); i++) {

            // Integer.parseInt throws NumberFormatException on a non-numeric segment such as
            // "0-beta".
            Integer integerOld = Integer.valueOf(i < oldVersionSegment.length ? Integer.parseInt(oldVersionSegment[i]) : 0);
            Integer integerNew = Integer.valueOf(i < newVersionSegment.length ? Integer.parseInt(newVersionSegment[i]) : 0);

            if (integerOld.compareTo(integerNew) < 0) {
                isNewer = true;
                break;
            }
            // 当前版本的该段更大时，后面的段不再比较
            if (integerOld.compareTo(integerNew) > 0) {
                break;
            }
        }
        return isNewer;
    }

}
