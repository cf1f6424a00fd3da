package cn.garrotro.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ae;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garrotro.sunjk.R;
import cn.garrotro.web.CustomWebView;

/**
 * As in BaseLinearFragment, except that pageView is attached to rootLayout before initContent
 * runs.
 */
public abstract class BaseHomeFragment extends Fragment {

    public FrameLayout rootLayout;

    public CustomWebView pageView = null;
    private boolean reloadRequested = false;
    private boolean reloadAfterResult = false;

    public abstract void initContent();


    public void requestReload() {
        reloadRequested = true;
    }

    public void markReloadAfterResult() {
        reloadAfterResult = true;
    }

    @Override
    @ae
    public View a(LayoutInflater inflater, @ae ViewGroup parent, @ae Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, parent, false);
        rootLayout = view.findViewById(R.id.fl_rootview);
        pageView = new CustomWebView(r().getApplicationContext());
        // pageView is already in the layout when initContent is called.
        rootLayout.addView(pageView);

        initContent();

        return view;
    }

    @Override
    public void e(Bundle savedInstanceState) {
    }

    @Override
    public void M() {
        super.M();


        // reloadRequested stays set after use, so it reloads on every call; reloadAfterResult is
        // cleared after one reload.
        if (pageView != null && (reloadRequested || reloadAfterResult)) {
            reloadAfterResult = false;
            pageView.reload();
        }

    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);

        // Only request code 100 marks a reload.
        if (requestCode == 100) {
            markReloadAfterResult();
        }
    }

    @Override
    public void O() {
        // The web view is torn down before super.O() runs.
        if (pageView != null) {
            pageView.destroyWebView();
        }
        super.O();
    }
}
