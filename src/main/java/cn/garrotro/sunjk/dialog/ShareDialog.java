/*
 * A wrapper around a Dialog that stores its size, offsets and animation durations in fields and
 * applies them only in show(). Because of that, the setters have to be called before show to take
 * effect. Several setters are aliases that write the same field. Enter and exit animations slide
 * the content view, and dismiss waits for the exit slide before closing the dialog.
 */
package cn.garrotro.sunjk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Bottom panel over an {@link Dialog}: the callers set its layout, size (px), offsets and slide
 * durations (ms), then show it and look their buttons up in {@link #getContentView()}.
 */
public class ShareDialog {

    private final Context context;
    private final Dialog dialog;
    private View contentView;
    /**
     * Full width and content height unless a setter changes them; these are the values show()
     * passes to the window.
     */
    private int width = WindowManager.LayoutParams.MATCH_PARENT;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;
    private int minHeight;
    private int offsetX;
    private int offsetY;
    private int margin;
    /**
     * At 0, the default, show and dismiss skip the slide and act at once.
     */
    private long enterDuration;
    private long exitDuration;

    public ShareDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // requestWindowFeature only works before content is set, so it runs in the constructor,
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setContentView(int layoutId) {
        // With a null parent the root view's layout attributes are dropped; size comes from the
        // width and height fields.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    public void show() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = width;
            lp.height = height;
            lp.x = offsetX;
            // With bottom gravity, y is measured up from the bottom edge, so offsetY 10 and margin
            // 20 lift the panel 30 px.
            lp.y = offsetY + margin;
            window.setAttributes(lp);
        }
        if (contentView != null) {
            contentView.setMinimumHeight(minHeight);
            // Clears any leftover translation from an earlier exit slide, so a panel shown again
            // without an enter animation is not stuck off screen.
            contentView.setTranslationY(0);
        }
        dialog.show();
        if (contentView != null && enterDuration > 0) {
            // The content starts one screen height lower and then slides up to its place over
            // enterDuration.
            contentView.setTranslationY(context.getResources().getDisplayMetrics().heightPixels);
            contentView.animate().translationY(0).setDuration(enterDuration).start();
        }
    }

    public void dismiss() {
        // The slide runs only while the dialog is showing. Otherwise, or with no content or a zero
        // duration, the dialog closes at once.
        if (contentView != null && exitDuration > 0 && dialog.isShowing()) {
            // The content slides down by its own height, and the dialog is dismissed only in the
            // end action, after the slide has finished.
            contentView.animate().translationY(contentView.getHeight()).setDuration(exitDuration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }).start();
        } else {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setHeight(int px) {
        height = px;
    }

    /**
     * Writes the same field as setHeight.
     */
    public void setDialogHeight(int px) {
        height = px;
    }

    public void setWidth(int px) {
        width = px;
    }

    /**
     * Writes the same field as setWidth.
     */
    public void setDialogWidth(int px) {
        width = px;
    }

    /**
     * Applied to the content view, not to the window, at the next show.
     */
    public void setMinHeight(int px) {
        minHeight = px;
    }

    public void setOffsetX(int px) {
        offsetX = px;
    }

    public void setOffsetY(int px) {
        offsetY = px;
    }

    /** Gap between the panel and the bottom edge, added to the y offset. */
    public void setDialogMargin(int px) {
        margin = px;
    }

    /**
     * setShowDuration, setEnterDuration and setEnterAnimDuration all set enterDuration, and the
     * int is widened to long.
     */
    public void setShowDuration(int ms) {
        enterDuration = ms;
    }

    public void setEnterDuration(int ms) {
        enterDuration = ms;
    }

    public void setEnterAnimDuration(int ms) {
        enterDuration = ms;
    }

    /**
     * setDismissDuration, setExitDuration and setExitAnimDuration all set exitDuration.
     */
    public void setDismissDuration(int ms) {
        exitDuration = ms;
    }

    public void setExitDuration(int ms) {
        exitDuration = ms;
    }

    public void setExitAnimDuration(int ms) {
        exitDuration = ms;
    }

    /**
     * Applied straight to the dialog, so unlike the size setters it takes effect even after show.
     * Returns this so calls can be chained.
     */
    public ShareDialog setOutsideCancelable(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * This method and the three after it all route to setOutsideCancelable.
     */
    public ShareDialog setTouchOutsideCancel(boolean cancel) {
        return setOutsideCancelable(cancel);
    }

    public ShareDialog setTouchOutsideCancelable(boolean cancel) {
        return setOutsideCancelable(cancel);
    }

    public ShareDialog setCanceledOutside(boolean cancel) {
        return setOutsideCancelable(cancel);
    }

    public ShareDialog setCancelOnTouchOutside(boolean cancel) {
        return setOutsideCancelable(cancel);
    }

    /**
     * Also applied at once. cancelable routes here.
     */
    public ShareDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ShareDialog cancelable(boolean cancel) {
        return setCancelable(cancel);
    }
}
