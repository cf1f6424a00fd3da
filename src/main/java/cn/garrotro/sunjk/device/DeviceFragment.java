/*
 * Hosts the device catalog screen: it fetches the device categories from the server, then builds
 * one DeviceListFragment page and one tab per category. Control runs from onCreateView to
 * loadDeviceCatalog, whose HTTP callback parses the categories into cataIds and cataNames and
 * sends MSG_TABS_READY to a main-looper handler, which calls setupTabs. Pull-to-refresh reloads
 * only the page currently shown. It is switched off while the app bar is scrolled away or a drag
 * on the pager is in progress. Taps on search and my-device require a stored login flag; without
 * it they open the login screen.
 */
package cn.garrotro.sunjk.device;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.LoginActivity;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：设备fragment
 */
public class DeviceFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "wwl";
    /**
     * 顶部TabLayout
     */
    private TabLayout tabLayout;
    /**
     * 搜索按钮
     */
    private EditText searchView;
    /**
     * 我的设备按钮
     */
    private ImageView myDeviceImage;
    /**
     * 设备类型的titles
     */
    private List<String> titles;
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * One DeviceListFragment per category, in tab order; it stays empty until setupTabs runs,
     * which is what onRefresh checks.
     */
    private ArrayList<Fragment> pages;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    /**
     * Category ids in response order. setupTabs reads this list by index alongside cataNames, so
     * the two must have the same length; loadDeviceCatalog keeps them equal by filling both from
     * the same array.
     */
    private List<Long> cataIds=null;
    /**
     * Starts as ten null entries and is replaced by an array sized to the response on each
     * successful catalog load; setupTabs uses its length as the page count.
     */
    String[] cataNames = new String[10];
    Long[]  cataIdArray = new Long[10];

    private static final int MSG_TABS_READY = 1001;
    /**
     * Bound to the main looper, so setupTabs changes views on the UI thread whatever thread the
     * HTTP callback ran on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TABS_READY:
                    setupTabs();
                    break;
            }

        }
    };

    @TargetApi(23)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_device, container, false);
        ActivityUtils.addActivity(getActivity());
        searchView = (EditText)rootView.findViewById(R.id.device_searchview);
        // With focus disabled, tapping the field never opens the keyboard; the tap reaches onClick
        // instead, which opens the search screen.
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        myDeviceImage = (ImageView)rootView.findViewById(R.id.img_mydevice);
        titles = new ArrayList<>();
        cataIds = new ArrayList<>();
        pages = new ArrayList<>();
        tabLayout = (TabLayout)rootView.findViewById(R.id.devicetablayout);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff7200"));
        refreshLayout.setProgressViewEndTarget(true,100);
        loadDeviceCatalog();

        initListeners();
        return rootView;
    }

    /**
     * 初始化相关监听器
     */
    private void initListeners() {
        myDeviceImage.setOnClickListener(this);
        searchView.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the app bar is fully expanded and negative once it scrolls
                // up, so refresh is allowed only when the content is at its top.
                if (i >= 0) {
                    refreshLayout.setEnabled(true); // Enable pull to refresh.
                } else {
                    refreshLayout.setEnabled(false); // Disable pull to refresh.
                }
            }
        });
        //设置刷新进度监听事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                int currentItem = viewPager.getCurrentItem();  //tablayout中当前选中的位置
                Log.e("==currentItem==",currentItem+"");
                if(pages.size()>0){
                    // Every entry in pages is a DeviceListFragment created in setupTabs, so the
                    // cast holds; currentItem indexes the same list the pager adapter was given.
                    DeviceListFragment fragment = (DeviceListFragment) pages.get(currentItem);
                    fragment.reload();
                    // The listener is set after reload returns, but reload's result arrives as a
                    // main-thread message that runs later, so the listener is in place to stop the
                    // spinner when that page finishes loading.
                    fragment.setRefreshListener(new DeviceListFragment.RefreshListener() {

                        @Override
                        public void onRefreshFinished() {
                            refreshLayout.setRefreshing(false);          //一个设备列表的list数据变化回调
                        }
                    });

                }else {
                    // No pages means the catalog has not loaded, so there is nothing to reload and
                    // the spinner stops at once.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity().getApplicationContext(),"网络不给力",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //触摸ViewPager
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Refresh stays off for the whole drag, so a sideways swipe between pages
                        // cannot start a refresh; it is switched back on when the finger lifts or
                        // the gesture is cancelled.
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;

                }
                // Returning false leaves the event to the ViewPager, so paging still works.
                return false;
            }
        });


    }

    /**
     * 妙健康用户注册
     *
     * @param userId 用户id
     */
    private void registerUser(String userId) {
        // On success the catalog is fetched again, which sends MSG_TABS_READY and runs setupTabs
        // once more; a failure is only logged.
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(userId,
                new MiaoRegisterListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "妙健康用户注册成功");
                        loadDeviceCatalog();
                    }

                    @Override
                    public void onError(int miaoErrorCode, String miaoErrorMsg) {
                        Log.e(TAG, "妙健康用户注册失败");
                    }
                });
    }

    /**
     * 初始化数据
     */
    private void setupTabs() {
        pages = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        for (int i=0;i<cataNames.length;i++) {
            // Each page gets the category id at the same index as its title; for example, the
            // second tab's page loads cataIds.get(1).
            DeviceListFragment instance = DeviceListFragment.newInstance(cataIds.get(i));
            pages.add(instance);
            tabTitles.add(cataNames[i]);
        }
        // Pages up to ten positions away from the current one are kept rather than destroyed, so
        // switching tabs within that range does not rebuild a page.
        viewPager.setOffscreenPageLimit(10); //设置viewpager的缓存页面
        DevicePagerAdapter adapter = new DevicePagerAdapter(getChildFragmentManager(), pages, tabTitles);
        viewPager.setAdapter(adapter);
        for (int i = 0; i < cataNames.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
        // setupWithViewPager fills the tabs from the adapter's getPageTitle and keeps tab
        // selection and page swipes in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    /**
     * 加载设备所属类别数据
     */
    private void loadDeviceCatalog() {
        // The category request carries no other parameters, so the empty map is signed together
        // with the timestamp alone; the same timestamp string goes into the body as timestamp_tag.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String timestamp = "" + System.currentTimeMillis();
        String sign = new Md5Signer().signParams(params, timestamp);
        RequestParams request = new RequestParams("https://api.healthapp.example/sunhealthy-api/device/getAllDeviceCata");
        request.addBodyParameter("timestamp_tag", timestamp);
        request.addBodyParameter("sign_tag", sign);
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                Log.e("getAllDeviceCata", s);
                try {
                    // The body must be an object whose "data" field is an array; any other shape
                    // throws JSONException, which is printed and leaves the tabs unchanged.
                    JSONArray array = new JSONObject(s).getJSONArray("data");
                    cataNames = new String[array.length()];
                    cataIdArray = new Long[array.length()];
                    // Cleared so that a repeated load, such as the one after registerUser
                    // succeeds, keeps no ids from an earlier response; cataNames and cataIdArray
                    // are rebuilt above at the new size.
                    cataIds.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        // Each id must be a decimal string; optString returns "" for a missing
                        // key, and Long.parseLong rejects that with NumberFormatException.
                        long id = Long.parseLong(item.optString("id"));
                        String cataName = item.optString("deviceCataName");
                        cataIds.add(id);
                        titles.add(cataName);
                        cataNames[i] = cataName;
                        cataIdArray[i]=id;
                        Log.e("==id==",""+id);
                    }
                    handler.sendEmptyMessage(MSG_TABS_READY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are only logged, so no tabs are built; a later pull-to-refresh then
                // finds no pages and shows the network toast.
                Log.e("getAllDeviceCata", "onError");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cancelled) {
                Log.e("getAllDeviceCata", "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.e("getAllDeviceCata", "onFinished");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The login flag is read from preferences on every tap; without it, both buttons lead to
        // LoginActivity with the extra tag set to "1".
        if (!PrefUtils.getBoolean(getActivity(), "loginFlag", false)) {

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("tag", "1");
            startActivity(intent);
        } else {
            // Registration is started on every tap after login and does not wait for its result
            // before the requested screen opens.
            registerUser(PrefUtils.getString(getContext(), "userId"));   //妙健康用户注册
            switch (v.getId()) {
                case R.id.device_searchview:
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    break;
                case R.id.img_mydevice:
                    startActivity(new Intent(getActivity(), MyDeviceActivity.class));
                    break;
            }
        }

    }

    /**
     * Writes nothing into the bundle, so this fragment saves no state of its own.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }
}
