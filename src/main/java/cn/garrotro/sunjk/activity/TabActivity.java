package cn.garrotro.sunjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.SessionManager;

/**
 * Main screen: the home, device, moments and mine tabs over a bottom tab bar. Each tab's fragment
 * is added once and then shown or hidden. An intent with the "toHome" extra "home" shows tab 0.
 */
public class TabActivity extends AppCompatActivity {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_device, R.id.tab_moment, R.id.tab_mine};

    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        ActivityUtils.requestPermissions(this);
        SessionManager.getInstance().checkUpdate(this);
        // Counts steps from launch; the health pages ask it for the count.
        startService(new Intent(this, StepService.class));
        showTab(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (TextUtils.equals(intent.getStringExtra("toHome"), "home")) {
            showTab(0);
        }
    }

    /** Called from the pages' JavaScript bridges, off the UI thread. */
    public void seletTab(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTab(index);
            }
        });
    }

    /** The fragment of each tab; a tab's line is filled in when its fragment comes into the build. */
    protected Fragment newTabFragment(int index) {
        switch (index) {
            case 0: // home.HomeActivity
                return new Fragment();

            case 1: // device.DeviceFragment
                return new Fragment();

            case 2: // moment.MomentsWebPage
                return new Fragment();

            default: // mine.MineActivity
                return new Fragment();
        }
    }

    private void showTab(int index) {
        if (index < 0 || index >= TAB_IDS.length || index == currentTab || isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = fm.findFragmentByTag("tab" + currentTab);
        if (current != null) {
            ft.hide(current);
        }
        Fragment next = fm.findFragmentByTag("tab" + index);
        if (next == null) {
            ft.add(R.id.tab_content, newTabFragment(index), "tab" + index);
        } else {
            ft.show(next);
        }
        ft.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
    }
}
