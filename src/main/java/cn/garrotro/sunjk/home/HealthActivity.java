/*
 * Hosts a bundled asset page in the inherited pageView and lets that page open native screens
 * through the "healthActivityPage" JavaScript bridge. Each bridge method only acts when its first
 * argument equals an expected keyword. The second argument carries an id or link, which is
 * forwarded as an intent extra to the screen being opened.
 */
package cn.garrotro.sunjk.home;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.sunjk.activity.GuideActivity;
import cn.garrotro.sunjk.moment.MomentDetailActivity;

public class HealthActivity extends BaseShareActivity {
    private String url = "file:///android_asset/www/pages/home/healthactivity.html";

    @Override
    public void initContent() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(url);
        pageView.addJavascriptInterface(this, "healthActivityPage");
    }

    @android.webkit.JavascriptInterface
    public void back(String data) {
        if (TextUtils.equals(data, "back")) {
            HealthActivity.this.finish();
        }
    }

    @android.webkit.JavascriptInterface
    public void toTopicActivity(String data, String id) {
        if (TextUtils.equals(data, "topicDetail")) {
            Intent intent = new Intent(HealthActivity.this, MomentDetailActivity.class);
            Log.e("===111 222===", id);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @android.webkit.JavascriptInterface
    public void toNewsActivity(String data, String id) {
        if (TextUtils.equals(data, "newspage")) {
            Log.e("goToNewsDetail" , data + id);
            Intent intent = new Intent(HealthActivity.this, NewsDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @android.webkit.JavascriptInterface
    public void toLinkActivity(String data, String link) {
        // The link must be non-null and not just whitespace, so a link of "  " opens nothing; a
        // valid one goes to GuideActivity as "linkUrl".
        if (TextUtils.equals(data, "healthlink")&&link != null&&!TextUtils.isEmpty(link.trim())) {
            Intent intent = new Intent(HealthActivity.this, GuideActivity.class);
            intent.putExtra("linkUrl", link);
            startActivity(intent);
        }
    }


}
