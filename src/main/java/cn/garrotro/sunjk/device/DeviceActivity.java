/*
 * Shows health-device categories as swipeable tabs, each page a DeviceListFragment, with
 * pull-to-refresh on the current page. Setup follows a fixed chain. onCreate reads an optional
 * typeId extra and registers the stored userId with the health manager. Only a successful
 * registration triggers the signed category request. Its response fills the parallel name and id
 * containers, then a Handler message runs setupViewPager, which builds fragments and tabs and
 * preselects the page whose id equals typeId. The refresh gesture is enabled only when the app bar
 * is fully expanded and no horizontal drag is under way.
 */
package cn.garrotro.sunjk.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.Md5Signer;
import cn.garrotro.sunjk.support.ActivityUtils;
import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    private EditText searchView;
    private Context appContext;
    private ImageView myDeviceButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private boolean registered = false;
    private String userId = "";
    private List<String> categoryNames = null;
    private List<Long> categoryIds = null;
    /**
     * Both arrays start with length 10 and are replaced by arrays of the response's length once
     * categories arrive. setupViewPager loops over categoryNameArray's length.
     */
    String[] categoryNameArray = new String[10];
    Long[] categoryIdArray = new Long[10];
    /**
     * Category id to preselect, or 0 when the intent carries no typeId extra.
     */
    private long typeId = 0l;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;

    private final int refreshMessageWhat = 1001;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity. A
     * refreshMessageWhat message therefore runs setupViewPager on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshMessageWhat:
                    setupViewPager();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        appContext = getApplicationContext();
        ActivityUtils.addActivity(this);
        // The extra arrives as a string and must parse as a long.
        if (getIntent().getStringExtra("typeId") != null) {
            typeId = Long.parseLong(getIntent().getStringExtra("typeId"));
        }
        backButton = (ImageView) findViewById(R.id.imgView_back);
        searchView = (EditText) findViewById(R.id.device_searchview);
        // Without focus the field never opens a keyboard. A tap goes to onClick, which opens
        // SearchActivity.
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        myDeviceButton = (ImageView) findViewById(R.id.img_mydevice);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        fragments = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.devicetablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the app bar is fully expanded and negative once it scrolls
                // up. A pull-down therefore expands the bar first and refreshes only after that.
                if (i >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff7200"));
        // The spinner scales in and stops at a 100-pixel offset.
        refreshLayout.setProgressViewEndTarget(true, 100);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                int currentItem = viewPager.getCurrentItem();
                // Before categories load, fragments is empty and nothing can be reloaded, so the
                // spinner is simply stopped.
                if (currentItem >= fragments.size()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // The cast holds because setupViewPager creates only DeviceListFragment pages.
                DeviceListFragment fragment = (DeviceListFragment) fragments.get(currentItem);
                fragment.reload();
                // The fragment calls this listener when its reload completes, and the listener
                // stops the spinner.
                fragment.setRefreshListener(new DeviceListFragment.RefreshListener() {
                    @Override
                    public void onRefreshFinished() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        // A horizontal drag on the pager disables refresh so the swipe is not read as a pull-down.
        // Up or cancel re-enables it. Returning false leaves the touch for the pager to handle.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        registerUser();
        bindClickListeners();
    }

    private void bindClickListeners() {
        myDeviceButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void registerUser() {
        // The category load depends on registration succeeding. On error nothing is requested and
        // the pager stays empty.
        userId = PrefUtils.getString(appContext, "userId");
        Log.e("++userId++", userId);
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(userId, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                Log.e("register", "用户注册成功");
                registered = true;
                loadDeviceCategories();
            }

            @Override
            public void onError(int i, String error) {
                Log.e("register", "用户注册失败");
            }
        });
    }

    private void setupViewPager() {
        // Replacing the list lets the refresh listener index the fragments that match the new
        // adapter.
        fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < categoryNameArray.length; i++) {
            // The category id comes from categoryIds at the same index as the name, so the two
            // must stay aligned.
            DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(Long.valueOf(categoryIds.get(i)));
            fragments.add(deviceListFragment);
            titles.add(categoryNameArray[i]);
        }
        // Keeps up to 10 pages on each side alive, so switching tabs does not recreate their
        // lists.
        viewPager.setOffscreenPageLimit(10);
        DevicePagerAdapter pagerAdapter = new DevicePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Picks the first page whose id equals typeId. For example, typeId 7 with ids [3, 7, 9]
        // selects page 1. If nothing matches, as with the default 0, page 0 stays selected.
        for (int i = 0; i < categoryIds.size(); i++) {
            if (typeId == categoryIds.get(i)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
        for (int i = 0; i < categoryNameArray.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }
        // Links the tab strip to the pager so swiping pages and choosing tabs stay in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the same position.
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
     * 获取健康仪器分类
     */
    private void loadDeviceCategories() {


        // The parameter map is empty, so the signature covers only the timestamp as Md5Signer
        // combines them.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        // The same timestamp string is signed and sent, so the two values must stay identical.
        String timeStamp = System.currentTimeMillis() + "";
        Md5Signer md5Signer = new Md5Signer();
        String sign = md5Signer.signParams(linkedHashMap, timeStamp);
        RequestParams request = new RequestParams("https://api.example/health-api/device/getAllDeviceCata");
        request.addBodyParameter("timestamp_tag", timeStamp);
        request.addBodyParameter("sign_tag", sign);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("getAllDeviceCata", "onError");
            }

            @Override
            public void onSuccess(String response) {
                Log.e("getAllDeviceCata", response);
                try {

                    JSONObject object = new JSONObject(response);
                    // The response must hold a "data" array of objects with a numeric "id" and a
                    // "deviceCataName". A missing or malformed array raises JSONException, which
                    // is logged, and no pager is built.
                    JSONArray array = object.getJSONArray("data");
                    categoryNameArray = new String[array.length()];
                    categoryIdArray = new Long[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = (JSONObject) array.get(i);
                        // optString yields an empty string for a missing id, which Long.parseLong
                        // cannot parse.
                        Long id = Long.parseLong(o.optString("id"));
                        String name = o.optString("deviceCataName");
                        // Each category goes into both the lists and the arrays at index i.
                        // setupViewPager reads names from the array and ids from the list.
                        categoryIds.add(id);
                        categoryNames.add(name);
                        categoryNameArray[i] = name;
                        categoryIdArray[i] = id;
                        Log.e("==id==",id+"");
                    }
                    // Pager setup is deferred to the Handler rather than done inside this
                    // callback.
                    handler.sendEmptyMessage(refreshMessageWhat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
                Log.e("getAllDeviceCata", "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.e("getAllDeviceCata", "onFinished");
            }

        });
    }

    @Override
    public void onClick(View view) {
        // The back arrow closes the screen, the search field opens SearchActivity, and the device
        // icon opens MyDeviceActivity.
        switch (view.getId()) {
            case R.id.imgView_back:
                finish();
                break;
            case R.id.device_searchview:
                startActivity(new Intent(DeviceActivity.this, SearchActivity.class));
                break;
            case R.id.img_mydevice:
                startActivity(new Intent(DeviceActivity.this, MyDeviceActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen. onPause ends it with the matching call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
