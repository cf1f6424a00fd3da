package cn.garrotro.sunjk.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowDialog;

import cn.garrotro.sunjk.R;

/** What the tests of the home and moment screens read back: bridges, loaded scripts, shares. */
public final class ScreenProbe {

    private ScreenProbe() {
    }

    /** The object a page reaches as window.name. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(WebView page, String name) {
        return (T) shadowOf(page).getJavascriptInterface(name);
    }

    public static String lastLoaded(WebView page) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Taps WeChat in the open share panel; returns the link handed to the system share. */
    public static String shareOnWeChat(Activity screen) {
        Dialog panel = ShadowDialog.getLatestDialog();
        if (panel == null || !panel.isShowing()) {
            return null;
        }
        panel.findViewById(R.id.share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        return text.substring(text.lastIndexOf('\n') + 1);
    }
}
