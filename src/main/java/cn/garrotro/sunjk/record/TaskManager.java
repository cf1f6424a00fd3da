package cn.garrotro.sunjk.record;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Runs the one voice recording of the online inquiry, into RecordFileHelper.getFilePath().
 * startTask answers with a status code that MessageUtils turns into text.
 */
public class TaskManager {

    public static final int TASK_STARTED = 1000;
    public static final int TASK_FAILED = 1001;
    public static final int TASK_RUNNING = 1002;

    private static TaskManager instance;
    private MediaRecorder recorder;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public synchronized int startTask() {
        if (recorder != null) {
            return TASK_RUNNING;
        }
        File file = new File(RecordFileHelper.getFilePath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("TaskManager", "record failed", e);
            mediaRecorder.release();
            return TASK_FAILED;
        }
        recorder = mediaRecorder;
        return TASK_STARTED;
    }

    public synchronized void stopTask() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the recorder is released all the same.
            Log.e("TaskManager", "stop failed", e);
        }
        recorder.release();
        recorder = null;
    }

    /**
     * The number of recordings running now (0 or 1).
     */
    public synchronized int getTaskSize() {
        return recorder == null ? 0 : 1;
    }
}
