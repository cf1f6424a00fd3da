/*
 * Shows one caller-supplied view inside a centered Dialog in four variants that differ by style
 * (MyDialog or CustomDialog) and by size. The size is either a share of screen width with wrapped
 * height, or a fixed width and height. Each show call first dismisses a dialog that is still
 * showing, then builds a fresh Dialog and keeps it in the public dialog field, which dismissDialog
 * and setNonDismissable act on. setNonDismissable affects only the current dialog, so it must
 * follow a show call.
 */
package cn.garrotro.sunjk.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garrotro.sunjk.R;

public class PopupDialog {


    private Activity activity;
    private View contentView;

    public PopupDialog(Activity activity, View contentView) {

        this.activity = activity;
        this.contentView = contentView;
    }

    /**
     * Null before the first show and after dismissDialog; otherwise it holds the most recently
     * built dialog.
     */
    public Dialog dialog;

    /**
     * 弹窗宽度为屏幕宽度的80%，高度自适应
     */
    public void showFullWidth() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, R.style.MyDialog);

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // 80% of screen width, e.g. a 1080 px wide screen gives 864 px.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth((Context) activity) * 0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);

        dialog.show();
    }

    /**
     * 自定义弹窗的大小
     */
    public void showFixedSize(int width, int height) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Raw window layout values: pixels, or constants such as MATCH_PARENT and WRAP_CONTENT.
        layoutParams.width = width;
        layoutParams.height = height;
        dialogWindow.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * 关闭dialog
     */
    public void dismissDialog() {
        // A dialog that was closed some other way is no longer showing, so the field keeps
        // referring to it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 设置不能够被关闭
     */
    public void setNonDismissable() {

        // Throws NullPointerException if no show method has run yet.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
    }

    /**
     * Consumes BACK events whose repeat count is 0, so the back key cannot close the dialog; every
     * other key falls through to default handling.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(
                DialogInterface dialog,
                int keyCode,
                KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0)
                return true;
            return false;
        }
    };


    public void showCustomFullWidth() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, R.style.CustomDialog);

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // 90% of screen width, e.g. 1080 px gives 972 px.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth((Context) activity) * 0.9);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);

        dialog.show();
    }

    public void showCustomFixedSize(int width, int height) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        layoutParams.width = width;
        layoutParams.height = height;
        dialogWindow.setAttributes(layoutParams);
        dialog.show();
    }

}
