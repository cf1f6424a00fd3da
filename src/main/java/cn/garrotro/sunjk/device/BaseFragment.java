/*
 * Keeps one inflated root view for the fragment's lifetime and returns it each time the view is
 * created again. Subclasses supply the layout id and bind widgets in initViews; onDestroyView
 * detaches the cached root from its parent so the same view can be returned next time.
 */
package cn.garrotro.sunjk.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class BaseFragment extends Fragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
        }
        // Runs even when the cached view is reused, so subclasses must tolerate binding the same
        // widgets more than once.
        initViews();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }
}
