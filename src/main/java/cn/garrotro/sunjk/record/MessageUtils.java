/*
 * Turns a TaskManager.startTask status code into display text taken from the string resources.
 */
package cn.garrotro.sunjk.record;

import android.content.Context;

import cn.garrotro.sunjk.R;

/**
 * Text for the status codes of TaskManager.startTask.
 */
public class MessageUtils {

    public static String getMessage(Context context, int code) {
        switch (code) {
            case TaskManager.TASK_STARTED:
                return context.getString(R.string.record_started);
            case TaskManager.TASK_FAILED:
                return context.getString(R.string.record_failed);
            case TaskManager.TASK_RUNNING:
                return context.getString(R.string.record_running);
            default:
                // Any other code, say 1003, is passed as the format argument of record_unknown, so
                // the number appears in the text.
                return context.getString(R.string.record_unknown, code);
        }
    }
}
