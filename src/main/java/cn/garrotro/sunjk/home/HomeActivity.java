/*
 * Hosts the home screen as a bundled HTML page in a WebView and exposes this object to its scripts
 * as homePage, so each annotated method is a bridge call from the page. Most bridge methods
 * compare a string argument against fixed keys and, on a match, build an Intent for the host
 * context and pass it to launchActivity; keys that match nothing do nothing. The bottom tab call
 * instead switches tabs on the hosting TabActivity, and the login call starts LoginActivity for a
 * result.
 */
package cn.garrotro.sunjk.home;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cn.garrotro.base.BaseHomeFragment;
import cn.garrotro.sunjk.activity.GuideActivity;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.activity.TabActivity;
import cn.garrotro.sunjk.healthdata.SportActivity;
import cn.garrotro.sunjk.moment.MomentDetailActivity;

public class HomeActivity extends BaseHomeFragment {

    /**
     * Bundled asset page loaded once by initContent; its scripts call the bridge methods below.
     */
    private String homeUrl = "file:///android_asset/www/pages/home/homepages/home.html";
    @Override
    public void initContent() {
        // LOAD_DEFAULT lets cached resources be used under normal HTTP rules, and DOM storage
        // enables localStorage for the page. The bridge is registered before loadUrl so the page's
        // scripts can reach homePage once it loads.
        pageView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        pageView.getSettings().setDomStorageEnabled(true);
        pageView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        pageView.addJavascriptInterface(this,"homePage");
        pageView.loadUrl(homeUrl);
    }



    @JavascriptInterface
    public void toWelfare(String enterprise,String tag){

        // This empty default only lasts until the return below; any accepted tag overwrites it.
        String tags = "" ;

        // Calls with any other enterprise value are ignored. Tag "enterpriseWelfare" becomes "1"
        // and "people" becomes "0", which WelfareActivity reads to load the welfare page or the
        // people authentication page; any other tag returns without launching.
        if(TextUtils.equals(enterprise,"enterpriseWelfare")){


            if (TextUtils.equals(tag,"enterpriseWelfare")){
                tags = "1";
            }else if (TextUtils.equals(tag,"people")){
                tags = "0" ;
            }else {
                return;
            }
            Intent intent = new Intent(HomeActivity.this.getHostContext(),WelfareActivity.class);
            intent.putExtra("tag",tags);

            launchActivity(intent);
        }
    }

    /**
     * 首页部分模块
     */
    @JavascriptInterface
    public void toActivity(String path) {
        Log.e("homepage",path);
        if (TextUtils.equals(path, "onlineInquiry")) {//问诊
            Intent intent = new Intent(HomeActivity.this.getHostContext(), OnlineInquiryActivity.class);
            launchActivity(intent);
        } else if (TextUtils.equals(path, "guahao")) {//挂号
            Intent intent = new Intent(HomeActivity.this.getHostContext(), GuahaoActivity.class);
            launchActivity(intent);
        } else if (TextUtils.equals(path, "healthVideo")) {//健康视频

            Intent intent = new Intent(HomeActivity.this.getHostContext(), HealthVideoActivity.class);
            launchActivity(intent);
        } else if (TextUtils.equals(path, "healthTest")) {//健康测评

            Intent intent = new Intent(HomeActivity.this.getHostContext(), HealthTest.class);
            launchActivity(intent);
        } else if (TextUtils.equals(path, "healthData")) {//健康档案
            Intent intent = new Intent(HomeActivity.this.getHostContext(), HealthDataActivity.class);
            launchActivity(intent);
        } else if (TextUtils.equals(path, "testReport")) {//检测报告
            Intent intent = new Intent(HomeActivity.this.getHostContext(), TestReportActivity.class);
            launchActivity(intent);
        } else if (TextUtils.equals(path, "enterpriseWelfare")) {//企业福利
            // Same effect as toWelfare("enterpriseWelfare", "enterpriseWelfare"): tag "1" opens
            // the welfare page.
            Intent intent = new Intent(HomeActivity.this.getHostContext(), WelfareActivity.class);
            intent.putExtra("tag","1");
            launchActivity(intent);
        } else if (TextUtils.equals(path, "runningReward")) {//运动奖励
           Intent intent = new Intent(HomeActivity.this.getHostContext(), RunningRewardActivity.class);
            launchActivity(intent);
        }else if (TextUtils.equals(path, "healthActivity")){//健康活动

            Intent intent = new Intent(HomeActivity.this.getHostContext(),HealthActivity.class);
            launchActivity(intent);

        }else if (TextUtils.equals(path, "newsList")){//健康资讯
            Log.e("home==toactivity","newsList");
            Intent intent = new Intent(HomeActivity.this.getHostContext(),NewsListActivity.class);
            launchActivity(intent);
        }else if (TextUtils.equals(path, "message")){//消息

            Intent intent = new Intent(HomeActivity.this.getHostContext(),MessageActivity.class);
            launchActivity(intent);
        }else if (TextUtils.equals(path, "sportPersonalInfo")){//跳转个人信息完善页面

            // Both sport keys open SportActivity with tag "0"; the sport extra set here is the
            // only difference from the sportIndex branch.
            Intent intent = new Intent(HomeActivity.this.getHostContext(),SportActivity.class);
            intent.putExtra("tag","0");//带参数
            intent.putExtra("sport","sportPersonalInfo");
            launchActivity(intent);
        }else if (TextUtils.equals(path,"sportIndex")){//跳转运动页面

            Intent intent = new Intent(HomeActivity.this.getHostContext(),SportActivity.class);
            intent.putExtra("tag","0");
            launchActivity(intent);
        }
    }

    @JavascriptInterface
    public void toLoginPage(String path){
        if(TextUtils.equals(path,"login")){
            Intent intent = new Intent(HomeActivity.this.getHostContext(), LoginActivity.class);
            intent.putExtra("tag","1");
            // Started for a result rather than through launchActivity, so LoginActivity's result
            // comes back to this fragment under request code 101; tag "1" is passed along.
            this.startActivityForResult(intent,101);
        }
    }

    @JavascriptInterface
    public void toTopicActivity(String path,String id){
        if(TextUtils.equals(path,"topicDetail")){

            Intent intent = new Intent(HomeActivity.this.getHostContext(), MomentDetailActivity.class);
            Log.e("toTopicActivity",id);
            intent.putExtra("id",id);
            launchActivity(intent);

        }
    }

    @JavascriptInterface
    public void toNewsActivity(String path,String id){
        if(TextUtils.equals(path,"newspage")){
            Log.e("toNewsActivity",id);
            Intent intent = new Intent(HomeActivity.this.getHostContext(),NewsDetailActivity.class);
            intent.putExtra("id",id);
            launchActivity(intent);
        }
    }

    @JavascriptInterface
    public void toBannerLink(String path,String url){

        if (TextUtils.equals(path,"toBannerLink")){
            // Null, empty and whitespace-only urls are ignored: "  " trims to "" and launches
            // nothing. An accepted url is passed untrimmed as linkUrl to GuideActivity.
            if (url != null && !TextUtils.isEmpty(url.trim())){
                Log.e("toBannerLink",url);
                Intent intent = new Intent(HomeActivity.this.getHostContext(),GuideActivity.class);
                intent.putExtra("linkUrl",url);
                launchActivity(intent);
            }
        }
    }


    /**
     * 页面底部跳转
     */
    @JavascriptInterface
    public void toTagLink(String link){
        // Default tab. Any non-empty link other than "0" to "3" keeps 0, so "9" selects tab 0
        // while "2" selects tab 2.
        int tag = 0;
        // A null or empty link leaves the current tab unchanged; otherwise the host activity must
        // be a TabActivity for the cast below.
        if (!TextUtils.isEmpty(link)){

            if (link.equals("0")){
                tag = 0;

            }else if (link.equals("1")){
                tag = 1;
            }else if (link.equals("2")){
                tag = 2;
            }else if (link.equals("3")){
                tag = 3;
            }

            ((TabActivity)getHostActivity()).seletTab(tag);
        }

    }
}
