/*
 * Shows a step count from StepService. In onCreate it both binds to the service and starts it, so
 * the service is not ended just because this screen unbinds. Once connected, the text shows the
 * service's current count, and a registered callback rewrites it with each new count. The
 * analytics session is resumed and paused with MobclickAgent in onResume and onPause.
 */
package cn.garrotro.sunjk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.step.accelerometer.StepCountCallback;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;

import com.umeng.analytics.MobclickAgent;

/**
 * Desc: 计步器页
 */
public class StepCountActivity extends AppCompatActivity {
    private TextView stepsView;


    /**
     * True only when bindService succeeded; onDestroy unbinds only in that case.
     */
    private boolean bound = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_count);

        stepsView = (TextView) findViewById(R.id.steps);


        bindStepService();

    }

    private void bindStepService() {
        //绑定计步器服务
        Intent intent = new Intent(this,StepService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bound = bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);

        startService(intent);
    }

    //服务绑定状态回调
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder to be StepService.StepBinder, which getService unwraps.
            StepService stepService = ((StepService.StepBinder) service).getService();
            stepsView.setText("初始化数据："+stepService.getStepCount());
            // After the initial value, the callback replaces the text with "当前步数：" followed by
            // each new count.
            stepService.registerCallback (new StepCountCallback() {
                @Override
                public void onStepCount(int count) {
                    stepsView.setText("当前步数："+count);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bound){
            unbindService(serviceConnection);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
