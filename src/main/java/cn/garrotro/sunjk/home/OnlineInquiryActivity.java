/*
 * Hosts the online-consultation HTML page in pageView as the script object "onlinePage" and serves
 * its requests for images and voice. Picture requests launch the system gallery or camera, and
 * onActivityResult hands the resulting file path to the page's getPicSuccess. Voice has two paths.
 * startRecording and stopRecording drive a MediaRecorder that writes an .mp3 file on external
 * storage. startRecording1 and stopRecording1 run a one-second tick thread registered with
 * TaskManager, then upload the file named by RecordFileHelper. Both upload paths post a multipart
 * file with xUtils, route the response through uploadHandler, and pass its "data" field to the
 * page's getRecordFile. timerStatus (-1 idle, 0 running) guards starting and stopping the tick
 * thread.
 */
package cn.garrotro.sunjk.home;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.helper.ActivityHelper;
import cn.garrotro.sunjk.record.MessageUtils;
import cn.garrotro.sunjk.record.RecordFileHelper;
import cn.garrotro.sunjk.record.TaskManager;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.UriUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线问诊
 */
public class OnlineInquiryActivity extends BaseShareActivity {

    /**
     * Bundled asset page, loaded once in initContent.
     */
    private String indexUrl = "file:///android_asset/www/pages/home/onlineinquiry/onlineinquiry.index.html";
    private Context appContext;
    /**
     * Set when the camera is launched and read in onActivityResult to rebuild the photo path. It
     * is saved and restored with instance state so the name survives the activity being recreated
     * while the camera is open.
     */
    public static String photoFileName;
    File photoDir;
    /**
     * Lets the gallery picker offer any image type.
     */
    private String imageMimeType = "image/*";
    /**
     * Reset to "" on every activity result, then set to the returned image path if there is one.
     */
    private String selectedPicPath;
    /**
     * Ends with "/", so saveDirPath + photoFileName forms a full path with no extra separator,
     * e.g. ".../sunhealth/sunhealth123.jpg".
     */
    private String saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sunhealth/";

    /**
     * Non-null only between a successful start in startRecording and the next stop or cancel.
     * stopRecording checks for null, so stop or cancel without a live recording does nothing.
     */
    private MediaRecorder recorder;
    /**
     * Set on each start. stopRecording clears it when stop() finds nothing recorded, which skips
     * the upload.
     */
    private File recordFile;        //语音文件
    private ActivityHelper audioHelper;

    /**
     * Created in markReloadAfterResult at the start of initContent. startTimer and stopTimer post
     * to it, so both need initContent to have run first.
     */
    private CommandHandler commandHandler;
    private TimerRunnable timerTask;

    /**
     * These values travel under the bundle key "cmd", and CommandHandler switches on them.
     */
    private static final int TIMER_TICK_CMD = 2000;
    private static final int STATUS_CMD = 2001;
    private static final int RESET_CMD = 2002;

    /**
     * The msg.what that uploadHandler recognises as an upload response. Any other value is
     * ignored.
     */
    private final int uploadWhat = 1001;
    private String uploadUrl = "https://api.example/sunhealthy-api/upload/uploadMp3";

    @Override
    public void initContent() {
        // Creates commandHandler on the main thread, so its messages are handled there.
        markReloadAfterResult();
        appContext = getApplicationContext();
        ActivityUtils.addActivity(this);
        mediaPlayer = new MediaPlayer();
        audioHelper = new ActivityHelper(this);
        // Zoom and wide-viewport settings let the page scale to the screen and be pinch-zoomed.
        pageView.getSettings().setPluginState(WebSettings.PluginState.ON);
        pageView.requestFocus();
        pageView.getSettings().setUseWideViewPort(true);//关键点
        pageView.getSettings().setLoadWithOverviewMode(true);
        pageView.getSettings().setSupportZoom(true);//设置是否可以缩放
        pageView.getSettings().setBuiltInZoomControls(true);//设置出现缩放工具
        // 使用javascript中的window的open方法，打开新窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(indexUrl);
        // Scripts call every @JavascriptInterface method here through the global name onlinePage.
        pageView.addJavascriptInterface(this, "onlinePage");
    }

    @JavascriptInterface
    public void back(String tag) {
        Log.e("====", tag);
        // TextUtils.equals accepts null, so only exactly "back" closes the screen.
        if (TextUtils.equals(tag, "back")) {
            finish();
        }
    }

    @JavascriptInterface       // 跳转到登录页
    public void toLoginPage(String tag) {
        if (TextUtils.equals(tag, "login")) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            // LoginActivity receives the "tag" extra "1"; its meaning is decided there.
            mIntent.putExtra("tag", "1");
            startActivity(mIntent);
        }
    }

    @JavascriptInterface       // 拍照相册（系统相机和相册）
    public void toActivity(String tag) {
        // "xiangce" opens a content picker limited to images, "xiangji" opens the camera, and any
        // other tag does nothing.
        if (TextUtils.equals(tag, "xiangce")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(imageMimeType);
            startActivityForResult(intent, galleryRequestCode);
        } else if (TextUtils.equals(tag, "xiangji")) {
            // The name is unique per millisecond, e.g. "sunhealth123.jpg" for currentTimeMillis
            // 123. It is stored in the static field because the result callback needs it.
            photoFileName = "sunhealth" + System.currentTimeMillis() + ".jpg";
            Log.e("xiangji==", photoFileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoDir = new File(saveDirPath);
            // mkdirs also creates any missing parent directories.
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            // 创建文件对象
            File file = new File(saveDirPath, photoFileName);
            // getUriForFile throws IllegalArgumentException when no FileProvider with the
            // authority packageName + ".provider" is configured for this file's location.
            Uri photoUri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", file);
            // With EXTRA_OUTPUT the camera writes the full image to this URI instead of returning
            // it in the result Intent. That is why the camera branch of onActivityResult rebuilds
            // the path from photoFileName.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, cameraRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so a cancelled or failed result leaves no stale path.
        selectedPicPath = "";
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            selectedPicPath = saveDirPath +photoFileName;
            Log.e("111", selectedPicPath);
            // The path goes through toJsString before being embedded in a javascript: URL that
            // calls the page's getPicSuccess.
            pageView.loadUrl("javascript:getPicSuccess(" + toJsString(selectedPicPath) + ")");
        } else if (resultCode == RESULT_OK && requestCode == galleryRequestCode) {
            // For the gallery, the picked item comes back as a content URI in data, and
            // UriUtils.getPath turns it into a path.
            Uri uri = data.getData();
            selectedPicPath = UriUtils.getPath(this, uri);
            Log.e("222", selectedPicPath);
            pageView.loadUrl("javascript:getPicSuccess(" + toJsString(selectedPicPath) + ")");
        }
        // super runs after handling, so the base class also sees every result, including ones
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file name is saved. Everything else about the pending request is rebuilt
        // from constants.
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overwrites the static field with the saved value, which is null if no photo was ever
        // started.
        photoFileName = savedInstanceState.getString("photoFileName");
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the page goes away is stopped: a timed one with its tick
        // thread, the other one as the page's cancel does, keeping its file.
        stopTimer();
        stopRecording("cancle");
        super.onDestroy();
    }

    @JavascriptInterface
    public void startRecording(String tag) {
        Date date = new Date();
        // The file name comes from the clock as HH-mm-ss, e.g. "14-05-09.mp3". Starts within the
        // same second reuse one name.
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        String recordName = sdf.format(date);
        Log.e("online", tag);
        // Only the tag "start" records; other tags only log.
        if (TextUtils.equals(tag, "start")) {
            recorder = new MediaRecorder();
            String path1 = recordName + ".mp3";
            // 语音文件
            recordFile = new File(Environment.getExternalStorageDirectory(), path1);
            // MediaRecorder requires this order: audio source, then output format, then encoder,
            // then output file, then prepare().
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            // prepare() must precede start(). On failure the error is logged and the recorder is
            // released and dropped, so a later stop finds nothing to stop or send.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
        }
    }

    @JavascriptInterface
    public void startRecording1(String tag) {
        // Starts only the tick timer; no audio is recorded on this path.
        if (TextUtils.equals(tag, "start")) {
            startTimer();
        }
    }

    MediaPlayer mediaPlayer;
    /**
     * The latest tick count in seconds, written by CommandHandler on TIMER_TICK_CMD and logged
     * when stopRecording1 runs.
     */
    private int voiceTime = 0;

    @JavascriptInterface
    public void stopRecording1(String tag) {
        if (TextUtils.equals(tag, "stop")) {
            // The timer is stopped before uploading, so the last logged voiceTime is the count at
            // stop.
            stopTimer();
            Log.e("==vTime==", "" + voiceTime);
            // The uploaded file is whatever RecordFileHelper.getFilePath() names, not recordFile.
            String path = RecordFileHelper.getFilePath();
            final File audioFile = new File(path);
            Log.e("path", path);
            RequestParams httpRequest = new RequestParams(uploadUrl);
            httpRequest.addHeader("Content-Type", "multipart/form-data");
            httpRequest.setMultipart(true);
            // The file is sent in the multipart form field "file".
            httpRequest.addBodyParameter("file", audioFile);      //单文件
            Log.e("params", httpRequest.toString());
            x.http().post(httpRequest, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onFinished() {
                    Log.e("onFinished", "onFinished");
                }

                @Override
                public void onSuccess(String obj) {
                    Log.e("onSuccess", obj);
                    // Unlike the stopRecording path, this path deletes the local file once the
                    // upload succeeds.
                    if (audioFile.exists())
                        audioFile.delete();
                    Message msg = Message.obtain();       //创建消息对象
                    msg.what = uploadWhat;               //当标识使用
                    msg.obj = obj;
                    // The raw response string is passed on to uploadHandler, which parses it and
                    // notifies the page.
                    uploadHandler.sendMessage(msg);     //将异步请求结果发送至uploadHandler中
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Failures are only logged, so the page receives no getRecordFile call.
                    Log.e("onError", "onError");
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                    Log.e("onCancelled", "onCancelled");
                }
            });
        }
    }

    /**
     * Request codes matched in onActivityResult: gallery 2, camera 1.
     */
    private final int galleryRequestCode = 2;
    private final int cameraRequestCode = 1;


    /**
     * "stop" uploads recordFile, unless stop() found nothing recorded yet. "cancle" only stops and
     * releases the recorder and keeps the file.
     */
    @JavascriptInterface
    public void stopRecording(String tag) {
        // A "stop" with no live recorder falls through both branches and does nothing.
        if (TextUtils.equals(tag, "stop") && recorder != null) {
            Log.e("stop", tag);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet; the file then holds nothing to send.
                recordFile = null;
            }
            // Release runs whether or not stop() threw, so the recorder is always freed and
            // cleared on "stop".
            recorder.release();
            recorder = null;
            // recordFile is null here only when stop() failed, so only a real recording is
            // uploaded.
            if (recordFile != null) {
                Log.e("recordFile", recordFile.getAbsolutePath());
                RequestParams httpRequest = new RequestParams(uploadUrl);
                httpRequest.addHeader("Content-Type", "multipart/form-data");
                httpRequest.setMultipart(true);
                httpRequest.addBodyParameter("file", recordFile);      //单文件
                Log.e("params", httpRequest.toString());
                x.http().post(httpRequest, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onFinished() {
                        Log.e("onFinished", "onFinished");
                    }

                    @Override
                    public void onSuccess(String obj) {
                        // The local file is kept after upload on this path.
                        Log.e("onSuccess", obj);
                        Message msg = Message.obtain();       //创建消息对象
                        msg.what = uploadWhat;               //当标识使用
                        msg.obj = obj;
                        uploadHandler.sendMessage(msg);     //将异步请求结果发送至uploadHandler中
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e("onError", "onError");
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                        Log.e("onCancelled", "onCancelled");
                    }
                });
            }

        } else if (TextUtils.equals(tag, "cancle")) {
            // Cancel never uploads and leaves the recorded file on disk.
            Log.e("cacle", tag);
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // stop() throws when nothing was recorded yet; the recorder is released all
                    // the same.
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
        }
    }

    //将上传录音的结果传给h5页面
    private Handler uploadHandler = new Handler() {
        // A Handler built without a Looper binds to the creating thread's looper. This field is
        // initialised while the activity is constructed on the main thread, so messages are
        // handled there.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case uploadWhat:
                    //请求接口返回得参数
                    String result = (String) msg.obj;
                    // A null or empty response is dropped without notifying the page.
                    if (result == null || result.equals("")) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns "" when "data" is missing, so the page then gets
                        // getRecordFile with an empty string. A response that is not JSON throws
                        // JSONException, and nothing is sent.
                        final String data = jsonObject.optString("data");
                        Log.e("data", data);
                        // This already runs on the main thread, so runOnUiThread executes the
                        // Runnable immediately.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Log.e("finalData", data);
                                pageView.loadUrl("javascript:getRecordFile(" + toJsString(data) + ")");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void markReloadAfterResult() {
        commandHandler = new CommandHandler();
    }

    /**
     * If a timer is already running (timerStatus != -1), no thread is started and STATUS_CMD with
     * code 1002 is reported. Otherwise TaskManager.startTask is asked first. 1000 starts the tick
     * thread and sets timerStatus to 0, and any other status is reported through STATUS_CMD.
     */
    private void startTimer() {
        if (timerStatus != -1) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", STATUS_CMD);
            bundle.putInt("msg", 1002);
            msg.setData(bundle);
            commandHandler.sendMessage(msg);
        } else {
            int status = TaskManager.getInstance().startTask();
            if (status == 1000) {
                timerTask = new TimerRunnable();
                (new Thread(timerTask)).start();
                timerStatus = 0;
            } else {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", STATUS_CMD);
                bundle.putInt("msg", status);
                msg.setData(bundle);
                commandHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Acts only while a timer runs, so a second call, or the one from onDestroy when idle, does
     * nothing. It tells TaskManager, flags the tick thread to stop, schedules a RESET_CMD one
     * second later carrying the old status, and marks the timer idle.
     */
    private void stopTimer() {
        if (timerStatus != -1) {
            TaskManager.getInstance().stopTask();
            if (timerTask != null)
                timerTask.stop();
            if (commandHandler != null) {
                commandHandler.removeCallbacks(timerTask);
            }

            Message message = Message.obtain();
            Bundle b = new Bundle();
            b.putInt("cmd", RESET_CMD);
            b.putInt("msg", timerStatus);

            message.setData(b);
            // After the 1000 ms delay, CommandHandler logs TaskManager's remaining task size.
            commandHandler.sendMessageDelayed(message, 1000);
            timerStatus = -1;
        }
    }

    /**
     * -1 means no tick thread and 0 means one is running. startTimer and stopTimer read and write
     * this field.
     */
    private int timerStatus = -1;

    // 每秒把已录制的秒数发送给commandHandler
    class TimerRunnable implements Runnable {
        int seconds = 0;
        boolean running = true;

        public void stop() {
            running = false;
        }

        /**
         * Each pass sleeps one second, then sends the count, so the messages carry 1, 2, 3, … A
         * thread already asleep when stop() is called still sends one more count. An interrupted
         * sleep is logged and the tick still counts.
         */
        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.seconds += 1;
                Log.d("thread", "mThread........" + this.seconds);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", TIMER_TICK_CMD);
                bundle.putInt("msg", this.seconds);
                message.setData(bundle);
                // Sent from the tick thread. commandHandler handles it on the main thread.
                OnlineInquiryActivity.this.commandHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there. It dispatches on the "cmd" value of
     * each message's bundle; messages with no "cmd" read as 0 and hit default.
     */
    class CommandHandler extends Handler {

        public CommandHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("MyHandler", "handleMessage......");
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            switch (bundle.getInt("cmd")) {
                case RESET_CMD:
                    bundle.getInt("msg");
                    int size = TaskManager.getInstance().getTaskSize();
                    Log.e("mSize", "" + size);
                    break;
                case STATUS_CMD:
                    int status = bundle.getInt("msg");
                    // The status code and this activity are passed to MessageUtils.getMessage, and
                    // the returned text is logged.
                    Log.e("vMsg", MessageUtils.getMessage(OnlineInquiryActivity.this, status));
                    break;
                case TIMER_TICK_CMD:
                    // Keeps the latest second count for stopRecording1.
                    voiceTime = bundle.getInt("msg");
                    Log.e("vTime", "" + voiceTime);
                    break;
                default:

                    break;
            }

        }

    }
}
