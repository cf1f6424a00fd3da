/*
 * Downloads an update APK into a fixed file path and hands it to the system package installer.
 * download() either offers to install a file already at the path, or starts an xUtils GET that
 * saves the body there while a non-cancelable progress dialog shows the percentage. Success leads
 * to installApk(). It first checks that the archive has this app's package name and signature set,
 * deletes the file and shows an error on a mismatch, and otherwise starts the installer and exits
 * the process.
 */
package cn.garrotro.sunjk.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description: 软件apk下载，安装
 */

public class ApkDownloader {

    /**
     * Used for every dialog and for the install intent; onError casts it to Activity, so callers
     * are expected to pass an Activity.
     */
    private Context context;

    /**
     * Created only when a download actually starts, so it stays null on the already-downloaded
     * path.
     */
    private ProgressDialog progressDialog;

    private String url;
    private String filePath;

    ApkDownloader(Context context, String url, String filePath) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setTitle("正在下载...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    public void download() {

        File appFile = new File(filePath);
        // A file left at the path is offered instead of being fetched again; installApk still
        // verifies it, and a rejected file is deleted so the next call downloads afresh.
        if (appFile.exists()) {
            new android.support.v7.app.AlertDialog.Builder(context).setTitle("健康助手").setMessage("已下载安装包，是否安装？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    installApk();
                }
            }).create().show();
            return;
        }
        showProgressDialog();

        RequestParams request = new RequestParams(url);

        // Makes xUtils write the response body to filePath and pass that File to onSuccess.
        request.setSaveFilePath(filePath);

        x.http().request(HttpMethod.GET, request, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent done, e.g. current 512 of total 2048 gives 51200 / 2048 = 25; the
                // multiply happens in long before the cast.
                int currentProgress = (int) (current * 100 / total);
                // Values above 100 are shown as 99, e.g. 2100 of 2000 gives 105, which becomes 99.
                currentProgress = currentProgress > 100 ? 99 : currentProgress;
                progressDialog.setProgress(currentProgress);
            }

            @Override
            public void onSuccess(File result) {

                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                installApk();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }


                // No failure dialog is shown once the Activity is finishing.
                Activity activity = (Activity) context;
                if (activity == null || activity.isFinishing()) {
                    return;
                }


                new android.support.v7.app.AlertDialog.Builder(context).setTitle("健康助手").setMessage("更新失败，请重试")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
            }

            // A cancelled download only closes the progress dialog, without any message.
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void installApk() {
        File appFile = new File(filePath);
        Log.e("filePath", filePath);
        Log.e("appFile.exists()", appFile.exists() + "");
        if (!isSignedByThisApp(appFile)) {
            appFile.delete();
            new android.support.v7.app.AlertDialog.Builder(context).setTitle("健康助手").setMessage("更新失败，请重试")
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
            return;
        }
        // From API 24 the installer gets a content Uri from FileProvider under the authority
        // packageName + ".provider" with a temporary read grant; older versions get the plain file
        // Uri.
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置标记

            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", appFile);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        // Ends this process right after the installer activity is started, so nothing after
        // installApk() runs.
        System.exit(0);
    }

    /**
     * True only when the archive parses with signatures, declares this app's package name and
     * carries the same signature set as the installed package; a failed lookup of the installed
     * package gives false.
     */
    private boolean isSignedByThisApp(File appFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(appFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Compared as sets, so signature order does not matter and duplicates count once.
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
