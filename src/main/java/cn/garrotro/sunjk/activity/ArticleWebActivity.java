/*
 * Loads the address passed in the "articleUrl" extra into the inherited web view and adds nothing
 * else to the base screen.
 */
package cn.garrotro.sunjk.activity;

import cn.garrotro.base.BaseShareActivity;

public class ArticleWebActivity extends BaseShareActivity {


    private String articleUrl;

    @Override
    public void initContent() {
        articleUrl = getIntent().getExtras().getString("articleUrl");
        markReloadAfterResult();
    }

    private void markReloadAfterResult() {
        pageView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pageView.loadUrl(articleUrl);
    }

}
