/*
 * Shows a popup with a message and confirm and cancel buttons, sized to 80% of the screen width;
 * for a 1080-pixel screen the width passed is 864. Button taps go to listeners held in static
 * fields. Those listeners are read when a button is tapped, not when show runs, so they can be set
 * before or after show and apply to every dialog shown afterwards until they are replaced. Each
 * call to show builds a new PopupDialog and overwrites the static dialog and messageView.
 */
package cn.garrotro.sunjk.device;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.support.PopupDialog;
import cn.garrotro.sunjk.support.ScreenUtils;

public class DeviceDetailDialog {
    private static PopupDialog dialog;
    private static ConfirmListener confirmListener;
    private static CancelListener cancelListener;
    private static TextView messageView;
    //设置确定按钮监听事件
    public static void setConfirmListener(ConfirmListener listener){
       DeviceDetailDialog.confirmListener=listener;
    }
    public static void setCancelListener(CancelListener listener){
        DeviceDetailDialog.cancelListener=listener;
    }
    public static void show(Activity context,String message){

        //LayoutInflater 从XML中构造View
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_devicedetail, null);

        // The click handlers capture this local rather than the static field, so each dialog's
        // buttons dismiss that dialog even after a later show has replaced the field.
        final PopupDialog shown=new PopupDialog(context,dialogView);
        dialog=shown;
        //获取屏幕宽度
        int screenWidth = ScreenUtils.getScreenWidth((Context) context);
        //设置对话框的大小为屏幕宽度的0.8
        dialog.showFixedSize((int)(screenWidth*0.8),-2);
        //初始化控件
        Button confirm = (Button) dialogView.findViewById(R.id.btn_queding);
        Button cancel = (Button) dialogView.findViewById(R.id.btn_quxiao);
        messageView = (TextView) dialogView.findViewById(R.id.messages);
        messageView.setText(message);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the listener is called, so the listener runs with the
                // popup already closing; the cancel button keeps the same order.
                shown.dismissDialog();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shown.dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

    }

    public interface ConfirmListener {
        void onConfirm();
    }
    public interface CancelListener {
        void onCancel();
    }

}
