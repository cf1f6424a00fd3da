/*
 * Hosts the "mine" section as a bundled HTML page in pageView and lets that page open native
 * screens. initContent registers this fragment with the page's script under the name "minePage".
 * The script then calls toLoginPage or toActivity with a key string, and a known key starts the
 * matching activity. Each time the fragment resumes, the page's resume() function runs so the page
 * can refresh.
 */
package cn.garrotro.sunjk.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseHomeFragment;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.device.MyDeviceActivity;
import cn.garrotro.sunjk.home.MessageActivity;

/**
 * 我的模块页面
 */
public class MineActivity extends BaseHomeFragment {
    private String pageUrl = "file:///android_asset/www/pages/mine/mine.html";
    @Override
    public void initContent() {
        // Registered before the page loads, so its scripts can reach minePage from the start.
        pageView.addJavascriptInterface(this, "minePage");
        pageView.loadUrl(pageUrl);
    }
    @JavascriptInterface
    public void toLoginPage(String action){
        // Any action other than "login" is ignored. The login screen gets the tag extra "1" and
        // request code 100.
        if(TextUtils.equals(action, "login")){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("tag", "1");
            startActivityForResult(intent, 100);

        }
    }

    /**
     * Each key from the page maps to one screen, and an unknown or null key matches no branch, so
     * nothing starts. Only "setting" is started for a result, using the same code 100 as login.
     */
    @JavascriptInterface
    public void toActivity(String page){
        Log.e("toActivity",page);
        if(TextUtils.equals(page,"a")){//个人信息
            Intent intent=new Intent(getActivity(), PersonalActivity.class);
            startActivity(intent);

        }else if(TextUtils.equals(page,"b")){//健康档案
            Intent intent=new Intent(getActivity(), HealthfilesActivity.class);
            startActivity(intent);

        }else if(TextUtils.equals(page,"mydevice")){//我的设备
            Intent intent=new Intent(getActivity(), MyDeviceActivity.class);
            startActivity(intent);
        }else if(TextUtils.equals(page,"helpPage")){//帮助页面
            Intent intent=new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        }else if(TextUtils.equals(page,"setting")){//设置页面
            Intent intent=new Intent(getActivity(), SetupActivity.class);
            startActivityForResult(intent,100);

        }else if(TextUtils.equals(page,"askfriend")){//邀请好友
            Intent intent=new Intent(getActivity(), AskFriendActivity.class);
            startActivity(intent);
        }else if(TextUtils.equals(page,"message")){//消息通知
            Intent intent=new Intent(getActivity(), MessageActivity.class);
            startActivity(intent);
        }else if(TextUtils.equals(page,"myaddress")){//我的地址
            Intent intent=new Intent(getActivity(), MyAddressActivity.class);
            startActivity(intent);
        }else if(TextUtils.equals(page,"signprize")){//签到有奖
            Intent intent=new Intent(getActivity(), SignPrizeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the page's global resume() so the HTML can refresh after the user returns from any
        // screen opened above it.
        pageView.loadUrl("javascript:resume()");
    }
}
