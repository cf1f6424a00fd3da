/*
 * Shows the health-files page as "healthfilesPage" and turns each navigation tag it sends into a
 * launch of one health-data activity. All five launch branches put the extra tag "2". Tags that
 * match no branch do nothing.
 */
package cn.garrotro.sunjk.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.healthdata.BloodPressureActivity;
import cn.garrotro.sunjk.healthdata.BloodSugarActivity;
import cn.garrotro.sunjk.healthdata.SleepActivity;
import cn.garrotro.sunjk.healthdata.SlimmingActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;

public class HealthfilesActivity extends BaseShareActivity {

    private static final String url = "file:///android_asset/www/pages/mine/myhealthfiles.html";

    @Override
    public void initContent() {
        // 允许js自动打开窗口
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "healthfilesPage");
    }

    @JavascriptInterface
    public void back(String tag) {
        // Closes only on "a", unlike the other pages here, which send "back".
        if (TextUtils.equals(tag, "a")) {
            finish();
        }
    }

    @JavascriptInterface
    public void toDeviceActivity(String tag) {
        // Both sport tags open SportActivity; they differ only in that "sportPersonalInfo" adds
        // the "sport" extra.
        if (TextUtils.equals(tag, "sportPersonalInfo")) {
            Intent intent = new Intent(HealthfilesActivity.this, SportActivity.class);
            intent.putExtra("tag", "2");
            intent.putExtra("sport", "sportPersonalInfo");
            startActivity(intent);
        } else if (TextUtils.equals(tag, "sportIndex")) {
            Intent intent = new Intent(HealthfilesActivity.this, SportActivity.class);
            intent.putExtra("tag", "2");
            startActivity(intent);
        } else if (TextUtils.equals(tag, "toSleep")) {
            Intent intent = new Intent(HealthfilesActivity.this, SleepActivity.class);
            intent.putExtra("tag", "2");
            startActivity(intent);
        } else if (TextUtils.equals(tag, "toBloodPressure")) {
            Intent intent = new Intent(HealthfilesActivity.this, BloodPressureActivity.class);
            intent.putExtra("tag", "2");
            startActivity(intent);
        } else if (TextUtils.equals(tag, "toBloodSugar")) {
            Intent intent = new Intent(HealthfilesActivity.this, BloodSugarActivity.class);
            intent.putExtra("tag", "2");
            startActivity(intent);
        } else if (TextUtils.equals(tag, "toSlimming")) {
            Intent intent = new Intent(HealthfilesActivity.this, SlimmingActivity.class);
            intent.putExtra("tag", "2");
            startActivity(intent);
        }
    }
}
