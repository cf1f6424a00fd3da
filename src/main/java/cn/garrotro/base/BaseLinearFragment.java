/*
 * Base fragment like the FrameLayout variant, but it builds activity_base_view and puts the
 * CustomWebView into a LinearLayout. initContent runs before the web view is added. A reload
 * happens on resume after requestReload, markReloadAfterResult, or a result with request code 100.
 */
package cn.garrotro.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garrotro.sunjk.R;
import cn.garrotro.web.CustomWebView;

public abstract class BaseLinearFragment extends Fragment {

    public LinearLayout rootLayout;

    public CustomWebView pageView = null;
    /**
     * Never cleared here, so after one requestReload every resume reloads.
     */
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
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_base_view, parent, false);
        rootLayout = view.findViewById(R.id.activity_root_view);
        if (pageView != null) {
            pageView.destroyWebView();
        }
        pageView = new CustomWebView(getActivity().getApplicationContext());

        // Called before addView, so views that initContent adds to rootLayout come before the web
        // view in the linear order.
        initContent();

        rootLayout.addView(pageView);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();


        // reloadAfterResult is reset here so it fires once; reloadRequested stays set.
        if (pageView != null && (reloadRequested || reloadAfterResult)) {
            reloadAfterResult = false;
            pageView.reload();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any resultCode counts; only the request code is checked.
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
