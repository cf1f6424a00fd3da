/*
 * Base fragment that shows a CustomWebView inside the fl_rootview FrameLayout of fragment_home and
 * lets subclasses fill it through initContent. Each onCreateView destroys any earlier web view and
 * builds a new one. onResume reloads the page when a reload flag is set. The flag is set by
 * requestReload, by markReloadAfterResult, or by an activity result with request code 100.
 * onDestroy tears the web view down.
 */
package cn.garrotro.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garrotro.sunjk.R;
import cn.garrotro.web.CustomWebView;

public abstract class BaseHomeFragment extends Fragment {

    public FrameLayout rootLayout;

    public CustomWebView pageView = null;
    /**
     * Never cleared here, so after one requestReload every later onResume reloads.
     */
    private boolean reloadRequested = false;
    /**
     * Cleared in onResume, so a result-triggered reload happens only once.
     */
    private boolean reloadAfterResult = false;

    /**
     * Runs after pageView is added to rootLayout, so subclasses can use both.
     */
    public abstract void initContent();


    public void requestReload() {
        reloadRequested = true;
    }

    public void markReloadAfterResult() {
        reloadAfterResult = true;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, parent, false);
        rootLayout = view.findViewById(R.id.fl_rootview);
        // A view recreated in the same fragment instance would otherwise leave the previous web
        // view alive.
        if (pageView != null) {
            pageView.destroyWebView();
        }
        pageView = new CustomWebView(getActivity().getApplicationContext());
        rootLayout.addView(pageView);

        initContent();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();


        // pageView is only null before the first onCreateView.
        if (pageView != null && (reloadRequested || reloadAfterResult)) {
            reloadAfterResult = false;
            pageView.reload();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 schedules a reload; resultCode and data are ignored.
        if (requestCode == 100) {
            markReloadAfterResult();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before super.onDestroy() runs.
        if (pageView != null) {
            pageView.destroyWebView();
        }
        super.onDestroy();
    }
}
