// Stand-in for the Umeng share SDK (not served): hands the share to Android's ACTION_SEND chooser
// (title, text and link, or the image) and reports the outcome through the UMShareListener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMWeb web;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public void share() {
        if (callback != null) callback.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND);
        if (web != null) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, web.title);
            StringBuilder text = new StringBuilder();
            if (web.title != null) text.append(web.title).append('\n');
            if (web.description != null && web.description.trim().length() > 0) text.append(web.description).append('\n');
            send.putExtra(Intent.EXTRA_TEXT, text.append(web.url).toString());
        } else if (image != null && image.bitmap != null) {
            String stored = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image.bitmap, "share", null);
            if (stored == null) {
                fail(new IllegalStateException("image could not be stored for sharing"));
                return;
            }
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
        } else if (image != null && image.url != null) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, image.url);
        } else {
            fail(new IllegalArgumentException("nothing to share"));
            return;
        }
        try {
            // The system chooser lists every app that takes ACTION_SEND, and platform only titles
            // it. Umeng's ShareAction instead opens the chosen platform's app directly.
            activity.startActivity(Intent.createChooser(send, String.valueOf(platform)));
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        // onResult fires as soon as the chooser opens, before the user picks an app or finishes
        // sharing, and onCancel is never called. Umeng reports the outcome after the platform
        // returns, so a share the user abandons counts as success in this stub.
        if (callback != null) callback.onResult(platform);
    }

    private void fail(Throwable t) {
        if (callback != null) callback.onError(platform, t);
    }
}
