/*
 * Builds a custom-layout alert dialog that is shown as soon as it is constructed and then filled
 * in through setters for title, message, background, extra content and up to three buttons. The
 * buttons start hidden. The left and right setters show the left/right pair and hide the middle
 * one, while the centre setter does the reverse, so the last button call decides which set is
 * visible. The user cannot cancel the dialog; it stays until dismiss() is called.
 */
package cn.garrotro.sunjk.support;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.sunjk.R;

public class BindDialog {
    AlertDialog dialog;
    TextView titleView; //标题
    TextView messageView;  //内容
    RelativeLayout frameLayout; //整体布局按钮布局，整体背景
    RelativeLayout contentLayout; // 非按钮布局，自定义内容view
    RelativeLayout buttonLayout;  //按钮布局
    Button leftButton;    //下方左侧按钮
    Button rightButton;   //下方右侧按钮
    Button middleButton;  //下方中间按钮
    Context context;

    public BindDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alert_picker_dialog);
        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        buttonLayout = (RelativeLayout) window.findViewById(R.id.buttonLayout);
        contentLayout = (RelativeLayout) window.findViewById(R.id.content_view);
        frameLayout = (RelativeLayout) window.findViewById(R.id.frame_layout);
        leftButton = (Button) window.findViewById(R.id.btn_left);
        middleButton = (Button) window.findViewById(R.id.btn_middle);
        rightButton = (Button) window.findViewById(R.id.btn_right);
        // INVISIBLE rather than GONE, so hidden buttons keep their place in the layout.
        leftButton.setVisibility(View.INVISIBLE);
        middleButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

    }

    public void setBackgroundResource(int resId) {
        frameLayout.setBackgroundResource(resId);
    }

    public void setBackgroundColor(int color) {
        frameLayout.setBackgroundColor(color);
    }


    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Setting a message also forces the message view visible.
     */
    public void setMessage(int stringId) {
        messageView.setText(stringId);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds to the content area without clearing it, so repeated calls stack views.
     */
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Also reveals the right button with whatever text and listener it already has.
     */
    public void setLeftButton(String content, View.OnClickListener listener) {
        leftButton.setText(content);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
        middleButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String content, View.OnClickListener listener) {
        rightButton.setText(content);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        middleButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both side buttons, undoing an earlier setLeftButton or setRightButton.
     */
    public void setCenterButton(String content, View.OnClickListener listener) {
        middleButton.setText(content);
        middleButton.setOnClickListener(listener);
        middleButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
