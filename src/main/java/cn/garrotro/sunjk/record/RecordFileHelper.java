package cn.garrotro.sunjk.record;

import android.os.Environment;

/**
 * Where the voice recording of the online inquiry is kept: one file, written by TaskManager and
 * uploaded by OnlineInquiryActivity.stopRecording1.
 */
public class RecordFileHelper {

    private static final String RECORD_DIR = "/sunhealth/record/";
    private static final String RECORD_NAME = "voice.mp3";

    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + RECORD_DIR + RECORD_NAME;
    }
}
