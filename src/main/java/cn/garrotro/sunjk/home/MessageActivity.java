/*
 * Shows the bundled notice page and lets both the page and the hardware back key close it or step
 * back through it. The activity is exposed to scripts as messagePage, and a call to back("back")
 * from the page finishes the screen.
 */
package cn.garrotro.sunjk.home;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.garrotro.base.BaseShareActivity;
import cn.garrotro.log.Logger;

/***
 * @attention 消息界面
 *
 */
public class MessageActivity extends BaseShareActivity{
    /*界面路径*/
    private String pageUrl="file:///android_asset/www/pages/home/homepages/notice.html";
    @Override
    public void initContent() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(pageUrl);
        pageView.addJavascriptInterface(this, "messagePage");
        pageView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back key down, the screen closes if the start page is showing; on any other
                // page, the page's own back() script runs instead. Returning false leaves the
                // event unconsumed.
                if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_BACK){
                    Logger.error("=========webView onKey=");
                    if(pageView.getUrl().equals(pageUrl)){
                        MessageActivity.this.finish();
                    }else {
                        pageView.loadUrl("javascript:back()");
                    }
                }
                return false;
            }

        });
    }
    @JavascriptInterface
    public void back(String str){
        Log.e("tag",str);
        if(TextUtils.equals(str,"back")){
            this.finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is=false;
        Logger.error("=========onkeydown=");
        // Back steps through the WebView history when possible. Otherwise back finishes the
        // activity before the default handling runs, and other keys go straight to that default
        // handling.
        if(keyCode== KeyEvent.KEYCODE_BACK&& pageView.canGoBack()){
            Logger.error("=========canGoBack=");
            pageView.goBack();
            is=true;
        }else {
            if(keyCode== KeyEvent.KEYCODE_BACK) finish();
            is=super.onKeyDown(keyCode, event);
        }
        return is;
    }
}
